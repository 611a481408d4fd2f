/*
 * Looks up and sets up the views of the shared web view layout inside a dialog, then hands them
 * out through getters. Every view id is resolved by name at runtime during the constructor, so the
 * dialog's content view must already be set. The web view, back button and close button are
 * required, and a missing one throws Error. The progress bar, title, error view and stroke view
 * are optional and only logged, so their getters may return null. The click handlers read the
 * webView field at click time, so they work even though they are attached before initWebView
 * assigns it.
 */
package com.zalvovan.uiview.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.util.Utils;

/**
 * CommonWebView 레이아웃
 */
public class CommonWebViewLayout {
    static final String TAG = CommonWebViewLayout.class.getName();

    private Activity activity;
    /**
     * Source of every view lookup and the target that the close button dismisses.
     */
    Dialog dialog;

    WebView webView;
    private ProgressBar progressBar;
    private Button backPressedButton;
    private Button closeButton;
    private TextView titleTextView;
    private View errorView;
    private View strokeView;

    public CommonWebViewLayout(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;

        initLayout();
    }

    /**
     * Public, so calling it again repeats every lookup and attaches fresh listeners and settings.
     */
    public void initLayout() {
        initProgressBar();
        initBackPressedButton();
        initCloseButton();
        initTitleTextView();
        initErrorView();
        initWebView();
        initStrokeView();
    }

    private void initProgressBar() {
        progressBar = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_common_webview_progressbar is not found. nm_common_webview.xml is modified?");
        }
    }

    private void initBackPressedButton() {
        backPressedButton = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_backpressed"));
        if (backPressedButton == null) {
            // Error rather than Exception, so ordinary catch (Exception) blocks around dialog
            // creation do not absorb it.
            throw new Error("nm_common_webview_backpressed is not found. nm_common_webview.xml is modified?");
        } else {
            backPressedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "User Click : backPressedButton");
                    // Does nothing when there is no history; unlike the dialog's back key, this
                    // button never closes the dialog.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });
        }
    }

    private void initCloseButton() {
        closeButton = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_close"));
        if (closeButton == null) {
            throw new Error("nm_common_webview_close is not found. nm_common_webview.xml is modified?");
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "User Click : closeButton");
                    // Dismissing here works whether or not a page is still loading.
                    dialog.dismiss();
                }
            });
        }
    }

    private void initTitleTextView() {
        titleTextView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_title"));
        if (titleTextView == null) {
            Log.w(TAG, "nm_common_webview_title is not found. nm_common_webview.xml is modified?");
        }
    }

    private void initErrorView() {
        errorView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_error_layout"));
        if (errorView == null) {
            Log.w(TAG, "nm_common_webview_error_layout is not found. nm_common_webview.xml is modified?");
        } else {
            // A tap reloads the page, and the next onPageFinished hides the error view again if
            // that load succeeds.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "errorView click");
                    if (webView != null) {
                        webView.reload();
                    }
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_webview"));
        if (webView == null) {
            throw new Error("nm_common_webview_webview is not found. nm_common_webview.xml is modified?");
        } else {
            // JavaScript must be on for the page's alert and confirm calls to reach
            // CommonWebChromeClient.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setSupportMultipleWindows(true);
            //Setting the text zoom of webview to 100%
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Pins text zoom at 100% so the system font-size setting does not rescale the
                // page. It applies only on SDK levels above ICE_CREAM_SANDWICH.
                webView.getSettings().setTextZoom(100);
            }
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }
    }

    private void initStrokeView() {
        strokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_stroke_view"));
        if (strokeView == null) {
            Log.w(TAG, "nm_common_webview_stroke_view is not found. nm_common_webview.xml is modified?");
        } else {
            // The colour is read from the session under strokeColor and falls back to #FFCC00 when
            // missing or empty.
            String strokeColor = SessionImpl.getInstance().getUrl("strokeColor");
            if (TextUtils.isEmpty(strokeColor)) {
                strokeColor = "#FFCC00";
            }

            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. Any other string is
            // caught here, and the view keeps its layout colour.
            try {
                int color = Color.parseColor(strokeColor);
                strokeView.setBackgroundColor(color);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Like the other optional views, this may be null when the layout lacks the id;
     * CommonWebViewClient checks before use.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public Button getBackPressedButton() {
        return backPressedButton;
    }

    public Button getCloseButton() {
        return closeButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public View getErrorView() {
        return errorView;
    }

    public View getStrokeView() {
        return strokeView;
    }
}
