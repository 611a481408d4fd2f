/*
 * Runs one store's purchase flow, acting both as the IIAP implementation that callers use and as
 * the Activity that hosts the store library. Callers first run initialize to store the app id,
 * then call a purchase overload, which validates its input and starts a new instance of this
 * activity with appid, transactionId and pid extras. That new instance shares no fields with the
 * caller, so the extras are the only way these values reach it. onCreate reads the extras back,
 * and purchase() hands them to the library with an OllehMarketListener, which saves the result
 * through saveTransaction. getRemainTransactions lists stored purchases, and consumeItems removes
 * them.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kt.olleh.inapp.KTInAppActivity;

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

public class OllehMarketIAP extends KTInAppActivity implements IIAP {

	private OllehMarketListener ollehMarketListener;

	/**
	 * These are filled from the intent extras in checkingIntentData, and the listener reads them
	 * when it builds the saved purchase.
	 */
	String applicationId, itemId;

	long transactionId;

	/**
	 * The extras are copied into fields before any check. Bundle.getLong returns 0 for a missing
	 * key, so an intent without transactionId fails exactly like an explicit 0. The first failing
	 * check is logged and returns false.
	 */
	private boolean checkingIntentData(Bundle params) {
		applicationId = params.getString("appid");
		transactionId = params.getLong("transactionId");
		itemId = params.getString("pid");

		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP("KTInAppActivity", "Application Id is empty. Close this Activity.");
			return false;
		}

		if (0 == transactionId) {
			IAP.logIAP("KTInAppActivity", "TransactionId Id is empty. Close this Activity.");
			return false;
		}

		if (itemId == null || itemId.length() == 0) {
			IAP.logIAP("KTInAppActivity", "Product Id is empty. Close this Activity.");
			return false;
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP("KTInAppActivity", "OllehMarketIAP onCreate");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle params = intent.getExtras();

		// A launch with no extras and a launch with bad extras both report PARAMETER_INVALIDATE
		// without a purchase.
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
		ollehMarketListener = new OllehMarketListener(this);
		// The listener is registered through init before the purchase call so that the library's
		// result callbacks can reach it.
		init(ollehMarketListener);
		purchase(applicationId, itemId);
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.OllehMarket;
	}

	@Override
	public void initialize(Context context, String applicationId, OnInitializeListener listener) {
		IAPResult result = null;
		// Only null or empty ids are rejected. Call this before any purchase, or the appid extra
		// is null and the launched activity rejects it.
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
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		List<Purchase> transactions = DataManager.loadTransactions(context);
		listener.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), transactions);
	}

	@Override
	public void purchase(Activity activity, long transactionId, String productId,
			OnPurchaseListener listener) {
		
		IAPResult result = null;

		// The checks run independently, and the productId check can overwrite result. Every
		// failure gives the same PARAMETER_INVALIDATE, and the activity starts only when no check
		// failed.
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
			Intent intent = new Intent(activity, OllehMarketIAP.class);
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

		// An id stored by initialize wins. With initialize("A1") and a JSON app id of "B2", the
		// intent carries "A1".
		if (applicationId == null || applicationId.length() <= 0) {
			applicationId = itemInfo.getApplicationId();
		}

		String productId = itemInfo.getProductId();

		IAPResult result = null;

		if (0 == transactionId) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (productId == null || productId.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (result != null) {
			IAP.onPurchase(result, null);
		} else {
			Intent intent = new Intent(activity, OllehMarketIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);
			activity.startActivity(intent);
		}
	}

	/**
	 * OllehMarketListener calls this before it reports success, so the purchase is stored first.
	 */
	final void saveTransaction(Purchase purchase) {
		DataManager.saveTransaction(getApplicationContext(), purchase);
	}

	@Override
	public void consumeItems(Context context, List<Purchase> purchases,
			OnConsumeItemsListener listener) {

		// Reports RESPONSE_OK once DataManager.removeTransactions returns.
		DataManager.removeTransactions(context, purchases);
		listener.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK));
	}
}
