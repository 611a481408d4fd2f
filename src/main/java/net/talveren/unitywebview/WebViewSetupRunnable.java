/*
 * Builds a hidden WebView for a plugin instance and attaches it to a full-screen frame layout laid
 * over the activity's content. The new view goes into the plugin's mWebView field. The layout
 * lives in the static WebViewPlugin.layout, which later runs reuse. Console output is sent to the
 * log, page events go to a WebViewPluginClient, and JavaScript gets a bridge built from the target
 * string. Android requires view creation and addContentView to happen on the UI thread, so run
 * must execute there.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

class WebViewSetupRunnable implements Runnable {
    final String target;
    final Activity activity;
    final WebViewPlugin webViewPlugin;

    WebViewSetupRunnable(WebViewPlugin webViewPlugin, Activity activity, String target) {
        this.webViewPlugin = webViewPlugin;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void run() {
        webViewPlugin.mWebView = new WebView(activity);
        // GONE keeps the view hidden and out of layout until something makes it visible.
        webViewPlugin.mWebView.setVisibility(View.GONE);
        webViewPlugin.mWebView.setFocusable(true);
        webViewPlugin.mWebView.setFocusableInTouchMode(true);

        // The shared layout is created once and reused for every web view
        if (WebViewPlugin.layout == null) {
            WebViewPlugin.layout = new FrameLayout(activity);
            activity.addContentView(WebViewPlugin.layout, new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
            WebViewPlugin.layout.setFocusable(true);
            WebViewPlugin.layout.setFocusableInTouchMode(true);
        }

        // Each run adds one more child. FrameLayout draws later children on top, so a second
        // plugin's view covers the first.
        WebViewPlugin.layout.addView(webViewPlugin.mWebView, new FrameLayout.LayoutParams(
                                         ViewGroup.LayoutParams.MATCH_PARENT,
                                         ViewGroup.LayoutParams.MATCH_PARENT,
                                         Gravity.NO_GRAVITY));

        // Both clients receive this runnable, which gives them the plugin, activity and target.
        webViewPlugin.mWebView.setWebChromeClient(new WebViewConsoleChromeClient(this));

        webViewPlugin.mWebView.setWebViewClient(new WebViewPluginClient(this));

        // Bridge exposed to JavaScript as "Unity"
        webViewPlugin.mWebView.addJavascriptInterface(new UnityJavascriptInterface(target), "Unity");

        WebSettings webSettings = webViewPlugin.mWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        // setAllowUniversalAccessFromFileURLs exists only from API 16, so older devices skip this
        // block.
        if (Build.VERSION.SDK_INT >= 16) {
            Log.i("WebViewPlugin", "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            // Stops scripts loaded from file URLs from reading content of any other origin.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Every load goes to the network and ignores the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // getDir returns an app-private directory and creates it if absent. Its path is handed to
        // the database setting below.
        String databasePath = webViewPlugin.mWebView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath(databasePath);
    }
}
