/*
 * Shows a web shop inside a dialog: on creation it binds a WebView, a close button, an error view
 * and a loading view looked up by resource name, then loads a URL built from the base address,
 * game code, locale and session values. The page reports events by navigating to "customshop"
 * links, which the WebViewClient intercepts and sends through parseUrl to impression, click and
 * finish handlers. Those handlers log under one tracking id per dialog instance. The
 * page-lifecycle callbacks share the isError flag to decide whether the page or the error view
 * stays visible when loading ends. closeShop logs how long the shop stayed open, counted from the
 * latest shop impression.
 */
package com.zalvovan.uiview.customshop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalvovan.Log;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomShopDialog extends ZalvovanDialog {

    static final String TAG = CustomShopDialog.class.getName();

    /**
     * Scheme of the links the page navigates to in order to signal events; such loads are handled
     * by parseUrl instead of by the WebView.
     */
    public static final String CUSTOMSHOP_SCHEME = "customshop";

    /**
     * Cleared in dismiss, which is why the JS alert and confirm handlers check it for null before
     * building a dialog.
     */
    Activity activity;
    WebView webView;
    View loadingLayout;
    /**
     * Set by onReceivedError and reset at each page start and each intercepted navigation;
     * onPageFinished reads it to choose between the page and the error view.
     */
    boolean isError;
    View errorLayout;
    private String nickname;
    private String displayProductCode;

    private String trackingId;
    private String personId;
    /**
     * Zero means no shop impression since the last close, and closeShop then reports an open time
     * of 0.
     */
    private long openDateTimeMillis;

    private String url;
    private UIViewListener listener;


    /**
     * The tracking id is created once here, so every log entry and purchase link from this dialog
     * instance shares it.
     */
    public CustomShopDialog(Activity activity, int theme, String url, UIViewListener listener) {
        super(activity, theme);
        this.activity = activity;
        this.url = url;
        this.listener = listener;

        createTrackingId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is resolved by name at runtime, so the host app must ship a layout called
        // "nm_customshop".
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_customshop"));

        // initWebView starts the page load; the loading and error views that its callbacks toggle
        // are looked up by the calls after it.
        initWebView();
        initCloseButton();
        initErrorLayout();
        initLoadingLayout();
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history; only when there is none left does it log the
        // close and let the dialog handle back.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeShop();
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        // Clearing these lets the JS dialog handlers detect a dismissed dialog through the null
        // activity check.
        activity = null;
        url = null;
        listener = null;

        super.dismiss();
    }

    private void createTrackingId() {
        // Example: the UUID "123e4567-e89b-12d3-a456-426614174000" becomes
        // "123E4567E89B12D3A456426614174000", 32 uppercase hex characters without hyphens.
        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customshop_webview"));
        // Unlike the other views, a missing WebView is fatal: an Error is thrown instead of a
        // warning being logged.
        if (webView == null) throw new Error("nm_customshop_webview is not found.");

        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted : " + url);
                // Each new load clears the previous failure and shows the loading view until
                // onPageFinished.
                isError = false;
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading : " + url);

                isError = false;
                // A prefix match stops the WebView from navigating and hands the link to parseUrl,
                // which then checks the exact scheme.
                if (url.startsWith(CUSTOMSHOP_SCHEME)) {
                    parseUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished : " + url);

                // After every finished page the SKU list is written into the page's sessionStorage
                // under "SkuList"; when the list is empty the map stays empty and nothing is
                // injected.
                Context context = ActivityManager.getInstance().getApplicationContext();
                String skuList = new CustomShopDataManager(context).getSkuList();
                Map<String, String> sessionItems = new HashMap<>();
                if (!TextUtils.isEmpty(skuList)) {
                    sessionItems.put("SkuList", skuList);
                }

                new WebViewSessionStorage(view).setItems(sessionItems);

                loadingLayout.setVisibility(View.GONE);
                // An error reported during this load keeps the page hidden and shows the error
                // view instead.
                if (isError) {
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }

                super.onPageFinished(view, url);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The API 23+ overload forwards main-frame errors to the older signature so both
                // report errors the same way.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                Log.w(TAG, "onReceivedError : " + failingUrl);

                // Only marks the load as failed and hides the page; the error view itself is shown
                // in onPageFinished.
                isError = true;
                webView.setVisibility(View.GONE);

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // Without a live activity no dialog can be shown, so the alert is cancelled and
                // the page's alert() returns at once.
                if (activity == null) {
                    Log.w(TAG, "onJsAlert. activity is null");
                    result.cancel();
                } else if (activity.isFinishing()) {
                    Log.w(TAG, "onJsAlert. activity is finishing");
                    result.cancel();
                } else {
                    // Both OK and back-cancel resolve the JsResult, which the page's alert() call
                    // waits on.
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(
                                    android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    })
                            .setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            result.cancel();
                                        }
                                    }
                            ).create().show();
                }

                // Returning true tells the WebView this handler owns the dialog, so no default
                // dialog is shown.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                // Same guards as onJsAlert; the page's confirm() receives true from OK and false
                // from Cancel, back or a missing activity.
                if (activity == null) {
                    Log.w(TAG, "onJsConfirm. activity is null");
                    result.cancel();
                } else if (activity.isFinishing()) {
                    Log.w(TAG, "onJsConfirm. activity is finishing");
                    result.cancel();
                } else {
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(
                                    android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    })
                            .setNegativeButton(
                                    android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.cancel();
                                        }
                                    })
                            .setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            result.cancel();
                                        }
                                    }
                            ).create().show();
                }

                return true;
            }
        });

        // ------------------ Load Data -------------------
        String customShopUrl = getCustomShopUrl();
        // Loading happens after both clients are set, so the first page's callbacks and
        // intercepted links already go through them.
        webView.loadUrl(customShopUrl);
    }

    private void initCloseButton() {
        Button btnClose = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customshop_close_button"));
        // A missing close button only logs a warning; the back key can still close the shop.
        if (btnClose == null) {
            Log.w(TAG, "nm_customshop_close_button is not found.");
            return;
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close is logged first, before cancel and dismiss clear the activity, url and
                // listener.
                closeShop();
                CustomShopDialog.this.cancel();
                CustomShopDialog.this.dismiss();
            }
        });
    }

    private void initErrorLayout() {
        errorLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customshop_error_layout"));
        if (errorLayout == null) {
            Log.w(TAG, "nm_customshop_error_layout is not found.");
            return;
        }

        // The error view stays hidden until a failed load finishes.
        errorLayout.setVisibility(View.GONE);
    }

    private void initLoadingLayout() {
        loadingLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customshop_loading_layout"));
        if (loadingLayout == null) {
            Log.w(TAG, "nm_customshop_loading_layout is not found.");
            return;
        }

        // Visible from the start so the first load shows progress before onPageStarted fires.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    final void parseUrl(String url) {
        Log.d(TAG, "parseUrl url : " + url);

        Uri uri = Uri.parse(url);
        if (!uri.getScheme().equals(CUSTOMSHOP_SCHEME)) {
            return;
        }

        String host = uri.getHost();
        // "finish" only asks the page to run its savedItems() function; the dialog stays open.
        if (host.equals("finish")) {
            webView.loadUrl("javascript:savedItems()");
        } else if (host.equals("impress")) {
            switch (uri.getPath()) {
                case "/shop":
                    impressShop(uri);
                    break;
                case "/item":
                    impressItem(uri);
                    break;
                default:
                    Log.w(TAG, "parseUrl: unknown path");
                    break;
            }
        } else if (host.equals("click")) {
            click(uri);
        } else {
            Log.w(TAG, "parseUrl: unknown host");
        }
    }

    private void impressShop(Uri uri) {
        // A shop impression marks the badge as read and restarts the open timer, so a repeated
        // impression resets the measured open time.
        CustomShopBadgeManager.getInstance().setRead();

        openDateTimeMillis = Utils.getCurrentTimeMillis();

        personId = uri.getQueryParameter("personId");

        JSONArray products = null;
        String productsValue = uri.getQueryParameter("products");
        // A missing or unparsable products value leaves products null, and the impression is still
        // logged.
        if (!TextUtils.isEmpty(productsValue)) {
            try {
                products = new JSONArray(productsValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CustomShopLog.impressShop(trackingId, personId, products);
    }

    private void impressItem(Uri uri) {
        // personId is overwritten by every event that carries it, and closeShop logs whichever
        // value came last.
        personId = uri.getQueryParameter("personId");

        String productCode = uri.getQueryParameter("productCode");
        String patternCode = uri.getQueryParameter("patternCode");
        String campaignId = uri.getQueryParameter("campaignId");

        CustomShopLog.impressItem(trackingId, personId, productCode, patternCode, campaignId);
    }

    private void click(Uri uri) {
        personId = uri.getQueryParameter("personId");

        String productCode = uri.getQueryParameter("productCode");
        String patternCode = uri.getQueryParameter("patternCode");
        String campaignId = uri.getQueryParameter("campaignId");

        // The purchase deep link is started before the click is logged, both using the dialog's
        // tracking id.
        Uri purchaseUri = CustomShopDeepLinkManager.getPurchaseUri(trackingId, personId, productCode, patternCode, campaignId);
        CustomShopDeepLinkManager.startDeepLink(purchaseUri);

        CustomShopLog.clickItem(trackingId, personId, productCode, patternCode, campaignId);
    }

    final void closeShop() {
        long openTime = 0;
        // Example: opened at 1000 ms and closed at 4500 ms gives 3500; if the clock moved
        // backwards the negative result is clamped to 0.
        if (openDateTimeMillis != 0) {
            openTime = Utils.getCurrentTimeMillis() - openDateTimeMillis;
            if (openTime < 0) openTime = 0;
        }

        CustomShopLog.closeShop(trackingId, personId, openTime);

        // Resetting means a second close, such as close button then back, reports 0 instead of
        // counting the time twice.
        openDateTimeMillis = 0;
    }

    private String getCustomShopUrl() {
        // Example result:
        // "<base>/<gameCode>?language=en_US&playerId=...&kindType=C&marketCode=...&countryCode=..."
        // followed by optional nickName, displayProductCode and worldId.
        StringBuilder customShopUrl = new StringBuilder();

        // domain
        customShopUrl.append(url).append("/").append(ConfigurationImpl.getInstance().getGameCode());

        // language
        try {
            // Locale strings such as "en_US" pass through encoding unchanged.
            String language = URLEncoder.encode(Locale.getDefault().toString(), "UTF-8");
            customShopUrl.append("?").append("language").append("=").append(language);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        customShopUrl.append("&").append("playerId").append("=").append(SessionImpl.getInstance().getPlayerID());
        customShopUrl.append("&").append("kindType").append("=").append("C");
        customShopUrl.append("&").append("marketCode").append("=").append(ConfigurationImpl.getInstance().getMarket());
        customShopUrl.append("&").append("countryCode").append("=").append(SessionImpl.getInstance().getCountryCode());
        if (!TextUtils.isEmpty(nickname)) {
            // If encoding fails, the parameter is still appended with an empty value, as
            // "nickName=".
            String encodedNickname = "";
            try {
                encodedNickname = URLEncoder.encode(nickname, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            customShopUrl.append("&").append("nickName").append("=").append(encodedNickname);
        }

        if (!TextUtils.isEmpty(displayProductCode)) {
            customShopUrl.append("&").append("displayProductCode").append("=").append(displayProductCode);
        }

        // worldId
        String worldId = SessionImpl.getInstance().getWorld();
        // worldId is added only when the session has a non-empty world.
        if (!TextUtils.isEmpty(worldId)) {
            customShopUrl.append("&").append("worldId").append("=").append(worldId);
        }

        Log.d(TAG, "customShopUrl: " + customShopUrl.toString());

        return customShopUrl.toString();
    }

    /**
     * Read only by getCustomShopUrl during onCreate, so it must be set before the dialog is shown
     * to reach the loaded page.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Like the nickname, this only takes effect if set before onCreate builds the URL.
     */
    public void setDisplayProductCode(String productCode) {
        this.displayProductCode = productCode;
    }

    public void purchaseResult(String productCode) {
        // Before onCreate the WebView is null and the result is dropped.
        if (webView != null) {
            // quoted as a JS string literal so the value cannot break out of the call
            webView.loadUrl("javascript:purchaseResult(" + JSONObject.quote(String.valueOf(productCode)) + ")");
        }
    }
}
