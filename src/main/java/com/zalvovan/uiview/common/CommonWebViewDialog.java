/*
 * A dialog that hosts the shared web view. It sets the layout, wires a CommonWebViewClient and a
 * CommonWebChromeClient to the web view, and loads the given URL. The constructor only stores its
 * arguments, so the views and clients exist only after onCreate. Inside onCreate, the layout
 * object is built after setContentView because it finds its views through this dialog.
 */
package com.zalvovan.uiview.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

/**
 * CommonWebView Dialog
 */
public class CommonWebViewDialog extends ZalvovanDialog {
    private static final String TAG = CommonWebViewDialog.class.getName();

    /**
     * Passed to the WebViewClient, which calls onRewarded when a reward URL is seen.
     */
    private UIView.UIViewListener uiViewListener;
    private Activity activity;

    private String url;

    private CommonWebViewLayout webViewLayout;
    private CommonWebChromeClient webChromeClient;
    private CommonWebViewClient webViewClient;

    public CommonWebViewDialog(Activity activity, int themeResId, String url, UIView.UIViewListener uiViewListener) {
        super(activity, themeResId);

        this.url = url;
        this.activity = activity;
        this.uiViewListener = uiViewListener;

        final String activityStr = String.valueOf(activity);
        final String showViewListenerStr = String.valueOf(uiViewListener);
        Log.d(TAG, "CommonWebViewDialog params" + '\n'
                + "url : " + url + '\n'
                + "activity : " + activityStr + '\n'
                + "showViewListener : " + showViewListenerStr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout resource is looked up by name at runtime, so nm_common_webview must exist in
        // the app's resources.
        int layoutId = Utils.getLayoutId(activity.getApplicationContext(), "nm_common_webview");
        setContentView(layoutId);

        // Only logs the cookie already stored for this URL; nothing is set here.
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(url);
        Log.d(TAG, "cookie : " + cookie);

        // Must follow setContentView, since the layout looks up its views in this dialog and
        // throws an Error when a required one is missing.
        this.webViewLayout = new CommonWebViewLayout(activity, this);
        this.webViewClient = new CommonWebViewClient(activity, this.webViewLayout, uiViewListener);
        this.webChromeClient = new CommonWebChromeClient(activity);

        WebView webView = this.webViewLayout.getWebView();
        // Both clients are attached before loadUrl, so the first load already drives the progress
        // bar, title, dialogs and reward handling.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        WebView webView = webViewLayout.getWebView();
        // Back steps through page history first and closes the dialog only when there is none
        // left. webViewLayout is assigned in onCreate.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
