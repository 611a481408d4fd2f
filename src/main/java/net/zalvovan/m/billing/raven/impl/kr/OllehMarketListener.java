/*
 * Receives the store library's callbacks for one purchase activity and turns them into
 * IAP.onPurchase reports. A successful purchase is saved through the activity before it is
 * reported. Every callback then calls onBackPressed on the activity.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;

import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;

class OllehMarketListener implements OnInAppListener {

	final OllehMarketIAP iap;

	OllehMarketListener(OllehMarketIAP iap) {
		this.iap = iap;
	}

	@Override
	public void OnResultPurchase(String productId, String orderId, String secretDataByAssymetricKey) {
		PurchaseImpl purchase = null;
		IAPResult result = new IAPResult(IAPResponse.RESPONSE_OK);
		
		// The product and order ids come from the callback, while the app and transaction ids come
		// from the activity's intent extras.
		purchase = new PurchaseImpl(iap.getStoreType().getType(), iap.applicationId, iap.transactionId, productId, orderId, secretDataByAssymetricKey, null);
		iap.saveTransaction(purchase);
		IAP.onPurchase(result, purchase);
		iap.onBackPressed();
	}

	@Override
	public void OnError(String res, String resmsg) {
		// The message joins both strings: res "E01" and resmsg "fail" give "E01 : fail".
		IAP.onPurchase(new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), (new StringBuffer()).append(res).append(" : ").append(resmsg).toString()), null);
		iap.onBackPressed();
	}

	@Override
	public void OnResultAPI(String method, Response response) {
		iap.onBackPressed();
	}

	@Override
	public void OnResultOLDAPI(String method, String response) {
		iap.onBackPressed();
	}

	@Override
	public void OnResultFileURL(String url, String localPath) {
		iap.onBackPressed();
	}
}
