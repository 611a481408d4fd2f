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
 * query, as the intent's data. When the page closes itself (window.close()), or the user leaves a
 * closable one, the purchases made there go through the remain flow of the prefix, and the
 * callback gets its result.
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
        Uri page = Uri.parse(environment.getFrontUrl()).buildUpon()
                .appendQueryParameter("gameCode", data.getGameCode())
                .appendQueryParameter("storeType", data.getStoreType())
                .appendQueryParameter("platformId", data.getPlatformId())
                .appendQueryParameter("platformCode", data.getPlatformCode())
                .appendQueryParameter("modeFlag", data.getModeFlag())
                .build();
        activity.startActivity(new Intent(activity, PayView.class).setData(page));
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
        webView.loadUrl(getIntent().getDataString());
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
