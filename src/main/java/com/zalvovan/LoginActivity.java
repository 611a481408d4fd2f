/*
 * Shows a login web page in a WebView and captures the login result from cookies. onCreate
 * installs the keyboard-aware fullscreen handling, builds the UI, then loads the login URL built
 * from the session's "loginUrl" value plus locale, game code, tracking ID, device key and Android
 * ID. When a page starts loading whose URL contains the login base URL (scheme stripped) plus
 * "/catchLogin", getChannelInfo stores the cookie values it recognizes, the activity sets
 * RESULT_OK and finishes. The isError flag links the WebViewClient callbacks: it is cleared on
 * page start, set on load errors and read on page finish to show either the web view or the error
 * view.
 */
package com.zalvovan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.everynetmarble.EveryZalvovanDataManager;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.Locale;

public class LoginActivity extends Activity {
    final String TAG = LoginActivity.class.getName();

    /**
     * Cleared in onPageStarted, set in onReceivedError and read in onPageFinished, so the error
     * view appears only when an error arrives between the start and finish of the current page.
     */
    boolean isError = false;
    /**
     * Assigned in onCreate after setUi but before loadUrl, so it is already set when the
     * WebViewClient first compares it in onPageStarted.
     */
    String loginUrl;

    WebView webView;
    View errorView;
    View progress;
    TextView title;

    /**
     * Appended to loginUrl to form the completion address; any started page whose URL contains
     * that address with its scheme stripped ends the login.
     */
    private final String completeUrl = "/catchLogin";

    /**
     * Holds the listener last added by calculateSize, so that a later call, such as one from
     * onConfigurationChanged, removes it before adding a new one instead of stacking listeners.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Reads the cookies held for url, splits them on ";", then splits each entry at its first "="
     * only, so values that contain "=" stay whole. Keys are matched with contains, not equality,
     * so the leading space left by the split does no harm: "a=1; UserNumber=42" yields key "
     * UserNumber" and channelID "42". Each match is saved at once, so a later duplicate key
     * overwrites the earlier value; with no cookies nothing is saved.
     */
    final void getChannelInfo(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieString = cookieManager.getCookie(url);
        Log.v(TAG, "cookies received : " + (cookieString != null));

        String[] cookies = null;
        if (cookieString != null) {
            cookies = cookieString.split(";");
        }

        if (cookies != null) {
            int len = cookies.length;
            String channelID = null;
            String channelToken = null;
            String persistentToken = null;

            for (int i = 0; i < len; i++) {
                // A cookie like "k=" has an empty value, so the check skips it.
                String[] cookie = cookies[i].split("=", 2);
                // Also skips entries with no "=" at all, since their split gives a single element.
                if (cookie.length <= 1 || cookie[1].length() == 0) {
                    continue;
                }

                String key = cookie[0];
                // Branch order matters: a key containing more than one of these names is handled
                // only by the first branch that matches.
                if (key.contains("UserNumber")) {
                    channelID = cookie[1];
                    Log.v(TAG, "channelID : " + channelID);
                    ChannelDataManager.setConnectedChannelID(getApplicationContext()
                                                             , "EveryZalvovan"
                                                             , channelID);
                }
                else if (key.contains("PublicToken")) {
                    channelToken = cookie[1];
                    Log.v(TAG, "channelToken received");
                    ChannelDataManager.setChannelToken(getApplicationContext()
                                                       , "EveryZalvovan"
                                                       , cookie[1]);
                }
                else if (key.contains("PersistentToken")) {
                    persistentToken = cookie[1];
                    Log.v(TAG, "PersistentToken received");
                    EveryZalvovanDataManager
                    	.setPersistentToken(getApplicationContext(), persistentToken);
                }
            }
        }
    }

    /**
     * Must run before loadUrl in onCreate, since loading needs the web view, its clients and the
     * title view in place.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUi() {
        setContentView(Utils.getLayoutId(getApplicationContext(), "nm_login_activity"));

        errorView = findViewById(Utils.getViewId(getApplicationContext(), "nm_sign_activity_error"));
        progress = findViewById(Utils.getViewId(getApplicationContext(), "nm_sign_activity_progress_bar"));

        webView = (WebView)findViewById(Utils.getViewId(getApplicationContext(), "nm_sign_activity_webview"));

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        // Pages are always fetched fresh and form input is not kept by the WebView.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(false);

        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted " + url);

                isError = false;

                if (url.contains(getUrlWithoutProtocol(loginUrl + completeUrl))) {
                    getChannelInfo(url);

                    // The result is set before finish so the calling activity receives RESULT_OK;
                    // super.onPageStarted still runs afterwards.
                    setResult(Activity.RESULT_OK);

                    finish();
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished " + url);

                String t = view.getTitle();
                title.setText(t);

                if (isError)
                {
                    webView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
                else
                {
                    webView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                }

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading " + url);

                // Calls the superclass default instead of overriding, so the WebView keeps loading
                // every link itself; only logging is added.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v(TAG, "onReceivedError " + failingUrl);

                isError = true;

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                Log.v(TAG, "onJsAlert " + message);

                // A dialog cannot be shown while finishing, so the JsResult is cancelled right
                // away instead of leaving the page's script waiting.
                if (isFinishing()) {
                    Log.w(TAG, "onJsAlert. activity is finishing");

                    result.cancel();
                }
                else {
                    new AlertDialog.Builder(LoginActivity.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
                }

                // Returning true tells the WebView the alert is handled here; every path above
                // ends in confirm or cancel on the JsResult.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                Log.v(TAG, "onJsConfirm " + message);

                if (isFinishing()) {
                    Log.w(TAG, "onJsConfirm. activity is finishing");

                    result.cancel();
                }
                else {
                    // OK confirms; the Cancel button and dismissing the dialog (for example with
                    // back) both cancel, so the page's confirm() sees false.
                    new AlertDialog.Builder(LoginActivity.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
                }

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 or more the load is complete and the spinner is hidden; any lower value
                // shows it again.
                if (100 <= newProgress) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        title = (TextView)findViewById(Utils.getViewId(getApplicationContext(), "nm_base_header_title"));

        Button button = (Button)findViewById(Utils.getViewId(getApplicationContext(), "nm_base_header_backpress_button"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts like onBackPressed: goes back in the page history first and closes the
                // activity only when there is none.
                if(webView.canGoBack()) {
                    webView.goBack();
                }
                else {
                    finish();
                }
            }
        });

        button = (Button)findViewById(Utils.getViewId(getApplicationContext(), "nm_base_header_refresh_button"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    /**
     * Drops fullscreen and asks for resize mode so the layout shrinks above the soft keyboard
     * instead of being covered.
     */
    final void keyboradOn() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "window is null");

            return;
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Clears and then sets the fullscreen flag again, restoring fullscreen once the keyboard is
     * gone.
     */
    final void keyboardOff() {
        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "window is null");

            return;
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Runs only when Configuration.IS_CLEAR_FULLSCREEN is true: forces fullscreen, then watches
     * global layout changes to switch between keyboard and fullscreen modes. It is called from
     * onCreate before setUi and again on each configuration change.
     */
    private void calculateSize() {
        if (!Configuration.IS_CLEAR_FULLSCREEN) {
            Log.e(TAG, "Configuration.IS_CLEAR_FULLSCREEN is changed : false");

            return;
        }

        Window window = getWindow();
        if (window == null) {
            Log.e(TAG, "window is null");

            return;
        }

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final View decorView = window.getDecorView();
        if (decorView == null) {
            Log.e(TAG, "decordView is null");

            return;
        }

        ViewTreeObserver observer = decorView.getViewTreeObserver();
        if (observer == null) {
            Log.e(TAG, "decordView is null");

            return;
        }

        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                int screenHeight = decorView.getRootView().getHeight();

                // Height hidden below the visible frame; for example, screenHeight 1920 and
                // r.bottom 1100 give 820, above 288 (15%), so keyboradOn runs, while r.bottom 1920
                // gives 0 and keyboardOff runs.
                int heightDifference = screenHeight - r.bottom;

                // a hidden area over 15% of the screen is taken as the soft keyboard
                if (heightDifference > screenHeight * 0.15) {
                    keyboradOn();
                } else {
                    keyboardOff();
                }
            }
        };

        // ViewTreeObserver throws IllegalStateException once it is no longer alive; the exception
        // is only printed and the old listener reference is then kept.
        try {
            if (layoutListener != null) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
            observer.addOnGlobalLayoutListener(listener);
            layoutListener = listener;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration config) {
        super.onConfigurationChanged(config);

        calculateSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, which happens inside setUi.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        calculateSize();

        setUi();

        SessionImpl impl = SessionImpl.getInstance();

        loginUrl = impl.getUrl("loginUrl");

        CookieManager cookieManager = CookieManager.getInstance();
        Log.v(TAG, "cookie present : " + (cookieManager.getCookie(loginUrl) != null));

        // The tracking ID and device key are passed through Uri.encode, while the locale, game
        // code and Android ID are appended unencoded; the result has the form loginUrl +
        // "/login?locale=en_US&gameCode=...&trackingId=...&encryptedDeviceKey=...&nmDeviceKey=...".
        final StringBuffer url = new StringBuffer();
        url.append(loginUrl);
        url.append("/login?locale=");
        url.append(Locale.getDefault().toString());
        url.append("&gameCode=");
        url.append(Configuration.getGameCode());
        url.append("&trackingId=");
        url.append(Uri.encode(impl.getTrackingID()));
        url.append("&encryptedDeviceKey=");
        url.append(Uri.encode(impl.getDeviceKey()));
        url.append("&nmDeviceKey=");
        url.append(Utils.getAndroidID(this.getApplicationContext()));

        webView.loadUrl(url.toString());
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first and leaves the activity only when there is no
        // page to return to.
        if(webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    final String getUrlWithoutProtocol(String urlEntity) {
        String result = null;

        if (urlEntity == null) {
            result = null;
        }
        else {
            int index = urlEntity.indexOf(':');
            if (-1 == index) {
                result = urlEntity;
            }
            else {
                result = urlEntity.substring(index);
            }
        }

        return result;
    }

}
