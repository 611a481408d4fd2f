package com.zalvovan.uiview.virtualad;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class VirtualAdWebView {
    static final String TAG = VirtualAdWebView.class.getName();

    /**
     * Cause strings for implicitCloseVirtualAD; cancelAndClose passes through whatever cause it is
     * given, and inside this class only CAUSE_TIME_OVER is used.
     */
    public static final String CAUSE_OPEN_OTHER = "open_other";
    public static final String CAUSE_NETWORK_ERROR = "network_error";
    public static final String CAUSE_TIME_OVER = "time_over";
    public static final String CAUSE_START_GAME = "start_game";
    public static final String CAUSE_DISMISS = "dismiss";

    static final String VAD_DEEPLINK_PATH = "/deeplink";
    static final String VAD_EXPLICIT_PATH = "/explicit";
    static final String VAD_IMPLICIT_PATH = "/implicit";
    static final String VAD_PURCHASE_PATH = "/purchase";
    static final String VAD_CLICK_HOST = "click";
    static final String VAD_CLOSE_HOST = "close";
    static final String VAD_NEXT_HOST = "next";
    static final String VAD_SCHEME = "virtualad";

    UIViewListener uiViewListener;
    OnDismissListener onDismissListener;
    OnLoadCompleteListener onLoadCompleteListener;
    VirtualAdPopup.LoadingListener loadingListener;

    WebView webView;
    private WebViewClient webViewClient;

    VirtualAdLogData logData;
    /**
     * cancellable is true from loadUrl until the page finishes or fails, and cancel() only sets
     * cancelled during that window; cancelled is reset when the network callback or onPageFinished
     * acts on it.
     */
    boolean cancellable = false;
    boolean cancelled = false;

    /**
     * Starts true and is cleared by onPageFinished or onReceivedError; a delayed runnable posted
     * in onPageStarted reports failure only if it is still true when it runs.
     */
    boolean timeout = true;
    /**
     * Set when loading was stopped by the timeout or by an error, so onPageFinished for that load
     * only logs and does not show the page.
     */
    boolean isStopLoad = false;

    /**
     * Zero means no impression has been recorded yet; otherwise it is the start time in ms for
     * step timing in next and getTimeOnCurrStep.
     */
    long impressLogTime = 0;

    public VirtualAdWebView(WebView webView, VirtualAdLogData logData,
                            UIViewListener uiViewListener, VirtualAdPopup.LoadingListener loadingListener) {
        this.webView = webView;
        this.logData = logData;
        this.uiViewListener = uiViewListener;
        this.loadingListener = loadingListener;
        // Installs the WebViewClient and settings; with a null webView it only logs.
        initWebView();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener onLoadCompleteListener) {
        this.onLoadCompleteListener = onLoadCompleteListener;
    }

    /**
     * Needs a non-null logData because the step is read below. A null webView or url reports
     * failure, dismisses and calls onLoad(true) without any network call.
     */
    public void loadUrl(final String url) {
        if (null == webView) {
            Log.e(TAG, "loadUrl: webView is null");
            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }

            if (null != onDismissListener) {
                onDismissListener.onDismiss();
            }

            if (null != loadingListener) {
                loadingListener.onLoad(true);
            }
            return;
        }

        if (null == url) {
            Log.w(TAG, "loadUrl: url is null");
            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }

            if (null != onDismissListener) {
                onDismissListener.onDismiss();
            }

            if (null != loadingListener) {
                loadingListener.onLoad(true);
            }
            return;
        }

        // Kept hidden until onPageFinished makes it visible.
        webView.setVisibility(View.GONE);

        cancellable = true;
        isStopLoad = false;
        final int timeOutSec;
        int vadTimeOutSec = VirtualAdNetwork.TIME_OUT_SEC;
        // Steps above 1 use the configured HTTP timeout and step 1 uses the VirtualAdNetwork
        // timeout; for example, at step 2 the configured value is used.
        if (1 < logData.getStep())
            timeOutSec = ConfigurationImpl.getInstance().getHttpTimeOutSec();
        else
            timeOutSec = vadTimeOutSec;

        // The fetched data is not used here; a successful fetch only decides whether the WebView
        // goes on to load the same url.
        VirtualAdNetwork.getVirtualAdHtml(url, timeOutSec, new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                if (result.isSuccess()) {
                    // A cancel() that arrived during the fetch is consumed here so it does not
                    // affect the next load; this path reports onLoad(true), while a network
                    // failure reports onLoad(false).
                    if (cancelled) {
                        cancelled = false;
                        Log.d(TAG, "virtual ad cancelled");
                        if (null != uiViewListener) {
                            uiViewListener.onFailed();
                        }

                        if (null != onDismissListener) {
                            onDismissListener.onDismiss();
                        }

                        if (null != loadingListener) {
                            loadingListener.onLoad(true);
                        }
                    } else {
                        // WebView methods must be called on the UI thread, so the load is posted
                        // to the main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(url);
                            }
                        });
                    }
                } else {
                    // No page load will follow a failed fetch, so cancel() is disabled again.
                    cancellable = false;
                    if (null != uiViewListener) {
                        uiViewListener.onFailed();
                    }

                    if (null != onDismissListener) {
                        onDismissListener.onDismiss();
                    }

                    if (null != loadingListener) {
                        loadingListener.onLoad(false);
                    }
                }
            }
        });
    }

    public void reload() {
        if (null == webView) {
            Log.e(TAG, "reload: webView is null");
            return;
        }

        webView.reload();
    }

    public boolean isCancellable() {
        return cancellable;
    }

    /**
     * Ignored outside the window set by loadUrl; once the page has finished or failed, cancel()
     * has no effect.
     */
    public void cancel() {
        if (isCancellable())
            cancelled = true;
    }

    /**
     * Logs an explicit close with the time since the impression and calls onClosed, but unlike
     * cancelAndClose it does not call onDismiss.
     */
    public void closeByBackButton() {
        if (null == webView) {
            Log.e(TAG, "closeByBackButton: webView is null");
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                long timeOnCurrStep = getTimeOnCurrStep();
                VirtualAdLog.explicitCloseVirtualAD(logData, timeOnCurrStep);

                if (null != uiViewListener)
                    uiViewListener.onClosed();
            }
        });
    }

    /**
     * Logs an implicit close with the given cause, then calls onClosed and onDismiss on the main
     * thread; it does not change cancelled or cancellable.
     */
    public void cancelAndClose(final String cause) {
        if (null == webView) {
            Log.e(TAG, "cancelAndClose: webView is null");
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                long timeOnCurrStep = getTimeOnCurrStep();
                VirtualAdLog.implicitCloseVirtualAD(logData, timeOnCurrStep, cause);

                if (null != uiViewListener)
                    uiViewListener.onClosed();

                if (null != onDismissListener)
                    onDismissListener.onDismiss();
            }
        });
    }

    private void initWebView() {
        if (null == webView) {
            Log.e(TAG, "initWebView: webView is null");
            return;
        }

        webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted: " + url);
                int vadTimeOutSec = VirtualAdNetwork.TIME_OUT_SEC;
                final int timeOutSec;
                if (1 < logData.getStep())
                    timeOutSec = ConfigurationImpl.getInstance().getHttpTimeOutSec();
                else
                    timeOutSec = vadTimeOutSec;

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (timeout) {
                            Log.d(TAG, "timeout: " + url);
                            if (null != webView) {
                                // Set before stopLoading so that a later onPageFinished for this
                                // load is only logged.
                                isStopLoad = true;
                                webView.stopLoading();
                            }

                            if (null != uiViewListener) {
                                uiViewListener.onFailed();
                            }

                            if (null != onDismissListener) {
                                onDismissListener.onDismiss();
                            }

                            if (null != loadingListener) {
                                loadingListener.onLoad(false);
                            }
                        }
                    }
                }, timeOutSec * 1000);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);

                if (url.startsWith(VAD_SCHEME)) {
                    Log.d(TAG, "url: " + url);
                    parseUrl(url);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                if (true == isStopLoad)
                    Log.d(TAG, "stopLoading: " + url);
                else {
                    Log.d(TAG, "onPageFinished: " + url);
                    // Clearing timeout disarms any pending timer, and clearing cancellable makes
                    // later cancel() calls no-ops.
                    cancellable = false;
                    timeout = false;

                    // Cancelled while the page was loading: onFailed is called only at step 1,
                    // while dismiss and onLoad(true) are called at any step.
                    if (cancelled) {
                        cancelled = false;
                        Log.d(TAG, "virtual ad cancelled");
                        if (1 == logData.getStep() && null != uiViewListener) {
                            uiViewListener.onFailed();
                        }

                        if (null != onDismissListener) {
                            onDismissListener.onDismiss();
                        }

                        if (null != loadingListener) {
                            loadingListener.onLoad(true);
                        }
                    } else {
                        // The SKU list goes to the page's sessionStorage under "SkuList"; when it
                        // is empty the map stays empty and setItems only calls the page's
                        // savedItems().
                        Context context = ActivityManager.getInstance().getApplicationContext();
                        SkuDataManager skuDataManager = new SkuDataManager(context);
                        String skuData = skuDataManager.getSkuList();
                        Map<String, String> sessionStorageDataMap = new HashMap<String, String>();
                        if (!TextUtils.isEmpty(skuData)) {
                            sessionStorageDataMap.put("SkuList", skuData);
                        }
                        Log.d(TAG, "session storage data: " + sessionStorageDataMap.toString());
                        WebViewSessionStorage webViewSessionStorage = new WebViewSessionStorage(view);
                        webViewSessionStorage.setItems(sessionStorageDataMap);
                        webView.setVisibility(View.VISIBLE);
                        // Runs only for the first finished page with no recorded impression.
                        // onOpened and onLoadComplete fire only if that page is step 1; later
                        // finishes such as reloads skip this block.
                        if (0 == impressLogTime) {
                            VirtualAdLog.impressVirtualAD(logData);
                            impressLogTime = Utils.getCurrentTimeMillis();
                            if (1 == logData.getStep()) {
                                if (null != uiViewListener)
                                    uiViewListener.onOpened();

                                if (null != onLoadCompleteListener)
                                    onLoadCompleteListener.onLoadComplete();
                            }
                        }

                        if (null != loadingListener) {
                            loadingListener.onLoad(true);
                        }
                        super.onPageFinished(view, url);
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame errors are forwarded to the older overload; errors for
                // subresources are ignored.
                if (!request.isForMainFrame())
                    return;
                int errorCode = error.getErrorCode();
                String description = error.getDescription().toString();
                String failingUrl = request.getUrl().toString();
                onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "onReceivedError: " + failingUrl);
                // Clearing these flags stops the timer from reporting a second failure and makes
                // onPageFinished for this load only log.
                cancellable = false;
                timeout = false;
                isStopLoad = true;

                webView.setVisibility(View.GONE);
                if (null != uiViewListener) {
                    uiViewListener.onFailed();
                }

                if (null != onDismissListener) {
                    onDismissListener.onDismiss();
                }

                if (null != loadingListener) {
                    loadingListener.onLoad(false);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };

        // JavaScript is needed for the sessionStorage injection, and DOM storage is needed for
        // window.sessionStorage to exist.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(webViewClient);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // setLayerType is called through reflection, and any exception is swallowed so the view
        // still works without it.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                View.class.getMethod("setLayerType",
                        int.class, Paint.class).invoke
                        (webView, 1, new Paint());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unknown hosts are only logged; the exact scheme check rejects URLs that merely start with
     * "virtualad", such as a longer scheme name.
     */
    final void parseUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (false == scheme.equals(VAD_SCHEME))
            return;

        String host = uri.getHost();
        if (host.equals(VAD_NEXT_HOST))
            next(uri);
        else if (host.equals(VAD_CLICK_HOST))
            click(uri);
        else if (host.equals(VAD_CLOSE_HOST))
            close(uri);
        else {
            Log.w(TAG, "parseUrl: unknown host");
        }
    }

    /**
     * The step is incremented first, so the logs and the next URI carry the new step.
     * timeOnPrevStep is measured from impressLogTime, which is not reset here: an impression at
     * 10,000 ms and next at 25,000 ms give 15,000.
     */
    private void next(Uri uri) {
        int step = logData.getStep();
        step++;

        logData.setStep(step);

        long currentTimeMs = Utils.getCurrentTimeMillis();
        if (0 == impressLogTime)
            impressLogTime = currentTimeMs;

        long timeOnPrevStep = currentTimeMs - impressLogTime;
        logData.setTimeOnPrevStep(timeOnPrevStep);

        String fileUrl = uri.getQueryParameter("url");
        // Without a url parameter the same page carries on and only an impression for the new step
        // is logged. With one, this view is dismissed and the app is deep-linked to the next step.
        if (TextUtils.isEmpty(fileUrl)) {
            VirtualAdLog.impressVirtualAD(logData);
        } else {
            if (null != onDismissListener)
                onDismissListener.onDismiss();

            Uri nextUrl = createNextUri(fileUrl);
            deepLink(nextUrl);
        }
    }

    /**
     * An empty path is treated as a failure. Otherwise the click is logged with the time on the
     * current step, the purchase or deeplink action is attempted, and onClosed and onDismiss
     * follow even when the path is unknown or its parameter is missing.
     */
    private void click(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "click event: path is null");
            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }

            if (null != onDismissListener) {
                onDismissListener.onDismiss();
            }

            if (null != loadingListener) {
                loadingListener.onLoad(true);
            }
            return;
        }

        long timeOnCurrStep = getTimeOnCurrStep();
        VirtualAdLog.clickVirtualAD(logData, timeOnCurrStep);

        if (path.equals(VAD_PURCHASE_PATH)) {
            // The page's itemId becomes the productCode of the purchase deep link.
            String itemId = uri.getQueryParameter("itemId");
            if (!TextUtils.isEmpty(itemId)) {
                Uri deepLinkUri = createPurchaseUri(itemId);
                deepLink(deepLinkUri);
            } else {
                Log.e(TAG, "click event: itemId is null");
            }
        } else if (path.equals(VAD_DEEPLINK_PATH)) {
            String deepLinkUrl = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(deepLinkUrl)) {
                Uri deepLinkUri = Uri.parse(deepLinkUrl);
                deepLink(deepLinkUri);
            } else {
                Log.e(TAG, "click event: deeplink url is null");
            }
        } else {
            Log.e(TAG, "click event: unknown path");
        }

        if (null != uiViewListener) {
            uiViewListener.onClosed();
        }

        if (null != onDismissListener) {
            onDismissListener.onDismiss();
        }
    }

    /**
     * An empty path is a failure. An unknown path still calls onClosed and onDismiss, but logs no
     * close and leaves the view visible.
     */
    private void close(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "close event: path is null");
            if (null != uiViewListener) {
                uiViewListener.onFailed();
            }

            if (null != onDismissListener) {
                onDismissListener.onDismiss();
            }

            if (null != loadingListener) {
                loadingListener.onLoad(true);
            }
            return;
        }

        long timeOnCurrStep = getTimeOnCurrStep();
        if (path.equals(VAD_EXPLICIT_PATH)) {
            webView.setVisibility(View.GONE);
            VirtualAdLog.explicitCloseVirtualAD(logData, timeOnCurrStep);

        } else if (path.equals(VAD_IMPLICIT_PATH)) {
            webView.setVisibility(View.GONE);
            // A close with the implicit path is always logged with CAUSE_TIME_OVER.
            VirtualAdLog.implicitCloseVirtualAD(logData, timeOnCurrStep, CAUSE_TIME_OVER);
        } else {
            Log.e(TAG, "close event: unknown path");
        }

        if (null != uiViewListener) {
            uiViewListener.onClosed();
        }

        if (null != onDismissListener) {
            onDismissListener.onDismiss();
        }
    }

    /**
     * Returns the ms since impressLogTime. If no impression is recorded yet, it sets
     * impressLogTime to now and returns 0, which also makes onPageFinished skip its impression
     * block later.
     */
    final long getTimeOnCurrStep() {
        long currentTimeMs = Utils.getCurrentTimeMillis();
        if (0 == impressLogTime)
            impressLogTime = currentTimeMs;

        long timeOnCurrStep = currentTimeMs - impressLogTime;
        return timeOnCurrStep;
    }

    private void deepLink(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed to start an activity from a context that may not be an Activity; when
        // no app handles the URI, the exception is only printed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        Context context = webView.getContext();
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Uri createNextUri(String fileUrl) {
        // Defaults: modal, placed at 0,0 with size 100 by 100.
        return createNextUri(fileUrl, true, 0, 0, 100, 100);
    }

    /**
     * Builds nm<gameCode>://virtual.ad with the log data, the next file URL and the layout.
     * isModal is written as Y or N, and the floats use Float.toString, so 100 becomes "100.0".
     */
    private Uri createNextUri(String fileUrl, boolean isModal, float posX, float posY, float width, float height) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority("virtual.ad");
        builder.appendQueryParameter("popupId", logData.getPopupId());
        builder.appendQueryParameter("campaignId", logData.getCampaignId());
        builder.appendQueryParameter("patternCode", logData.getPatternCode());
        builder.appendQueryParameter("trackingId", logData.getTrackingId());
        builder.appendQueryParameter("personId", logData.getPersonId());
        builder.appendQueryParameter("step", Integer.toString(logData.getStep()));
        builder.appendQueryParameter("timeOnPrevStep", Long.toString(logData.getTimeOnPrevStep()));

        builder.appendQueryParameter("fileUrl", fileUrl);
        builder.appendQueryParameter("isModal", isModal ? "Y" : "N");
        builder.appendQueryParameter("posX", Float.toString(posX));
        builder.appendQueryParameter("posY", Float.toString(posY));
        builder.appendQueryParameter("width", Float.toString(width));
        builder.appendQueryParameter("height", Float.toString(height));

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * Builds nmiap<gameCode>://purchase with store, game, player and campaign data; worldId is
     * added only when the session has a non-empty world.
     */
    private Uri createPurchaseUri(String productCode) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getIAPScheme());
        builder.authority("purchase");
        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("productCode", productCode);
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");
        builder.appendQueryParameter("campaignId", logData.getCampaignId());
        builder.appendQueryParameter("patternCode", logData.getPatternCode());
        builder.appendQueryParameter("trackingId", logData.getTrackingId());
        builder.appendQueryParameter("personId", logData.getPersonId());

        String currentWorldId = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(currentWorldId))
            builder.appendQueryParameter("worldId", currentWorldId);

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    private String getScheme() {
        // The scheme is "nm" followed by the game code, so a game code "abc" gives "nmabc".
        String scheme = "nm" + ConfigurationImpl.getInstance().getGameCode();
        return scheme;
    }

    private String getIAPScheme() {
        String scheme = "nmiap" + ConfigurationImpl.getInstance().getGameCode();
        return scheme;
    }

    /**
     * Called on every failure path and by close, click and cancelAndClose.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Called only after the first finished page, and only when that page is step 1.
     */
    public interface OnLoadCompleteListener {
        void onLoadComplete();
    }
}
