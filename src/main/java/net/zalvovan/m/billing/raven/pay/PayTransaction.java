/*
 * Drives either a store purchase or a recovery of pending purchases through store billing and the
 * billing proxy, reporting results to an OnPayCallback. The pay flow registers the transaction,
 * starts the store purchase with the returned data, verifies the purchase with the proxy and
 * consumes what the server approves. The remain flow fetches the store's remaining transactions,
 * filters them by the first digit of the transaction id, verifies them and consumes the approved
 * ones. Both flows use one chain of callbacks held in fields, and mVerifyType tells the shared
 * verify step which flow it serves. A static flag allows only one remain flow at a time across all
 * instances.
 */
package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.network.callback.OnVerifyCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.RemainData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTransaction {
    
    private static final Object locked = new Object();
    /**
     * Guarded by locked. It is set when a remain flow starts, and in this class it is cleared only
     * from finalize.
     */
    private static boolean isWorked = false;
    private static final String TAG = "PayTransaction";

    enum VerifyType {
        Purchase,
        Remain,
    }

    OnPayCallback     payCallback;
    PayEnvironment    mEnvironment;
    Activity          mActivity;
    TransactionData   mTransactionData;
    VerifyType        mVerifyType;
    /**
     * '0' disables filtering; any other character keeps only purchases whose decimal transaction
     * id begins with it.
     */
    char              mRemainPrefix = '0';
    /**
     * In the remain flow, decides which verify result codes still lead to consumption; see
     * verifyCallback.
     */
    boolean           mIsErrConsumed = true;

    Network           mNetwork;

    public PayTransaction(PayEnvironment environment) {
        mEnvironment = environment;
        mNetwork = new Network();
    }



    public static PayTransaction newInstance(PayEnvironment payEnvironment) {
        return new PayTransaction(payEnvironment);
    }

    /**
     * Test-and-set on isWorked. With control false it takes the flag: true if it was clear, which
     * also sets it, and false if it was already held. With control true it releases: true and
     * cleared if it was set, false otherwise.
     */
    private boolean checkGetRemainTransactions(boolean control) {

        boolean      result;

        synchronized (locked) {

            if(isWorked != control)  {
                result = false;
            }
            else {
                result = true;
            }

            if ( !isWorked && !control ) {
                isWorked = true;
            }
            else if ( isWorked && control ){
                isWorked = false;
            }
        }
        return result;
    }

    private boolean createIAP() {
        // Reads the store type from mTransactionData, so it must run after a start method has
        // stored the data; the zone test ignores case.
        return IAP.createIAP(mTransactionData.getStoreType(), IAP.getZone().equalsIgnoreCase("dev"));
    }

    //////////////////////////////
    //  1. run regist api       //
    //  2. run start purchase   //
    //  3. run verify api       //
    //////////////////////////////

    private OnRegistCallback registCallback = new OnRegistCallback() {

        // A zero code means the proxy accepted the registration. The body is then parsed into
        // PurchaseData, and the store purchase starts only if that data's own result is also zero.
        // A nonzero code is reported with the regist error message.
        @Override
        public void onRegist(int resultCode, String responseBody) {
            if (resultCode == 0) {
                try {
                    PurchaseData data = new PurchaseData(mTransactionData.getPlatformId(),mTransactionData.getPlatformCode(),responseBody);
                    if (data.getResult() == 0) {
                        IAP.purchase(mActivity, data, purchaseListener);
                    }
                    else {
                        if(payCallback != null)
                            payCallback.onPay(new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR), null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if(payCallback != null)
                        payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
                }
            } else {
                if(payCallback != null)
                    payCallback.onPay(new IAPResult(resultCode, IAPResult.IAPResponse.BILL_REGIST_ERROR.getMessage()), null);
            }
        }
    };

    /**
     * One JSON array entry per purchase. An entry whose JSON fails to parse is skipped, so three
     * purchases with one bad entry produce a two-element array.
     */
    final String getPurchasesData(List<Purchase> purchases) {
        JSONArray jsonArray = new JSONArray();
        for(int i=0; i< purchases.size(); i++){
            try {
                jsonArray.put(new JSONObject(purchases.get(i).toJSONString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray.toString();
    }

    OnPurchaseListener purchaseListener = new OnPurchaseListener() {
        @Override
        public void onPurchase(IAPResult result, Purchase purchase) {
            try {
                // A failed or empty store result is passed to the caller unchanged.
                if (result.isSuccess() && purchase != null) {
                    IAP.logIAP(TAG, "Server verify purchases data : " + purchase.toJSONString());
                    // Set before sendVerify so that verifyCallback treats the reply as a purchase.
                    mVerifyType = VerifyType.Purchase;
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    String purchasesData = getPurchasesData(purchases);
                    mNetwork.sendVerify(mEnvironment.getProxyVerifyUrl(), purchase.getApplicationId(), mTransactionData, purchasesData, verifyCallback);
                } else {
                    if(payCallback != null)
                        payCallback.onPay(result, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(payCallback != null)
                    payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
            }
        }
    };

    OnVerifyCallback verifyCallback = new OnVerifyCallback() {
        @Override
        public void onVerify(int resultCode, String responseBody) {
            // Purchase flow: proceeds only on code 0. Remain flow with mIsErrConsumed: any code
            // except -999, so an error such as 3 still proceeds. Remain flow without it: only 0.
            // Every other case is reported as a verify error carrying the code.
            if( (mVerifyType == VerifyType.Purchase && resultCode == 0)
                || (mVerifyType == VerifyType.Remain &&
                    ((mIsErrConsumed && resultCode != -999) ||
                     (!mIsErrConsumed && resultCode == 0)))) {
                try {
                    ConsumeData data = new ConsumeData(mVerifyType == VerifyType.Purchase, responseBody);
                    if(mVerifyType == VerifyType.Remain) {
                        // When errors are not consumed, the consume list is rebuilt from the
                        // server's per-item results. Only items with result 0, 2, 4 or 5 are kept,
                        // each as a PurchaseImpl that carries only its transaction id.
                        if(!mIsErrConsumed && resultCode == 0) {
                            List<Purchase> purchases = new ArrayList<>();
                            List<ConsumeData.Result> results = data.getResults();
                            for(ConsumeData.Result result : results) {
                                switch (result.result) {
                                case 0:
                                case 2:
                                case 4:
                                case 5: {
                                        PurchaseImpl purchase = new PurchaseImpl();
                                        purchase.setTransactionId(result.transactionId);
                                        purchases.add(purchase);
                                    }
                                    break;
                                }


                            }
                            data.setConsumeData(purchases);
                        }
                    }

                    if (data.getConsumeData().size() > 0) {
                        // Consumption is posted to the activity's UI thread rather than run on the
                        // thread that delivered the verify reply.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IAP.consumeItems(mActivity, data, consumeListener);
                            }
                        });
                    } else {
                        // Nothing to consume. The purchase flow reports the first per-item result
                        // code if there is one; otherwise, and always in the remain flow, the
                        // verify error code is used.
                        int ret = IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse();
                        if(mVerifyType == VerifyType.Purchase) {
                            List<ConsumeData.Result> results = data.getResults();
                            if(results != null && results.size() > 0)
                                ret = results.get(0).result;
                        }
                        if(payCallback != null)
                            payCallback.onPay(new IAPResult(ret, IAPResult.IAPResponse.BILL_VERIFY_ERROR.getMessage()), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(payCallback != null)
                        payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
                }
            } else {
                if(payCallback != null)
                    payCallback.onPay(new IAPResult(resultCode, IAPResult.IAPResponse.BILL_VERIFY_ERROR.getMessage()), null);
            }
        }
    };

    OnConsumeItemsListener consumeListener = new OnConsumeItemsListener() {

        // Reports RESPONSE_OK whatever result the consume step passed in.
        @Override
        public void onConsumeItems(IAPResult result) {
            if(payCallback != null) {
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), null);
            }
        }
    };

    private OnGetRemainTransactionsListener getRemainTransactionListener = new OnGetRemainTransactionsListener() {
        public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
            try {
                IAP.logIAP(TAG, "onGetRemainTransactions: " + result.getResponse());
                IAP.logIAP(TAG, "message: " + result.getMessage());
                // Continues only if the store call succeeded and returned at least one purchase;
                // otherwise it falls through to the report below.
                if (result.isSuccess() && purchases != null && purchases.size() > 0) {
                    RemainData data = new RemainData(mActivity, purchases);
                    List<Purchase> remainList = data.getRemainData();
                    if(remainList!=null && remainList.size() > 0) {
                        List<Purchase> unConsumedPurchases = new ArrayList<>();
                        Iterator<Purchase> iterator = remainList.iterator();
                        while (iterator.hasNext()) {
                            Purchase purchase = iterator.next();
                            // For example, prefix '3' keeps id 31234 and drops 41234.
                            if(mRemainPrefix == '0' ||
                               Long.toString(purchase.getTransactionId()).charAt(0) == mRemainPrefix) {
                                unConsumedPurchases.add(purchase);
                            }
                        }

                        if(unConsumedPurchases.size() > 0) {
                            // The payload carries every entry of remainList, not just the filtered
                            // ones. The filtered list only decides whether to verify and supplies
                            // the application id.
                            String purchasesData = getPurchasesData(remainList);
                            mVerifyType = VerifyType.Remain;
                            mNetwork.sendVerify(mEnvironment.getProxyVerifyUrl(), unConsumedPurchases.get(0).getApplicationId(), mTransactionData, purchasesData, verifyCallback);
                            // Returning here leaves the verify chain to report, so the fallback
                            // report below is skipped.
                            return;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached on store failure, an empty list, no prefix match or an exception, and in
            // each case it reports the store's original result.
            if(payCallback != null) {
                payCallback.onPay(result, "0");
            }
        }
    };

    /**
     * Releases the static remain flag. This runs only when the collector finalizes an instance, so
     * until then getRemainTransactions on any instance reports INITIALIZE_FAIL.
     */
    @Override
    public void finalize() {
        IAP.logIAP(TAG, "calling finalize()");

        checkGetRemainTransactions(true);

    }

    private void getRemainTransactions() {
        // The flag is taken before createIAP runs; if createIAP then returns false,
        // INITIALIZE_FAIL is reported and the flag stays held.
        if (this.checkGetRemainTransactions(false) && this.createIAP()) {
            IAP.getRemainTransactions(mActivity, getRemainTransactionListener);
        } else {
            if(payCallback != null)
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), null);
        }
    }

    private void purchase() {
        try {
            boolean creationResult = this.createIAP();
            if (creationResult) {
                IAP.logIAP(TAG, "REGIST URL : " + mEnvironment.getProxyRegistUrl());
                mNetwork.sendRegist(mEnvironment.getProxyRegistUrl(), mTransactionData, registCallback);
            } else {
                if(payCallback != null)
                    payCallback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(payCallback != null)
                payCallback.onPay(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
        }
    }

    /**
     * State is kept in fields, so starting another flow on the same instance replaces the
     * activity, data and callback that pending callbacks use.
     */
    public void startPayFlow(Activity activity, TransactionData data, OnPayCallback callback) {
        if(activity == null || data == null) {
            if(callback != null)
                callback.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }

        mActivity = activity;
        mTransactionData = data;
        payCallback = callback;

        this.purchase();
    }

    /**
     * Defaults to consuming items even when verification returns an error code.
     */
    public void startRemainFlow(final Activity activity, TransactionData data, char              prefix, OnPayCallback callback) {
        startRemainFlow(activity, data, prefix, true, callback);
    }

    public void startRemainFlow(Activity activity,  TransactionData data, char              prefix, boolean isErrConsumed, OnPayCallback callback) {
        if (activity == null || data == null) {
            if (callback != null) {
                callback.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
            }

            return;
        }

        mActivity = activity;
        mTransactionData = data;
        mRemainPrefix = prefix;
        mIsErrConsumed = isErrConsumed;
        payCallback = callback;

        this.getRemainTransactions();
    }
}
