/*
 * Starts the refund/fraud web flow for one transaction. It first checks that four TransactionData
 * fields are non-empty and tags the data with mode "FR". It then opens PayView.startSelfPay
 * against a front URL chosen by whether the build runs in the dev zone. The pay result is passed
 * on to the OnFraudListener, and an anti-fraud log is sent for the transaction.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;
import android.content.Context;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class FraudProxy {
    private static final String TAG = "FraudProxy";

    private boolean checkTransactionData(TransactionData transactionData) {
        // Game code, platform id, platform code and store type must all be non-empty; a null
        // TransactionData also fails.
        return (transactionData != null) && !Utility.isEmpty(transactionData.getGameCode()) && !Utility.isEmpty(transactionData.getPlatformId()) && !Utility.isEmpty(transactionData.getPlatformCode()) && !Utility.isEmpty(transactionData.getStoreType());
    }

    private PayEnvironment getEnvironmentConfig(Context context) {
        // The dev zone uses a separate host; both URLs end in the same refund path.
        String url = Utility.isDevZone() ? "https://cpdev-nmfraud.zalvovan.com/refund/main" : "https://nmfraud.zalvovan.com/refund/main";
        return new PayEnvironment.Builder().setFrontUrl(url).build(context);
    }

    public static FraudProxy newInstance() {
        return new FraudProxy();
    }

    public void launchFraudView(final Activity activity, TransactionData transactionData, final OnFraudListener listener) {
        // Invalid data is reported at once as PARAMETER_INVALIDATE; nothing is launched or logged.
        if (!checkTransactionData(transactionData)) {
            if (listener != null) {
                listener.onFraud(new IAPResult(IAPResponse.PARAMETER_INVALIDATE));
            }
        } else {
            transactionData.setModeFlag("FR");
            PayView.startSelfPay(activity, getEnvironmentConfig(activity), transactionData, '5', new OnPayCallback() {
                // Only the IAPResult reaches the listener; the payload string is dropped. A null
                // listener means the result is ignored.
                public void onPay(IAPResult iapResult, String payload) {
                    if (listener != null) {
                        listener.onFraud(iapResult);
                    }
                }
            });
            // The log is sent right after the view is launched, not after its result arrives.
            LogManager.sendAntiFraudLog(activity, transactionData);
        }
    }
}
