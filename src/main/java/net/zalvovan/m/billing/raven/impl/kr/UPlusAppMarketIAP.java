/*
 * Acts both as the IIAP implementation that callers use and as the activity that hosts the market
 * library's purchase dialog. Callers run initialize to store the app id, then a purchase overload,
 * which checks its input and launches a new instance of this activity with appid, transactionId
 * and pid extras. onCreate validates those extras, and purchase() initializes the library and
 * opens the purchase dialog, with UPlusAppMarketListener saving and reporting the outcome.
 * getRemainTransactions returns the stored purchases, and consumeItems drops them.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynetix.lguiab.LguIAPLib;
import com.cynetix.lguiab.vo.IAPLibSetting;

import java.util.List;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;

public class UPlusAppMarketIAP extends LguIAPLib implements IIAP {

	private static final String TAG = "UPlusAppMarketIAP";

	private UPlusAppMarketListener uPlusAppMarketlistener;

	/**
	 * These are read from the launch intent. The listener copies them into the saved purchase,
	 * using itemId as the product id it records.
	 */
	String applicationId, itemId;

	long transactionId;

	/**
	 * Missing string extras come back null and a missing long comes back 0, so each absent extra
	 * fails its own check. The first failure is logged and returns false.
	 */
	private boolean checkingIntentData(Bundle params) {
		applicationId = params.getString("appid");
		transactionId = params.getLong("transactionId");
		itemId = params.getString("pid");

		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP("UPlusAppMarketIAP", "Application Id is empty. Close this Activity.");
			return false;
		}

		if (0 == transactionId) {
			IAP.logIAP("UPlusAppMarketIAP", "TransactionId Id is empty. Close this Activity.");
			return false;
		}

		if (itemId == null || itemId.length() == 0) {
			IAP.logIAP("UPlusAppMarketIAP", "Product Id is empty. Close this Activity.");
			return false;
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "UPlusAppMarketIAP onCreate");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle params = intent.getExtras();

		// Any launch without usable extras reports PARAMETER_INVALIDATE and never reaches the
		// library.
		if (params != null) {
			if (checkingIntentData(params)) {
				purchase();
			} else {
				IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			}
		} else {
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
		}
	}

	private void purchase() {
		uPlusAppMarketlistener = new UPlusAppMarketListener(this);

		// LG U+ 앱마켓 IAP Init
		IAPLibSetting setting = new IAPLibSetting(this, applicationId, null, "0", true, uPlusAppMarketlistener);
		// The same setting, which carries the listener, is passed to the dialog call below, so
		// this purchase's callbacks go to uPlusAppMarketlistener.
		LguIAPLibInit(setting);

		// LG U+ 앱마켓 LG U+ 앱마켓에서 구매
		lguIABpopPurchaseDlg(this, applicationId, itemId, null, null, setting);
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.UPlusAppMarket;
	}

	@Override
	public void initialize(Context context, String applicationId, OnInitializeListener listener) {
		IAPResult result = null;
		// Null and empty ids are rejected. Otherwise the id is kept for the appid extra of later
		// purchase intents, and RESPONSE_OK is reported before the method returns.
		if (applicationId == null) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (applicationId.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else {
			this.applicationId = applicationId;
			result = new IAPResult(IAPResponse.RESPONSE_OK);
		}

		listener.onInitialize(result);
	}

	@Override
	public void getRemainTransactions(Context context,
			OnGetRemainTransactionsListener listener) {
		
		List<Purchase> transactions = DataManager.loadTransactions(context);
		listener.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), transactions);
	}

	@Override
	public void purchase(Activity activity, long transactionId,
			String productId, OnPurchaseListener listener) {
		
		IAPResult result = null;

		// A later check may overwrite result, but every failure is the same PARAMETER_INVALIDATE,
		// and the activity starts only when none fired.
		if (0 == transactionId) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (productId == null) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (productId.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (result != null) {
			IAP.onPurchase(result, null);
		} else {
			Intent intent = new Intent(activity, UPlusAppMarketIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);
			activity.startActivity(intent);
		}
	}

	@Override
	public void purchase(Activity activity, String itemInfoJson,
			long transactionId, OnPurchaseListener listener) {

		ItemInfomation itemInfo = null;
		try {
			itemInfo = new ItemInfomation(itemInfoJson);
		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}

		// The JSON app id is used only when none was stored before, for example when initialize
		// was never called.
		if (applicationId == null || applicationId.length() <= 0) {
			applicationId = itemInfo.getApplicationId();
		}

		String productId = itemInfo.getProductId();

		IAPResult result = null;

		// A zero transactionId is checked first; the product id from the JSON is checked only when
		// the transaction id is nonzero.
		if (0 == transactionId) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (productId == null || productId.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (result != null) {
			IAP.onPurchase(result, null);
		} else {
			Intent intent = new Intent(activity, UPlusAppMarketIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);
			activity.startActivity(intent);
		}
	}

	/**
	 * The listener calls this before the result is reported, passing the application context
	 * rather than the activity.
	 */
	final void saveTransaction(Purchase purchase) {
		DataManager.saveTransaction(getApplicationContext(), purchase);
	}

	@Override
	public void consumeItems(Context context, List<Purchase> purchases,
			OnConsumeItemsListener listener) {
		
		// Removes the given purchases from storage, then reports RESPONSE_OK.
		DataManager.removeTransactions(context, purchases);
		listener.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK));
	}
}
