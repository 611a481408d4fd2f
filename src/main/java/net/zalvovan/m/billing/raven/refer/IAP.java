/*
 * Static facade for in-app billing. createIAP chooses one store implementation. purchase,
 * consumeItems and getRemainTransactions save the context, data and listener in static fields,
 * then call that store with a shared dispatcher. The store's answer comes back through the
 * dispatcher to the public onX methods. These send a log through LogManager using the saved
 * context and data, then call the saved listener. A new request of the same kind overwrites the
 * saved listener, so only the latest caller of each kind is answered. SKU lists bypass the store
 * and go straight to the billing proxy.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.kr.NStoreIAP;
import net.zalvovan.m.billing.raven.impl.kr.OllehMarketIAP;
import net.zalvovan.m.billing.raven.impl.kr.UPlusAppMarketIAP;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.pay.proxy.FraudProxy;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.sku.SkuManager;

import org.json.JSONException;

/**
 * The IAP library's entry: createIAP picks the store, and each request goes to it. The stores
 * answer through onPurchase, onConsumeItems and onGetRemainTransactions, which log the result
 * and hand it to the listener of the request.
 */
public class IAP {
    private static final String VERSION = "1.2.0";

    /**
     * Null until createIAP finds a matching store. While it is null, each request answers
     * INITIALIZE_FAIL instead of calling a store.
     */
    private static IIAP mIAP;
    private static Context mContext;
    /**
     * Saved by purchase so onPurchase can stamp the platform id onto the store's purchase.
     */
    private static PurchaseData mPurchaseData;
    /**
     * Saved by consumeItems so onConsumeItems can log the items that were asked for.
     */
    private static List<Purchase> mConsumeData;
    private static OnPurchaseListener mPurchaseListener;
    private static OnConsumeItemsListener mConsumeItemsListener;
    private static OnGetRemainTransactionsListener mRemainListener;
    /**
     * Set by createIAP; logIAP prints only while it is true.
     */
    private static boolean isDebug = false;
    private static boolean useSkuAlert = false;
    /**
     * Starts as "real"; setZone turns a null argument into an empty string.
     */
    private static String zone = "real";

    /** Forwards a store's answers to the dispatchers below. */
    private static final Dispatcher dispatcher = new Dispatcher();

    /**
     * Passing this dispatcher instead of the caller's listener routes every store answer through
     * the logging handlers first.
     */
    private static class Dispatcher implements OnPurchaseListener, OnConsumeItemsListener, OnGetRemainTransactionsListener {
        @Override
        public void onPurchase(IAPResult result, Purchase purchase) {
            IAP.onPurchase(result, purchase);
        }

        @Override
        public void onConsumeItems(IAPResult result) {
            IAP.onConsumeItems(result);
        }

        @Override
        public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
            IAP.onGetRemainTransactions(result, purchases);
        }
    }

    /**
     * Picks the store whose type is storeType (ignoring case); false when there is none. isDebug
     * turns on logIAP.
     */
    public static boolean createIAP(String storeType, boolean isDebug) {
        IAP.isDebug = isDebug;
        // Matching uses the enum name and ignores case, so "nstore" selects NStoreIAP.
        if (StoreType.NStore.getType().equalsIgnoreCase(storeType)) {
            mIAP = new NStoreIAP();
        } else if (StoreType.OllehMarket.getType().equalsIgnoreCase(storeType)) {
            mIAP = new OllehMarketIAP();
        } else if (StoreType.UPlusAppMarket.getType().equalsIgnoreCase(storeType)) {
            mIAP = new UPlusAppMarketIAP();
        } else {
            // An unknown type clears any store chosen earlier, so requests fail with
            // INITIALIZE_FAIL until a later createIAP succeeds.
            mIAP = null;
        }
        logIAP("IAP", "createIAP " + storeType + " : " + (null != mIAP));
        return null != mIAP;
    }

    public static void logIAP(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    /**
     * Builds a new SkuManager on every call rather than using SkuManagerFactory. The alert appears
     * only on failure with setUseSkuAlert(true), and it is shown before the listener runs.
     */
    public static void skuList(final Activity activity, SkuData data, final OnSkuListener listener) throws JSONException {
        new SkuManager(activity, "IAP").querySkuList(data.toJSONString(), new OnSkuListener() {
            @Override
            public void onSkuList(IAPResult result, List<IAPSku> skuList) {
                if (!result.isSuccess() && useSkuAlert) {
                    new AlertDialog.Builder(activity).setMessage(result.getMessage()).setPositiveButton(android.R.string.ok, null).show();
                }
                listener.onSkuList(result, skuList);
            }
        });
    }

    public static void purchase(Activity activity, PurchaseData data, OnPurchaseListener listener) {
        // Saved statically for the log that is sent when the store's answer arrives.
        mContext = activity.getApplicationContext();
        mPurchaseData = data;
        mPurchaseListener = listener;
        if (null == mIAP) {
            // Even without a store, the failure goes through onPurchase, so it is logged and
            // reaches the listener before this method returns.
            onPurchase(new IAPResult(IAPResponse.INITIALIZE_FAIL), null);
        } else {
            mIAP.purchase(activity, data.getItemInfomation(), data.getTransactionId(), dispatcher);
        }
    }

    public static void consumeItems(Activity activity, ConsumeData data, OnConsumeItemsListener listener) {
        mContext = activity.getApplicationContext();
        mConsumeData = data.getConsumeData();
        mConsumeItemsListener = listener;
        if (null == mIAP) {
            onConsumeItems(new IAPResult(IAPResponse.INITIALIZE_FAIL));
        } else {
            mIAP.consumeItems(activity, mConsumeData, dispatcher);
        }
    }

    public static void getRemainTransactions(Activity activity, OnGetRemainTransactionsListener listener) {
        mContext = activity.getApplicationContext();
        mRemainListener = listener;
        if (null == mIAP) {
            onGetRemainTransactions(new IAPResult(IAPResponse.INITIALIZE_FAIL), null);
        } else {
            mIAP.getRemainTransactions(activity, dispatcher);
        }
    }

    public static void antiFraud(Activity activity, TransactionData data, OnFraudListener listener) {
        FraudProxy.newInstance().launchFraudView(activity, data, listener);
    }

    public static void onPurchase(IAPResult result, Purchase purchase) {
        // A PurchaseImpl takes its platform id from the saved PurchaseData. Other purchase types,
        // or a call with no saved data, pass through unchanged.
        if (purchase instanceof PurchaseImpl && null != mPurchaseData) {
            ((PurchaseImpl) purchase).setPlatformId(mPurchaseData.getPlatformId());
        }
        // Logging comes before the listener, so the log reflects the platform id just set.
        LogManager.sendPurchaseLog(mContext, result, purchase);
        if (null != mPurchaseListener) {
            mPurchaseListener.onPurchase(result, purchase);
        }
    }

    public static void onConsumeItems(IAPResult result) {
        // Logs the items saved by consumeItems, not anything taken from the store's answer.
        LogManager.sendConsumeLog(mContext, result, mConsumeData);
        if (null != mConsumeItemsListener) {
            mConsumeItemsListener.onConsumeItems(result);
        }
    }

    public static void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
        LogManager.sendGetRemainLog(mContext, result, purchases);
        if (null != mRemainListener) {
            mRemainListener.onGetRemainTransactions(result, purchases);
        }
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Returns an empty string until createIAP has picked a store.
     */
    public static String getStoreType() {
        return null == mIAP ? "" : mIAP.getStoreType().getType();
    }

    public static void setUseSkuAlert(boolean useSkuAlert) {
        IAP.useSkuAlert = useSkuAlert;
    }

    public static void setUseNmsLog(boolean useNmsLog) {
        LogManager.setUsed(useNmsLog);
    }

    public static void setZone(String zone) {
        IAP.zone = null == zone ? "" : zone;
    }

    public static String getZone() {
        return zone;
    }
}
