package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.TransactionData;

/**
 * The billing front page (self pay): the environment's front URL with the transaction in the
 * query. When the page closes itself (window.close()), or the user leaves a closable one, the
 * purchases made there go through the remain flow of the prefix, and the callback gets its result.
 */
public class PayView extends Activity {
    private static Activity mCaller;
    private static PayEnvironment mEnvironment;
    private static TransactionData mTransactionData;
    private static char mPrefix;
    private static OnPayCallback mCallback;

    public static void startSelfPay(Activity activity, PayEnvironment environment, TransactionData data, char prefix, OnPayCallback callback) {
        mCaller = activity;
        mEnvironment = environment;
        mTransactionData = data;
        mPrefix = prefix;
        mCallback = callback;
        activity.startActivity(new Intent(activity, PayView.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                close();
            }
        });
        setContentView(webView);
        webView.loadUrl(Uri.parse(mEnvironment.getFrontUrl()).buildUpon()
                .appendQueryParameter("gameCode", mTransactionData.getGameCode())
                .appendQueryParameter("storeType", mTransactionData.getStoreType())
                .appendQueryParameter("platformId", mTransactionData.getPlatformId())
                .appendQueryParameter("platformCode", mTransactionData.getPlatformCode())
                .appendQueryParameter("modeFlag", mTransactionData.getModeFlag())
                .build().toString());
    }

    @Override
    public void onBackPressed() {
        if (mEnvironment.isClosable()) {
            close();
        }
    }

    private void close() {
        finish();
        PayTransaction.newInstance(mEnvironment).startRemainFlow(mCaller, mTransactionData, mPrefix, mCallback);
    }
}
