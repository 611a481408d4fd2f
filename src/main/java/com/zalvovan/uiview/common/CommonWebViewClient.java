package com.zalvovan.uiview.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.util.DialogUtility;

/**
 * CommonWebView용 WebViewClient
 */
public class CommonWebViewClient extends WebViewClient {
    private static final String TAG = CommonWebViewClient.class.getName();

    /**
     * run://
     */
    public static final String RUN_URL = "run://";
    /**
     * 보상이 있을 경우 지정된 웹페이지를 표시한다. 지정된 웹페이지의 action= 다음에 표시될 웹페이지의 URL을 붙인다.
     * index_webview.html?action=moveUrl 이면 위의 값은 "moveUrl" 이다.
     * <p>
     * UIViewListener.onRewarded() 콜백 이후 실행된다.
     */
    private static final String REWARD_STRING_1 = "http://receiverewardok";
    /**
     * see {@link CommonWebViewClient#REWARD_STRING_1}.
     */
    private static final String REWARD_STRING_2 = "http://receiveRewardOk";
    private static final String ACTION_STRING = "action=";

    /**
     * 웹페이지 타이틀의 최대 길이
     * 이를 넘어서면 타이틀을 표시하지 않는다.
     */
    private static final int TITLE_MAX_LENGTH = 50;

    private Activity activity;
    /**
     * These views are taken once from the layout in the constructor. Any of them may be null, and
     * each helper checks before use.
     */
    private ProgressBar progressBar;
    private TextView titleTextView;
    private View errorView;
    private Button backButton;
    private UIView.UIViewListener uiViewListener;

    /**
     * Set by onReceivedError and reset by onPageStarted, so onPageFinished shows the error view
     * only when an error arrived during the current load.
     */
    private boolean isError = false;

    public CommonWebViewClient(Activity activity, CommonWebViewLayout webViewLayout, UIView.UIViewListener uiViewListener) {
        this.activity = activity;
        this.progressBar = webViewLayout.getProgressBar();
        this.titleTextView = webViewLayout.getTitleTextView();
        this.errorView = webViewLayout.getErrorView();
        this.backButton = webViewLayout.getBackPressedButton();
        this.uiViewListener = uiViewListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(TAG, "onPageStarted : " + url);
        setProgressBar(View.VISIBLE);
        // Cleared at the start of each load, so an earlier failure does not hide a page that later
        // loads fine.
        isError = false;

        // On SDK levels below 11, reward URLs are also handled here with the same steps as
        // shouldOverrideUrlLoading: notify the listener, then load the URL after action=.
        if (Build.VERSION.SDK_INT < 11 && (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2))) {
            Log.d(TAG, "uiViewListener. onRewarded");
            if (this.uiViewListener != null) {
                Log.d(TAG, "uiViewListener. onRewarded");
                this.uiViewListener.onRewarded();
            }
            // Only when action= is present does it redirect and return early, skipping super.
            // Without action=, the load goes on after the listener call.
            int index = url.indexOf(ACTION_STRING);
            if (index > -1) {
                String next_url = url.substring(index + ACTION_STRING.length());
                Log.d("shouldOverrideUrlLoading - substring", next_url);
                view.loadUrl(next_url);

                return;
            }
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean overrided = false;
        Log.v(TAG, "shouldOverrideUrlLoading : " + url);
        if (url.contains(RUN_URL)) {
            Log.d(TAG, "RUN WINDOW");
            String packageName = url.substring(RUN_URL.length());
            String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
            DialogUtility.showRunorInstallGame(activity, gameInfoUrl, packageName, 0, null);
            overrided = true;
        } else {
            // A reward URL without action= only notifies the listener, then falls through to the
            // default handling below.
            if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
                Log.d(TAG, "showViewListener. onRewarded");
                if (this.uiViewListener != null) {
                    this.uiViewListener.onRewarded();
                }

                int index = url.indexOf(ACTION_STRING);
                if (index > -1) {
                    String next_url = url.substring(index + ACTION_STRING.length());
                    Log.d("shouldOverrideUrlLoading - substring", next_url);
                    view.loadUrl(next_url);
                    // True stops WebView from loading the reward URL itself, because loadUrl has
                    // already started the next page.
                    return true;
                }
            }

            overrided = super.shouldOverrideUrlLoading(view, url);
        }

        return overrided;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v(TAG, "onPageFinished : " + url);

        // Order matters. The title is set first, then setErrorView may hide the title again when
        // isError is set, so the error state wins over the title.
        setTitle(view);
        setProgressBar(View.GONE);
        setErrorView(view);
        setBackButton(view);

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "onReceivedError : " + failingUrl);
        // Only records the failure. The views switch over later, when onPageFinished calls
        // setErrorView.
        isError = true;

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    private void setProgressBar(int visibility) {
        if (progressBar == null) {
            Log.w(TAG, "progressBar is null");
        } else {
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * Shows the back button only while the WebView has history to go back to, matching what its
     * click handler can do.
     */
    private void setBackButton(WebView view) {
        if (view == null) {
            Log.w(TAG, "webView is null");
        } else if (backButton == null) {
            Log.w(TAG, "backButton is null");
        } else {
            if (view.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    private void setErrorView(WebView view) {
        if (view == null) {
            Log.w(TAG, "webView is null");
        } else if (errorView == null) {
            Log.w(TAG, "errorView is null");
        } else if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
        } else {
            // On error, the page and title are hidden and only the error view shows; tapping the
            // error view reloads the page.
            if (isError) {
                view.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setTitle(WebView view) {
        if (view == null) {
            Log.w(TAG, "webView is null");
        } else if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
        } else {
            String title_utf8 = getWebViewTitle(view);
            titleTextView.setText(title_utf8);
        }
    }

    private String getWebViewTitle(WebView view) {
        String title = view.getTitle();
        boolean isTitle = true;
        if (TextUtils.isEmpty(title)) {
            isTitle = false;
        } else if (title.contains("://")) {
            isTitle = false;
        } else if (title.length() > TITLE_MAX_LENGTH) {
            isTitle = false;
        }
        String result = isTitle ? title : "";
        return result;
    }
}
