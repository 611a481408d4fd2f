/*
 * Shows a web page inside a dialog and watches its navigation for a result address. The
 * constructor derives resultUrl by appending "/result" to the given url. onCreate inflates the
 * layout, wires a back button and a close button, and installs a WebViewClient before loading url.
 * The client's callbacks share the isError flag: onReceivedError sets it, onPageFinished reads it
 * to switch between the page and an error layout, and each intercepted navigation clears it. When
 * a navigation contains resultUrl, the dialog sets isSendReview and closes itself, and callers can
 * then read the flag through getIsSendReview.
 */
package com.zalvovan.uiview.gamereview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class ReviewDialog extends ZalvovanDialog {

    final static String TAG = ReviewDialog.class.getName();

    private String url = null, resultUrl = null;
    private Activity activity;

    /**
     * When true, page starts and intercepted navigations are written to the log.
     */
    boolean isLogging = false;
    /**
     * isError is set by onReceivedError and cleared on each intercepted navigation; isSendReview
     * only ever turns true, once the result address is reached.
     */
    boolean isError = false, isSendReview = false;

    public ReviewDialog(Activity activity, int theme, String url) {
        super(activity, theme);
        this.activity = activity;
        this.url = url;
        // Derived by plain concatenation, so a url of "base" gives "base/result", and "base/"
        // would give "base//result".
        this.resultUrl = url + "/result";
    }

    public void setIsLogging(boolean isLogging) {
        this.isLogging = isLogging;
    }

    /**
     * Reports whether the dialog closed because the web flow reached resultUrl; the close button
     * does not set it.
     */
    public boolean getIsSendReview() {
        return isSendReview;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_review"));

        final ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceId(activity.getApplicationContext(),
                "id", "nm_review_view_progressbar"));

        final View errorLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(),
                "id", "nm_review_view_error_layout"));

        final WebView webView = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(),
                "id", "nm_review_view_webview"));

        // Enables JavaScript for every page the dialog loads, which is why onCreate carries the
        // SuppressLint annotation.
        webView.getSettings().setJavaScriptEnabled(true);

        // The text zoom is pinned at 100 percent only on API levels above ICE_CREAM_SANDWICH;
        // older devices keep the WebView default.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webView.getSettings().setTextZoom(100);
        }

        final Button backpressedButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(),
                "id", "nm_review_view_backpressed"));
        backpressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back in the WebView history; with no history the tap does nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        Button button = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(),
                "id", "nm_review_view_close"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() runs before dismiss() so that a cancel listener learns the user closed
                // the dialog; the result path only calls dismiss().
                cancel();
                dismiss();
            }
        });

        final TextView titleTextView = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(),
                "id", "nm_review_view_title"));

        initStrokeView();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the spinner for every page start, including the first loadUrl, which does
                // not pass through shouldOverrideUrlLoading.
                progressBar.setVisibility(View.VISIBLE);
                if (isLogging) {
                    Log.i(TAG, "url " + url);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (isLogging) {
                    Log.i(TAG, "shouldOverrideUrlLoading url " + url);
                }

                // A new navigation starts with no error, so a page that failed once does not keep
                // the error layout after the user moves on.
                isError = false;

                // Returning true tells the WebView not to load the address itself, so the result
                // page is never loaded.
                boolean result = true;

                // This is a substring match, so a query string or a deeper path after resultUrl
                // also counts as the result.
                if (url.contains(resultUrl)) {

                    isSendReview = true;
                    dismiss();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Defers to the default client, which lets the WebView load the address.
                    result = super.shouldOverrideUrlLoading(webView, url);
                }

                return result;
            }

            // Copies the filtered page title into the header; a null view or a null header only
            // logs an error.
            private void setTitle(WebView webView) {
                if (webView == null) {
                    Log.e(TAG, "webView is null");
                    return;
                }

                if (titleTextView == null) {
                    Log.e(TAG, "titleTextView is null");
                    return;
                }

                String title = getWebViewTitle(webView);
                titleTextView.setText(title);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setTitle(view);

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                // For a failed load, onReceivedError runs before this, so isError decides whether
                // the page or the error layout is shown; on error the header title is also
                // cleared.
                if (isError) {
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    titleTextView.setText("");
                } else {
                    // The back button is visible only while the WebView has history to return to.
                    if (webView.canGoBack()) {
                        backpressedButton.setVisibility(View.VISIBLE);
                    } else {
                        backpressedButton.setVisibility(View.GONE);
                    }

                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }

                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isError = true;

                // The back-button visibility is set here as well, using the same history check as
                // onPageFinished.
                if (webView.canGoBack()) {
                    backpressedButton.setVisibility(View.VISIBLE);
                } else {
                    backpressedButton.setVisibility(View.GONE);
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        // The first page is loaded last, after the client that tracks it is installed.
        webView.loadUrl(url);
    }

    @Override
    public void dismiss() {
        // Drops the activity and url references; onCreate and initStrokeView read activity, so
        // both must run before dismissal.
        activity = null;
        url = null;
        super.dismiss();
    }

    private View strokeView;

    private void initStrokeView() {
        // A missing view only logs a warning and leaves strokeView null.
        strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_review_stroke_view"));
        if (strokeView == null) {
            Log.w(TAG, "nm_review_stroke_view is not found. nm_customersupport_review.xml is modified?");
        }
    }

    /**
     * Returns "" for a null or empty title, a title containing "://", or one over 50 characters; a
     * 50-character title is kept and a 51-character one is blanked.
     */
    final String getWebViewTitle(WebView webView) {
        String title = webView.getTitle();

        if (TextUtils.isEmpty(title)) {
            title = "";
        } else {
            int maxLength = 50;

            // Titles that look like URLs or are too long are not shown
            if (title.contains("://") || title.length() > maxLength) {
                title = "";
            }
        }

        return title;
    }
}
