/*
 * Shows a notice page in a WebView inside a dialog and turns special links clicked in that page
 * into native actions: game run or install prompts, browser or market intents, reward callbacks,
 * and pasting clipboard text into the page. onCreate builds the views through initViews and loads
 * noticeUrl. The WebViewClient then routes each navigation in shouldOverrideUrlLoading. In
 * onPageFinished it swaps between page and error view, sets the title, and shows or hides the back
 * button, header and stroke depending on whether the page is the notice root. Each close path
 * sends a close log through NoticeLog, whose timer onCreate starts, then loads about:blank and
 * clears the Notice called flag.
 */
package com.zalvovan.uiview.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.Notice;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoticeDialog extends ZalvovanDialog {
    
    static final String TAG = NoticeDialog.class.getName();
    /**
     * Prefix of page links that start a game; the text after it, up to any "?", is taken as the
     * game code.
     */
    static public final String RUN_URL = "run://";
    /**
     * Kept lowercase because it is matched against the lowercased URL, so the reward branch is
     * taken whatever the letter case of the link.
     */
    private final String REWARD_STRING = "receiverewardok";
    /**
     * Marks where the follow-up URL of a reward link begins; everything after it to the end of the
     * link is used.
     */
    private final String ACTION_STRING = "action=";
    Activity activity;
    UIViewListener uiViewListener;
    Button backButton;
    private Button closeButton;
    ProgressBar progressBar;
    View headerView;
    TextView titleTextView;
    WebView webView;
    /**
     * Holds the WebView history saved after every finished page, so onConfigurationChanged can
     * restore it into the newly inflated WebView.
     */
    Bundle webViewState;
    View errorView;
    View strokeView;
    String noticeUrl, gameUrl;
    /**
     * Set by onReceivedError and cleared before each new navigation or back step, so
     * onPageFinished shows the error view only for the load that failed.
     */
    boolean isError = false;
    /**
     * Both flags are read from the session in initViews; useDim picks the dimmed layout, and
     * together with useGNB it decides whether header and stroke show on the notice root page.
     */
    boolean useDim;
    boolean useGNB;
    /**
     * Matches "http", or greedily "https", so checkValidProtocol finds whichever scheme text
     * appears first in the string.
     */
    private Pattern protocolPattern = Pattern.compile("https{0,1}");
    
    /**
     * Only stores its arguments; the views and the page load come later in onCreate.
     */
    public NoticeDialog(Activity activity, int theme, String noticeUrl, String gameUrl, UIViewListener uiViewListener) {
        super(activity, theme);
        
        this.activity = activity;
        this.noticeUrl = noticeUrl;
        this.gameUrl = gameUrl;
        this.uiViewListener = uiViewListener;
        
        Log.d(TAG, "NoticePopUp opened");
        
        webViewState = new Bundle();
    }
    
    /**
     * Returns the last path segment of url as an int, or 0 when url is null or empty, has no "/",
     * ends with "/", or the segment is not a number; for example ".../view/42" gives 42, while
     * ".../view/abc" prints the parse error and gives 0.
     */
    final int getSeqFromUrl(String url) {
        int seq = 0;
        if (true != TextUtils.isEmpty(url)) {
            
            int num = url.lastIndexOf("/");
            String value = "0";
            
            if (-1 != num) {
                if (url.length() > num + 1) {
                    value = url.substring(num + 1);
                }
            }
            
            try {
                seq = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return seq;
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Hardware acceleration is requested for the dialog window before initViews sets the
        // content view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initViews();
        
        // On SDKs before Honeycomb, the session's promotion cookies are written for noticeUrl
        // here, before loadUrl, so the first request already carries them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Map<String, String> cookieMap = SessionImpl.getInstance().getCookieForPromotionView();
            CookieHelper.setCookies(activity.getApplicationContext(), noticeUrl, cookieMap);
        }
        
        webView.loadUrl(noticeUrl);
        
        // Starts the timer that closeNoticeView reads to report how long the notice stayed open.
        NoticeLog.showNoticeView();
        
    }
    
    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
        // Re-inflating creates a new WebView with no history, so the state saved in onPageFinished
        // is restored right after.
        initViews();
        webView.restoreState(webViewState);
    }
    
    @Override
    public void onBackPressed() {
        
        // Back steps through WebView history, but when the current page is the notice root the
        // dialog closes even if history remains.
        if (true == webView.canGoBack()) {
            String url = webView.getUrl();
            if (url.equals(noticeUrl)) {
                
                Log.d(TAG, "NoticePopUp closed");
                
                NoticeLog.closeNoticeView();
                // Loading about:blank stops the notice page before the dialog is dismissed; the
                // no-history branch repeats the same close steps.
                webView.loadUrl("about:blank");
                Notice.getInstance().setIsCalledNotice(false);
                super.onBackPressed();
                
            } else {
                
                // Cleared before going back, so an error from the page being left does not hide
                // the page being returned to.
                isError = false;
                
                webView.goBack();
                
            }
        } else {
            
            Log.d(TAG, "NoticePopUp closed");
            
            NoticeLog.closeNoticeView();
            webView.loadUrl("about:blank");
            Notice.getInstance().setIsCalledNotice(false);
            super.onBackPressed();
        }
        
    }
    
    private void initViews() {
        String dimmedEnabled = null;
        String gnb = null;
        
        // useDim defaults to true and only the exact string "false" turns it off; useGNB defaults
        // to false and only the exact string "true" turns it on.
        dimmedEnabled = SessionImpl.getInstance().getUrl("useDim");
        this.useDim = true;
        if (!TextUtils.isEmpty(dimmedEnabled)) {
            this.useDim = dimmedEnabled.equals("false") ? false : true;
        }
        
        gnb = SessionImpl.getInstance().getUrl("useGNB");
        this.useGNB = false;
        if (!TextUtils.isEmpty(gnb)) {
            this.useGNB = (gnb.equals("true"));
        }
        
        if (this.useDim) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_notice_dimmed_view"));
        } else {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_notice_view"));
        }
        
        // initWebView must run first because the later init methods read webView, and initGNB must
        // come before initBackButton, which may set headerView visible.
        initWebView();
        initGNB();
        initStrokeView();
        initTitleTextView();
        initProgressBar();
        initErrorView();
        initBackButton();
        initCloseButton();
    }
    
    private void initWebView() {
        WebSettings webSettings;
        
        // The WebView is looked up by resource name; when it is absent only a warning is logged
        // and no settings or client are applied.
        this.webView = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_notice_view_webview"));
        if (this.webView == null) {
            Log.w(TAG, "nm_notice_view_webview is not found. nm_notice_view.xml is modified?");
            
        } else {
            
            webSettings = this.webView.getSettings();
            // JavaScript is needed for the coupon branch, which calls inputApply in the page;
            // plugins and multiple windows are enabled as well.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setSupportMultipleWindows(true);
            
            // Text zoom is pinned at 100 percent only on SDKs above Ice Cream Sandwich.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                webSettings.setTextZoom(100);
            }
            
            this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            
            this.webView.setWebViewClient(new WebViewClient() {
                
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    
                    String currentUrl;
                    String blankUrl;
                    
                    Log.v(TAG, "shouldOverrideUrlLoading : " + url);
                    
                    isError = false;
                    
                    // On the notice root, the back button is hidden and the header follows useDim
                    // and useGNB. Any other notice page is logged as a click, keyed by the number
                    // in its last path segment, and then loads.
                    if (url.contains("mobileNotice")) {
                        if (url.equals(noticeUrl)) {
                            backButton.setVisibility(View.INVISIBLE);
                            if (NoticeDialog.this.useDim) {
                                headerView.setVisibility(View.GONE);
                            } else if (NoticeDialog.this.useGNB) {
                                headerView.setVisibility(View.VISIBLE);
                            } else {
                                headerView.setVisibility(View.GONE);
                            }
                        } else {
                            NoticeLog.clickNoticeView(getSeqFromUrl(url));
                        }
                        
                    } else if (url.toLowerCase().contains(REWARD_STRING)) {
                        Log.d(TAG, "showViewListener. onRewarded");
                        if (uiViewListener != null) {
                            uiViewListener.onRewarded();
                        }
                        
                        int startIndex = url.indexOf(ACTION_STRING);
                        if (startIndex > -1) {
                            String substring = url.substring(startIndex + ACTION_STRING.length());
                            String title = "shouldOverrideUrlLoading - substring";
                            Log.d(title, substring);
                            String actionScheme = Uri.parse(substring).getScheme();
                            if ("http".equalsIgnoreCase(actionScheme) || "https".equalsIgnoreCase(actionScheme)) {
                                webView.loadUrl(substring);
                            } else {
                                Log.w(TAG, "unsupported action url : " + substring);
                            }
                            return true;
                        }
                    } else if (url.toLowerCase().contains("http://[run]".toLowerCase())) {
                        Log.d(TAG, "RUN WINDOW");
                        int seq = getSeqFromUrl(url);
                        
                        String gameCode = url.substring("http://[run]".length());
                        
                        DialogUtility.showRunorInstallGame(activity, gameUrl, gameCode, 0, null);
                        NoticeLog.clickNoticeView(seq);
                        
                        return true;
                    } else if (url.contains(NoticeDialog.RUN_URL)) {
                        
                        Log.d(TAG, "RUN WINDOW");
                        
                        int protocolWithoutGameCodeLength = NoticeDialog.RUN_URL.length();
                        
                        String[] splitted = url.split("\\?");
                        String gameCode = splitted[0].substring(protocolWithoutGameCodeLength);
                        String packageName = null;
                        
                        Uri uri = Uri.parse(url);
                        try {
                            packageName = uri.getQueryParameter("packageName");
                        } catch (UnsupportedOperationException e) {
                            // Not hierarchical URI.
                            e.printStackTrace();
                        }
                        
                        Log.v(TAG, "gameCode : " + gameCode);
                        Log.v(TAG, "packageName : " + packageName);
                        
                        // Without a package name, the prompt uses the session's "gameInfoUrl" with
                        // the game code; with one, the package-based method is called instead.
                        if (TextUtils.isEmpty(packageName)) {
                            String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                            DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                        } else {
                            DialogUtility.showRunOrInstallGame(activity, packageName, 0);
                        }
                        
                        NoticeLog.clickShoutCut(gameCode);
                        
                        return true;
                    } else if (url.toLowerCase().contains("market://details?id=".toLowerCase())) {
                        Log.d(TAG, "INSTALL GAME");
                        
                        if (url.contains("http://[blankLink]")) {
                            blankUrl = url.substring("http://[blankLink]".length());
                            currentUrl = checkValidProtocol(blankUrl);
                        } else {
                            currentUrl = url;
                        }
                        NoticeLog.clickNoticeView(getSeqFromUrl(url));
                        
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if (url.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
                        Log.d(TAG, "NEW WINDOW");
                        blankUrl = url.substring("http://[blankLink]".length());
                        currentUrl = checkValidProtocol(blankUrl);
                        NoticeLog.clickNoticeView(getSeqFromUrl(url));
                        
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if (url.contains("couponInput") || url.contains("couponinput")) {
                        String clipData = Utils.getClipData(activity);
                        Log.v("clipData", clipData);
                        if (!TextUtils.isEmpty(clipData)) {
                            // clipboard text is passed as an escaped string literal
                            webView.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
                        } else {
                            Log.w(TAG, "clipData is null or empty");
                        }
                        return true;
                    } else {
                        // Any other link is logged as a click with key 0 and loaded normally.
                        NoticeLog.clickNoticeView(0);
                    }
                    return super.shouldOverrideUrlLoading(webView, url);
                }
                
                // Only marks the failure; the swap to the error view is left to onPageFinished.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.v(TAG, "onReceivedError : " + description);
                    isError = true;
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.v(TAG, "onPageFinished : " + url);
                    setTitle(webView);
                    // Saved after each page, so a configuration change can restore the history up
                    // to this point.
                    webView.saveState(webViewState);
                    // A failed load hides the WebView and blanks the title, and a later successful
                    // page shows it again.
                    if (true == isError) {
                        webView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        titleTextView.setText("");
                        
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                    }
                    
                    // The progress bar is hidden at the first finished page and nothing here shows
                    // it again.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    
                    // On the notice root the back button is hidden; with useDim the header is
                    // hidden but the stroke shown, with useGNB both show, and with neither both
                    // are hidden. Other pages show back button, header and stroke when history
                    // exists, and otherwise follow the root rules.
                    if (true == url.equals(noticeUrl)) {
                        backButton.setVisibility(View.INVISIBLE);
                        if (NoticeDialog.this.useDim) {
                            headerView.setVisibility(View.GONE);
                            strokeView.setVisibility(View.VISIBLE);
                        } else if (NoticeDialog.this.useGNB) {
                            headerView.setVisibility(View.VISIBLE);
                            strokeView.setVisibility(View.VISIBLE);
                        } else {
                            headerView.setVisibility(View.GONE);
                            strokeView.setVisibility(View.GONE);
                        }
                    } else {
                        if (webView.canGoBack()) {
                            backButton.setVisibility(View.VISIBLE);
                            headerView.setVisibility(View.VISIBLE);
                            strokeView.setVisibility(View.VISIBLE);
                        } else {
                            backButton.setVisibility(View.INVISIBLE);
                            if (NoticeDialog.this.useDim) {
                                headerView.setVisibility(View.GONE);
                                strokeView.setVisibility(View.VISIBLE);
                            } else if (NoticeDialog.this.useGNB) {
                                headerView.setVisibility(View.VISIBLE);
                                strokeView.setVisibility(View.VISIBLE);
                            } else {
                                headerView.setVisibility(View.GONE);
                                strokeView.setVisibility(View.GONE);
                            }
                        }
                    }
                    
                    super.onPageFinished(view, url);
                }
            });
        }
    }
    
    /**
     * Runs on every inflation, including after a configuration change, so it checks the current
     * page. The header shows when GNB is on without dimming and hides on the notice root.
     * Otherwise it shows only when there is history to go back to.
     */
    private void initGNB() {
        headerView = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_notice_gnb"));
        if (headerView == null) {
            Log.w(TAG, "nm_notice_gnb is not found. nm_notice_view.xml is modified?");
        } else {
            if (this.useDim == false && this.useGNB) {
                
                headerView.setVisibility(View.VISIBLE);
                
            } else if (TextUtils.isEmpty(webView.getUrl()) == false && webView.getUrl().equals(this.noticeUrl)) {
                
                headerView.setVisibility(View.GONE);
                
            } else if (webView.canGoBack()) {
                
                headerView.setVisibility(View.VISIBLE);
                
            } else {
                
                headerView.setVisibility(View.GONE);
                
            }
        }
    }
    
    private void initStrokeView() {
        // The stroke is 6 dp wide and its color comes from the session's "strokeColor", with
        // "#FFCC00" as the default; an unparsable color is printed and the layout's own background
        // stays.
        strokeView = (View) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_stroke_view"));
        if (strokeView == null) {
            Log.w(TAG, "nm_notice_stroke_view is not found. nm_notice_view.xml is modified?");
        } else {
            int strokeColor;
            int strokeWidth = (int) Utils.dpToPixel(6, getContext());
            
            String color = SessionImpl.getInstance().getUrl("strokeColor");
            if (TextUtils.isEmpty(color)) {
                color = "#FFCC00";
            }
            
            try {
                strokeColor = Color.parseColor(color);
                // The dimmed layout outlines its GradientDrawable background with the stroke,
                // while the plain layout fills the whole view with the color.
                if (this.useDim) {
                    ((GradientDrawable) strokeView.getBackground()).setStroke(strokeWidth, strokeColor);
                } else {
                    strokeView.setBackgroundColor(strokeColor);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            
            // With dimming or GNB the stroke is shown at inflation; otherwise it follows the same
            // root and history rules as the header.
            if (this.useDim || this.useGNB) {
                
                strokeView.setVisibility(View.VISIBLE);
                
            } else if (TextUtils.isEmpty(webView.getUrl()) == false && webView.getUrl().equals(this.noticeUrl)) {
                
                strokeView.setVisibility(View.GONE);
                
            } else if (webView.canGoBack()) {
                
                strokeView.setVisibility(View.VISIBLE);
                
            } else {
                
                strokeView.setVisibility(View.GONE);
                
            }
        }
    }
    
    private void initTitleTextView() {
        titleTextView = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_notice_view_title"));
        
        if (titleTextView == null) {
            Log.w(TAG, "nm_notice_view_title is not found. nm_notice_view.xml is modified?");
        }
        
        // The title is set right away from whatever page the WebView holds, which may be none on
        // first inflation.
        setTitle(webView);
    }
    
    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_notice_view_progressbar"));
        
        if (progressBar == null) {
            Log.w(TAG, "nm_notice_view_progressbar is not found. nm_notice_view.xml is modified?");
        }
    }
    
    private void initErrorView() {
        errorView = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_notice_view_error_layout"));
        
        if (errorView == null) {
            Log.w(TAG, "nm_notice_view_error_layout is not found. nm_notice_view.xml is modified?");
        }
    }
    
    private void initBackButton() {
        backButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_notice_view_backpressed"));
        
        if (backButton == null) {
            Log.w(TAG, "nm_notice_view_backpressed is not found. nm_notice_view.xml is modified?");
        } else {
            // On the notice root, or with no history, the back button is hidden; with history, the
            // header is shown and the button keeps its layout visibility.
            if (TextUtils.isEmpty(webView.getUrl()) == false && webView.getUrl().equals(noticeUrl)) {
                backButton.setVisibility(View.INVISIBLE);
            } else if (webView.canGoBack()) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.INVISIBLE);
            }
            
            backButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    // Does nothing when there is no history; otherwise it clears the error flag
                    // first, as onBackPressed does, and then goes back.
                    if (NoticeDialog.this.webView.canGoBack() == true) {
                        
                        isError = false;
                        
                        webView.goBack();
                    }
                }
            });
        }
    }
    
    private void initCloseButton() {
        closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_notice_view_close"));
        
        if (closeButton == null) {
            Log.w(TAG, "nm_notice_view_close is not found. nm_notice_view.xml is modified?");
        } else {
            // Cancels the dialog directly instead of going through onBackPressed, then sends the
            // close log and clears the Notice called flag.
            closeButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("about:blank");
                    cancel();
                    
                    Log.d(TAG, "NoticePopUp closed");
                    
                    NoticeLog.closeNoticeView();
                    Notice.getInstance().setIsCalledNotice(false);
                }
            });
        }
    }
    
    /**
     * Logs a warning and skips when either the WebView or the title view is missing.
     */
    private void setTitle(WebView webView) {
        String titleString;
        
        if (webView == null) {
            Log.w(TAG, "webView is null");
        } else if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
        } else {
            
            titleString = getWebViewTitle(webView);
            
            titleTextView.setText(titleString);
        }
    }
    
    /**
     * Returns an empty title when the page title is null or empty, contains "://" as a raw URL
     * would, or is longer than 50 characters; "Event Notice" passes unchanged.
     */
    private String getWebViewTitle(WebView webView) {
        String title;
        
        title = webView.getTitle();
        
        if (TextUtils.isEmpty(title)) {
            title = "";
        } else if (title.contains("://") || title.length() > 50) {
            title = "";
        }
        
        return title;
    }
    
    final String checkValidProtocol(String url) {
        if (TextUtils.isEmpty(url) == false) {
            Matcher matcher = protocolPattern.matcher(url);
            String protocol = null;
            
            if (matcher.find()) {
                protocol = matcher.group();
            }
            
            if (TextUtils.isEmpty(protocol) == false) {
                if (protocol.equals("http") && url.startsWith("http:") == false) {
                    url = url.replaceFirst("http", "http:");
                } else if (protocol.equals("https") && url.startsWith("https:") == false) {
                    url = url.replaceFirst("https", "https:");
                }
            }
        }
        
        return url;
    }
}
