/*
 * Translates the market library's client callbacks into IAP.onPurchase results for the
 * UPlusAppMarketIAP activity that created it. On completion it builds and saves a purchase. Cancel
 * and dialog click report PURCHASE_CANCELD, and errors report MARKET_ERROR. These, along with the
 * query and auth-info callbacks, end with onBackPressed.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import com.cynetix.lguiab.LguIAPLib.OnClientListener;
import com.cynetix.lguiab.util.DeviceUtil;
import com.cynetix.lguiab.vo.ProductItemInfo;
import com.cynetix.lguiab.vo.UseItemInfo;

import java.util.List;

import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;

import org.json.JSONException;
import org.json.JSONObject;

class UPlusAppMarketListener implements OnClientListener {

	final UPlusAppMarketIAP iap;

	UPlusAppMarketListener(UPlusAppMarketIAP iap) {
		this.iap = iap;
	}

	@Override
	public void lguIABonBuyVerifyComplete(String tid, String receiptData) {

	}

	@Override
	public boolean lguIABonItemQueryComplete() {
		return true;
	}

	@Override
	public void lguIABonItemPurchaseComplete(String tid, String receiptData) {
		IAPResult result = new IAPResult(IAPResponse.RESPONSE_OK);
		PurchaseImpl purchase = null;

		JSONObject otherDeviceInfo = new JSONObject();
		try {
			otherDeviceInfo.put("MDN", DeviceUtil.getMDN(iap));
		} catch (JSONException e) {
			// device info is optional; purchase continues without it
		}

		// The product id comes from the activity's extras, not from the callback. A null receipt
		// or tid becomes an empty string, and the device JSON holds only what the MDN put managed
		// to add.
		purchase = new PurchaseImpl(iap.getStoreType().getType(), iap.applicationId, iap.transactionId, iap.itemId, receiptData != null ? receiptData : "", otherDeviceInfo.toString(), tid != null ? tid : "");

		// Stored before the result is reported, so the purchase exists in storage by the time the
		// caller hears of it.
		iap.saveTransaction(purchase);
		IAP.onPurchase(result, purchase);

		iap.onBackPressed();
	}

	@Override
	public void lguIABonDlgPurchaseCancel() {

		IAP.onPurchase(new IAPResult(IAPResponse.PURCHASE_CANCELD), null);

		iap.onBackPressed();
	}

	@Override
	public void lguIABonItemUseQuery(UseItemInfo info) {

		iap.onBackPressed();
	}

	@Override
	public void lguIABonWholeQuery(List<ProductItemInfo> list) {

		iap.onBackPressed();
	}

	@Override
	public void lguIABonDlgClick() {
		IAP.onPurchase(new IAPResult(IAPResponse.PURCHASE_CANCELD), null);
		iap.onBackPressed();
	}

	@Override
	public void lguIABonError(int errorCode, int errorType) {

		// The message joins both codes: errorCode 12 and errorType 3 give "12 : 3".
		IAP.onPurchase(new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), (new StringBuffer()).append(errorCode).append(" : ").append(errorType).toString()), null);
		iap.onBackPressed();
	}

	@Override
	public void lguIABonItemAuthInfo(ProductItemInfo info) {
		iap.onBackPressed();
	}
}
