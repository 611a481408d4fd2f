/*
 * Shows a dialog that walks through a queue of promotions for one screen location, one at a time.
 * Each promotion is either a web page in its own WebView or a cached HTML file whose images are
 * decoded into native ImageViews. The constructor filters the given promotions by location, by the
 * do-not-show-today record and, for image promotions, by cache presence and heap headroom, then
 * sorts them by ascending priority; onCreate builds the views, sets cookies and starts loading
 * every WebView up front. open() checks the queue and shows the dialog; each close() logs the
 * promotion being left, saves a ticked do-not-show-today choice and advances currentIndex, until
 * the last one cancels the dialog and fires onClosed once. viewList stays index-aligned with
 * promotionList, and a shared WebViewClient routes link markers, reward and coupon URLs, store
 * links and click logs, while page states saved on each page finish let onConfigurationChanged
 * restore pages instead of reloading them.
 */
package com.zalvovan.uiview.v2.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDialog extends ZalvovanDialog {
    static final String TAG = PromotionDialog.class.getName();

    /**
     * Matches the first "http" or "https" in a string; checkValidProtocol uses the match to insert
     * a missing colon after the scheme.
     */
    private Pattern protocolPattern;

    UIViewListener uiViewListener;
    Context context;
    Activity activity;
    private List<JSONObject> promotionList;
    /**
     * Index into both promotionList and viewList of the promotion now shown; only showNextWebView,
     * reached from close(), moves it, and only forward by one.
     */
    private int currentIndex = 0;
    /**
     * Location code the promotions are filtered on (compared with each promotion's "webViewLoc")
     * and reported with every click and close log.
     */
    private int webViewLocation;
    /**
     * Parallel to promotionList: entry i is a dedicated WebView for a web promotion, or the shared
     * imageViewLayout for every image promotion. Rebuilt by initPromotionViews on each
     * configuration change.
     */
    List<View> viewList;
    /**
     * Saved WebView state keyed by viewList index, written in onPageFinished and read by
     * restoreWebViews after a configuration change.
     */
    Map<Integer, Bundle> webViewStates;
    Bundle linkWebViewState;
    String gameUrl;
    String playerID;
    /**
     * inSampleSize for the next bitmap decode; checkHeapSize writes it and setImageViewData reads
     * it right after, so the check has to run before each decode.
     */
    int bitmapSamplingValue;
    /**
     * Bitmaps decoded for the current image promotion, kept so clearImageViewData can recycle them
     * when the promotion changes or the views are rebuilt.
     */
    List<Bitmap> currentBitmap;
    List<ImageView> currentImageView;

    private View strokeView;
    WebView linkWebView;
    LinearLayout imageViewLayout;
    ScrollView imageViewScrollView;
    View errorView;
    private Button closeButton;
    ProgressBar progressBar;
    CheckBox checkBox;
    /**
     * URLs whose load ended with an error; showCurrentView shows the error view instead of a
     * WebView whose current URL is in this list. Entries are only added, never removed.
     */
    List<String> errorPromotionUrlList;
    private RelativeLayout checkBoxLayout;
    private TextView doNotShowTodayTextView;

    View mainView;
    private WebViewClient webViewClient;

    // Variables for check pageFinished
    boolean isError = false;
    /**
     * Whether a failed page reveals errorView; set while a promotion WebView or the link WebView
     * is in front, cleared for image promotions, where a failed page is only hidden.
     */
    boolean isErrorViewEnable = false;

    private FrameLayout webViewLayout;

    /**
     * Guards the final branch of close() so the dialog is cancelled and onClosed fired only once,
     * even when several paths call close() after the last promotion.
     */
    private boolean closeCallbackOnceFlag = false;
    /**
     * Read from the session's "useDim" value in initViews; chooses between the dimmed and plain
     * layouts and the stroke style.
     */
    private boolean useDim;

    /**
     * Flag whether the link web view is currently shown
     */
    boolean isShowLinkWebView = false;

    /**
     * Builds state only; no view exists until onCreate. The passed list is filtered into a new
     * list and that new list is sorted, so the caller's list keeps its order.
     */
    public PromotionDialog(Activity activity, int webViewLocation, int theme, List<JSONObject> promotionList, String gameUrl, String playerID, UIViewListener listener) {
        super(activity, theme);

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.uiViewListener = listener;

        this.gameUrl = gameUrl;
        this.webViewLocation = webViewLocation;
        this.playerID = playerID;

        protocolPattern = Pattern.compile("https{0,1}");

        // Starts at 1, meaning no subsampling, until checkHeapSize computes a value.
        bitmapSamplingValue = 1;
        currentBitmap = new ArrayList<Bitmap>();

        currentImageView = new ArrayList<ImageView>();
        errorPromotionUrlList = new ArrayList<String>();
        viewList = new ArrayList<View>();

        // Filtering runs before any view exists, so image promotions are judged here against
        // cached files and the heap use at construction time; see getAvailablePromotionList.
        this.promotionList = getAvailablePromotionList(webViewLocation, promotionList);
        this.webViewStates = new HashMap<Integer, Bundle>();

        // Sort by priority option
        Collections.sort(this.promotionList, new Comparator<JSONObject>() {
            // Ascending by "priority", a missing value counting as 0, so lower values show first;
            // Collections.sort is stable, so equal priorities keep the incoming order. Example:
            // priorities 3, 0, 1 are shown as 0, 1, 3.
            public int compare(JSONObject lhs, JSONObject rhs) {
                int lhsPriority = lhs.optInt("priority", 0);
                int rhsPriority = rhs.optInt("priority", 0);

                if(lhsPriority > rhsPriority) {
                    return 1;
                } else if(lhsPriority < rhsPriority) {
                    return -1;
                }

                return 0;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable hardware acceleration
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Order matters: initViews creates webViewLayout, imageViewLayout and the shared
        // WebViewClient before initPromotionViews builds the per-promotion WebViews, and
        // loadWebViews needs the finished viewList.
        initViews();
        setCookiesForGingerbread();
        initPromotionViews();

        // Starts loading every remaining web promotion at once, so later pages load while hidden
        // and are ready when close() advances to them.
        loadWebViews();
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();

        // The layout is inflated again, so every view field is replaced; old bitmaps are recycled,
        // new WebViews are created, and restoreWebViews fills them from saved state without
        // calling loadUrl.
        initViews();
        clearImageViewData();
        initPromotionViews();

        // Recover webview status
        restoreWebViews();
    }

    @Override
    public void dismiss() {
        // Empties the root view group first, detaching the WebViews and image views, before the
        // dialog itself is dismissed.
        if(mainView != null) {
            ((ViewGroup) mainView).removeAllViews();
        }
        super.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns a status message for the caller and fires onFailed or onOpened on the listener.
     * Nothing is shown when the filtered list is empty or checkPromotionList finds nothing
     * displayable.
     */
    public String open() {
        Log.v(TAG, "open. promotionList size : " + promotionList.size());
        Log.d(TAG, "promotionList: " + promotionList);
        String message;

        if(0 < promotionList.size()) {
            // Any webViewTypeCd other than "0" counts as a web promotion in this check and the
            // ones below.
            if(true != checkPromotionList()) {
                Log.d(TAG, "WebViewPopup failed");
                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                message = "There is no data to show WebView";
            } else {
                this.show();

                Log.d(TAG, "WebViewPopup opened");
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }

                // One show-log per popup; close() sends another each time it advances to a
                // following promotion.
                PromotionLog.showPopupView();
                // Impression for the first promotion; sendAttributionOpenLog sends it only when an
                // adKey and target game code are present.
                sendAttributionOpenLog(getCurrentPromotion());

                message = "WebView has been opened successfully";
            }
        } else {
            Log.v(TAG, "open. showUrls size is 0");
            Log.d(TAG, "WebViewPopup failed");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            message = "There is no data to show WebView";
        }

        return message;
    }

    /**
     * Handles every dismissal path. Returns true only when this call ended the whole dialog or it
     * had already ended. Before moving on it saves the do-not-show-today choice and sends the
     * close log for the promotion being left.
     */
    public boolean close() {
        boolean callback = false;

        // Clears any error left from the previous page so the next page starts without it.
        isError = false;

        // Hides the link WebView opened from an image link so it does not cover the next
        // promotion.
        if (linkWebView != null) {
            linkWebView.setVisibility(View.GONE);
            isShowLinkWebView = false;
        }
        imageViewScrollView.smoothScrollTo(0, 0);
        // Recycles the bitmaps of the image promotion being left; setImageLayout decodes fresh
        // ones if the next promotion is also an image promotion.
        clearImageViewData();

        JSONObject currentPromotion = getCurrentPromotion();
        View currentView = getCurrentView();

        // Example with three promotions: calls at index 0 and 1 advance to 1 and 2; the call at
        // index 2 takes the else branch and ends the dialog.
        if (currentIndex < promotionList.size() - 1) {
            if (currentView != null && currentView instanceof WebView) {
                ((WebView) currentView).loadUrl("about:blank");
            }

            // Must run before showNextWebView, which resets the check box to unchecked.
            processDoNotShowToday(currentPromotion);
            sendWebViewCloseLog(currentPromotion);

            // Log the showing of the next popup
            PromotionLog.showPopupView();

            showNextWebView();
        } else {
            // Once the dialog has ended, later calls, for example from a pending layout callback,
            // return true without logging or calling the listener again.
            if (closeCallbackOnceFlag) {
                return true;
            }

            if (currentView != null && currentView instanceof WebView) {
                ((WebView) currentView).loadUrl("about:blank");
            }

            processDoNotShowToday(currentPromotion);
            sendWebViewCloseLog(currentPromotion);
            this.cancel();
            Log.d(TAG, "WebViewPopup closed");
            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }

            closeCallbackOnceFlag = true;
            callback = true;

            // Clears the Promotion singleton's called flag once the last promotion closes.
            Promotion.getInstance().setIsCalledPromotion(false);
        }

        return callback;
    }

    /**
     * Null once the index runs past the list, including for an empty list.
     */
    final JSONObject getCurrentPromotion() {
        return promotionList.size() <= currentIndex ? null : promotionList.get(currentIndex);
    }

    final View getCurrentView() {
        return viewList.size() <= currentIndex ? null : viewList.get(currentIndex);
    }

    /**
     * Walks backwards and inserts at 0, so viewList index i matches promotionList index i. Each
     * web promotion gets its own hidden, full-size WebView in webViewLayout with cookies for its
     * host; image promotions all map to the one imageViewLayout.
     */
    private void initPromotionViews() {
        viewList = new ArrayList<View>();
        for (int i = promotionList.size() - 1;i >= 0 ; i--) {
            JSONObject promotion = promotionList.get(i);

            if(true != promotion.optString("webViewTypeCd").equals("0")) {
                WebView webView = new WebView(activity);
                webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                webView.getSettings().setJavaScriptEnabled(true);
                // Text zoom is pinned at 100 so the system font-size setting does not rescale
                // promotion pages; only applied above API 14.
                if(Build.VERSION.SDK_INT > 14) {
                    webView.getSettings().setTextZoom(100);
                }
                webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                // The shared client handles link markers, error display and state saving for every
                // promotion WebView.
                webView.setWebViewClient(webViewClient);

                webViewLayout.addView(webView);
                viewList.add(0, webView);

                // Cookie setting
                String fileUrl = promotion.optString("fileUrl");

                SessionImpl session = SessionImpl.getInstance();
                Map<String, String> cookiesMap = session.getZalvovanSDeviceInfo();
                // The session's game token is added to the device-info map before the map is
                // stored as cookies for this promotion's host.
                cookiesMap.put("NMGameToken", session.getGameToken());

                Context context = ActivityManager.getInstance().getApplicationContext();

                // Host part of fileUrl as cut by getDomain; a fileUrl without "://" gives null.
                String domain = getDomain(fileUrl);
                Log.v(TAG, "set cookie " + domain);

                CookieHelper.setCookies(context, domain, cookiesMap);
                webView.setVisibility(View.GONE);
            } else {
                viewList.add(0, imageViewLayout);
            }
        }

        // Only the promotion at currentIndex is made visible; on first build that is index 0,
        // after a configuration change it is whichever promotion was showing.
        View currentView = getCurrentView();
        if(currentView != null) {
            if (currentView instanceof WebView) {
                isErrorViewEnable = true;
                currentView.setVisibility(View.VISIBLE);
                if (webViewLayout.getVisibility() != View.VISIBLE) {
                    webViewLayout.setVisibility(View.VISIBLE);
                }
                if (imageViewScrollView.getVisibility() != View.GONE) {
                    imageViewScrollView.setVisibility(View.GONE);
                }
            } else {
                isErrorViewEnable = false;
                JSONObject currentPromotion = getCurrentPromotion();
                // Image promotions draw from the cached HTML file named after the last segment of
                // their fileUrl.
                setImageViewData(PromotionDataManager.getFileData(activity, getFileNameFromUrl(currentPromotion)), imageViewLayout);
                if (webViewLayout.getVisibility() != View.GONE) {
                    webViewLayout.setVisibility(View.GONE);
                }
                if (imageViewScrollView.getVisibility() != View.VISIBLE) {
                    imageViewScrollView.setVisibility(View.VISIBLE);
                }
            }

            if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }
            if (mainView.getVisibility() != View.VISIBLE) {
                mainView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the current view, increments the index, shows the new view and sends its impression,
     * then resets the check box and shows its row unless the new promotion's todayEnableFlag is
     * "N". close() calls this only when a next index exists.
     */
    private void showNextWebView() {
        Log.d(TAG, "WebViewPopup " + currentIndex + "'s popUp closed");

        closeCurrentView();

        currentIndex++;

        showCurrentView();

        JSONObject currentPromotion = getCurrentPromotion();
        sendAttributionOpenLog(currentPromotion);

        checkBox.setChecked(false);
        if (currentPromotion.optString("todayEnableFlag").equals("N")) {
            checkBoxLayout.setVisibility(View.GONE);
        } else {
            checkBoxLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A WebView is only hidden, keeping its loaded page; the shared image layout is emptied
     * instead, since the next image promotion refills it.
     */
    private void closeCurrentView() {
        View currentView = getCurrentView();

        if (currentView != null) {
            if(currentView instanceof WebView) {
                currentView.setVisibility(View.GONE);
            } else {
                ((ViewGroup) currentView).removeAllViews();
            }
        }
    }

    private void showCurrentView() {
        View currentView = getCurrentView();

        if (currentView != null) {
            if (currentView instanceof WebView) {
                if (imageViewScrollView.getVisibility() != View.GONE) {
                    imageViewScrollView.setVisibility(View.GONE);
                }

                // getUrl gives the page the WebView ended on; if onPageFinished recorded that URL
                // as failed, the error view replaces the whole WebView layout.
                String url = ((WebView) currentView).getUrl();
                boolean isErrorContents = false;

                for (String errorUrl : errorPromotionUrlList) {
                    if (url.equals(errorUrl)) {
                        isErrorContents = true;
                        break;
                    }
                }

                if (isErrorContents) {
                    if (webViewLayout.getVisibility() != View.GONE) {
                        webViewLayout.setVisibility(View.GONE);
                    }
                    if (errorView.getVisibility() != View.VISIBLE) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (webViewLayout.getVisibility() != View.VISIBLE) {
                        webViewLayout.setVisibility(View.VISIBLE);
                    }
                    if (errorView.getVisibility() != View.GONE) {
                        errorView.setVisibility(View.GONE);
                    }
                }
                currentView.setVisibility(View.VISIBLE);
            } else {
                if (imageViewScrollView.getVisibility() != View.VISIBLE) {
                    imageViewScrollView.setVisibility(View.VISIBLE);
                }
                if (webViewLayout.getVisibility() != View.GONE) {
                    webViewLayout.setVisibility(View.GONE);
                }
                if (errorView.getVisibility() != View.GONE) {
                    errorView.setVisibility(View.GONE);
                }
                // Rebuilds the image views for the new image promotion from its cached HTML.
                setImageLayout();
            }
        }
    }

    /**
     * Shows the cached image data of the current promotion, or closes it when there is none.
     */
    private void setImageLayout() {
        JSONObject currentPromotion = getCurrentPromotion();

        if (currentPromotion != null) {
            if(true != currentPromotion.optString("webViewTypeCd").equals("0")) {
                // A promotion that is not an image type reaching here is skipped by close(), which
                // advances or ends the dialog.
                close();
            } else {
                String fileData = PromotionDataManager.getFileData(activity, getFileNameFromUrl(currentPromotion));
                if (TextUtils.isEmpty(fileData)) {
                    // An image promotion whose cached HTML is empty or gone is skipped the same
                    // way.
                    close();
                } else {
                    isErrorViewEnable = false;
                    setImageViewData(fileData, imageViewLayout);
                }
            }
        }
    }

    /**
     * Inflates the layout and binds every view. initWebViewClient runs first because
     * initLinkWebView attaches that client, and initCheckBoxLayout reads promotionList, already
     * set by the constructor.
     */
    private void initViews() {
        useDim = true;

        String useDimStr = SessionImpl.getInstance().getUrl("useDim");
        if(!TextUtils.isEmpty(useDimStr)) {
            // A missing or empty session value keeps the dim, and so does any value other than
            // exactly "false".
            useDim = !useDimStr.equals("false");
        }

        if(useDim) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_promotion_v2_dimmed_view"));
        } else {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_promotion_v2_view"));
        }

        initWebViewClient();
        initMainView();
        initStorkeView();
        initWebViewLayout();
        initImageViewScrollView();
        initImageViewLayout();
        initLinkWebView();
        initErrorView();
        initCloseButton();
        initProgressBar();
        initCheckBoxLayout();
        initCheckBox();
        initDoNotShowTodayTextView();
    }

    private void initMainView() {
        mainView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_layout"));
        if (mainView == null) {
            Log.w(TAG, "nm_promotion_v2_layout is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    private void initStorkeView() {
        strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_stroke_view"));
        if (strokeView == null) {
            Log.w(TAG, "nm_promotion_v2_stroke_view is not found. nm_promotion_v2_view.xml is modified?");
        } else {
            // Stroke colour comes from the session's "strokeColor"; when absent a fixed default
            // colour string is used.
            String strokeColorCode = SessionImpl.getInstance().getUrl("strokeColor");
            if(TextUtils.isEmpty(strokeColorCode)) {
                strokeColorCode = "#FFCC00";
            }

            try {
                int strokeColor = Color.parseColor(strokeColorCode);
                if (useDim) {
                    // In the dimmed layout the background is cast to GradientDrawable and only its
                    // stroke is recoloured, at 6 dp; in the plain layout the whole view is filled
                    // with the colour.
                    int strokePx = Utils.dpToPixel(6.0f, getContext());
                    ((GradientDrawable) strokeView.getBackground()).setStroke(strokePx, strokeColor);
                } else {
                    strokeView.setBackgroundColor(strokeColor);
                }
            } catch(NumberFormatException e) {
                e.printStackTrace();
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            }

            if(useDim) {
                strokeView.setVisibility(View.VISIBLE);
            } else {
                strokeView.setVisibility(View.GONE);
            }
        }
    }

    private void initWebViewLayout() {
        webViewLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_webview_framelayout"));
        if (webViewLayout == null) {
            Log.w(TAG, "nm_promotion_v2_webview_framelayout is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    private void initImageViewScrollView() {
        imageViewScrollView = (ScrollView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_imageview_scrollview"));
        if (imageViewScrollView == null) {
            Log.w(TAG, "nm_promotion_v2_imageview_scrollview is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    private void initImageViewLayout() {
        imageViewLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_imageview_layout"));
        if (imageViewLayout == null) {
            Log.w(TAG, "nm_promotion_v2_imageview_layout is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    private void initLinkWebView() {
        linkWebView = (WebView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_link_webview"));
        if (linkWebView == null) {
            Log.w(TAG, "nm_promotion_v2_view_link_webview is not found. nm_promotion_v2_view.xml is modified?");
        } else {
            linkWebView.getSettings().setJavaScriptEnabled(true);
            linkWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            linkWebView.setWebViewClient(webViewClient);
            // isShowLinkWebView survives a configuration change, so the rebuilt link WebView is
            // shown again if it was open.
            if(isShowLinkWebView) {
                linkWebView.setVisibility(View.VISIBLE);
            } else {
                linkWebView.setVisibility(View.GONE);
            }
        }
    }

    private void initErrorView() {
        errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_error_layout"));
        if (errorView == null) {
            Log.w(TAG, "nm_promotion_v2_view_error_layout is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    private void initCloseButton() {
        closeButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_close"));
        if (closeButton == null) {
            Log.w(TAG, "nm_promotion_v2_view_close is not found. nm_promotion_v2_view.xml is modified?");
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
    }

    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_promotion_v2_view_progressbar is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    private void initCheckBoxLayout() {
        checkBoxLayout = (RelativeLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_checkbox_layout"));
        if (checkBoxLayout == null) {
            Log.w(TAG, "nm_promotion_v2_checkbox_layout is not found. nm_promotion_v2_view.xml is modified?");
        } else {
            JSONObject currentPromotion = getCurrentPromotion();
            if (currentPromotion != null) {
                // Only an explicit "N" hides the do-not-show-today row; any other value or a
                // missing key shows it.
                if (currentPromotion.optString("todayEnableFlag", "Y").equals("N")) {
                    checkBoxLayout.setVisibility(View.GONE);
                } else {
                    checkBoxLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initCheckBox() {
        checkBox = (CheckBox) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_checkbox"));
        if (checkBox == null) {
            Log.w(TAG, "nm_promotion_v2_checkbox is not found. nm_promotion_v2_view.xml is modified?");
        } else {
            // Ticking the check box closes the current promotion at once; close() then reads the
            // ticked state and saves the do-not-show-today record.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
    }

    private void initDoNotShowTodayTextView() {
        doNotShowTodayTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_textview"));
        if (doNotShowTodayTextView == null) {
            Log.w(TAG, "nm_promotion_v2_textview is not found. nm_promotion_v2_view.xml is modified?");
        } else {
            doNotShowTodayTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label ticks the box first so close() saves do-not-show-today for
                    // this promotion.
                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                    close();
                }
            });
        }
    }

    /**
     * Shared by every promotion WebView and the link WebView. Returning true from
     * shouldOverrideUrlLoading tells the WebView the URL was handled here and is not to be loaded
     * by it.
     */
    private void initWebViewClient() {
        webViewClient = new WebViewClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading " + url);
                // A new navigation starts without the previous page's error.
                isError = false;

                boolean result = true;
                JSONObject currentPromotion = getCurrentPromotion();

                // Any navigation inside a priority-0 promotion posts an attribution click, on top
                // of the per-case click logs below.
                if (isCrossPromotionView(currentPromotion)) {
                    sendAppClick();
                }

                if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
                    if (uiViewListener != null) {
                        uiViewListener.onRewarded();
                    }

                    String reloadTract = "action=";
                    int reloadTractLocation = url.indexOf(reloadTract);
                    if (reloadTractLocation > -1) {
                        String reloadUrl = url.substring(reloadTractLocation + reloadTract.length());
                        Log.v(TAG, "reload url : " + reloadUrl);
                        view.loadUrl(reloadUrl);
                    }
                } else if (url.toLowerCase().contains("http://[run]".toLowerCase())) {
                    Log.d(TAG, "RUN WINDOW");
                    sendClickLog(currentPromotion);
                    // Markers are matched case-insensitively, but the payload is the text after
                    // the first N characters, N being the marker's length, so it is the remainder
                    // after a leading marker. Here it is passed as an app version to the
                    // run-or-install dialog, whose completion closes the promotion.
                    String appVersion = url.substring("http://[run]".length());
                    DialogUtility.showRunorInstallGame(activity, gameUrl, appVersion, getAdKey(), new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                } else if (url.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
                    Log.d(TAG, "NEW WINDOW");
                    sendClickLog(currentPromotion);
                    String stringUrl = url.substring("http://[blankLink]".length());
                    stringUrl = checkValidProtocol(stringUrl);
                    startActivityFromUrl(stringUrl);
                } else if (url.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
                    Log.d(TAG, "USERID WINDOW");
                    sendClickLog(currentPromotion);
                    String stringUrl = url.substring("http://[userIdLink]".length());
                    stringUrl = checkValidProtocol(stringUrl);
                    if (stringUrl.contains("?")) {
                        stringUrl = stringUrl + "&userId=" + playerID;
                    } else {
                        stringUrl = stringUrl + "?userId=" + playerID;
                    }

                    View currentView = getCurrentView();
                    if (currentView != null && currentView instanceof WebView) {
                        ((WebView) currentView).loadUrl(stringUrl);
                    }
                    result = false;
                } else if (url.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
                    Log.d(TAG, "CURRENT WINDOW");
                    sendClickLog(currentPromotion);
                    String stringUrl = url.substring("http://[selfLink]".length());
                    stringUrl = checkValidProtocol(stringUrl);
                    View currentView = getCurrentView();
                    if (currentView != null && currentView instanceof WebView) {
                        ((WebView) currentView).loadUrl(stringUrl);
                    }
                    // The rewritten URL is loaded into the current promotion's WebView, and this
                    // branch returns false.
                    result = false;
                } else if (url.contains("couponInput") || url.contains("couponinput")) {
                    String clipData = Utils.getClipData(activity);
                    Log.v("clipData", clipData);
                    if (!TextUtils.isEmpty(clipData)) {
                        // Quote the clipboard text as a JavaScript string literal
                        view.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
                    } else {
                        Log.w(TAG, "clipData is null or empty");
                    }
                } else {
                    // A load of the promotion's own fileUrl is not counted as a click, so only
                    // navigations away from it are logged.
                    if (!currentPromotion.optString("fileUrl", "").equalsIgnoreCase(url)) {
                        Log.d(TAG, "DEFAULT WINDOW");
                        sendClickLog(currentPromotion);
                    }

                    // Store links go to an external activity; everything else uses the base
                    // WebViewClient result, which by default is false and lets the WebView load
                    // the URL itself.
                    if (url.contains("market://details?id=")) {
                        startActivityFromUrl(url);
                    } else {
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                }

                return result;
            }

            @Override
            public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl) {
                Log.v(TAG, "onReceivedError " + failingUrl);

                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (mainView.getVisibility() != View.VISIBLE) {
                    mainView.setVisibility(View.VISIBLE);
                }

                isError = true;

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished " + url);

                int index = -1;
                // Finds which promotion the finishing WebView belongs to; the link WebView is not
                // in viewList and leaves index at -1.
                for(int i = 0; i < viewList.size(); i++) {
                    View webView = viewList.get(i);
                    if(view.equals(webView)) {
                        index = i;
                        break;
                    }
                }

                if(index != -1) {
                    Bundle bundle = new Bundle();
                    view.saveState(bundle);
                    webViewStates.put(index, bundle);
                }

                // The link WebView's state is kept apart from the promotion states and restored
                // only when it is showing.
                if(linkWebView.equals(view)) {
                    linkWebViewState = new Bundle();
                    linkWebView.saveState(linkWebViewState);
                }

                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }

                // On error the view becomes INVISIBLE rather than GONE and its URL is recorded, so
                // showCurrentView picks the error view when this promotion's turn comes; the error
                // view appears now only when isErrorViewEnable is set.
                if (true == isError) {
                    Log.v(TAG, "isErrorViewEnable " + isErrorViewEnable);

                    if (isErrorViewEnable && errorView.getVisibility() != View.VISIBLE) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    errorPromotionUrlList.add(url);
                } else {
                    if (mainView.getVisibility() != View.VISIBLE) {
                        mainView.setVisibility(View.VISIBLE);
                    }
                    if (view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (errorView.getVisibility() != View.GONE) {
                        errorView.setVisibility(View.GONE);
                    }
                }

                super.onPageFinished(view, url);
            }
        };
    }

    /**
     * Defers the work to the next global layout of imageViewLayout so its width is known when
     * image heights are computed; the listener removes itself first so it runs once.
     */
    private void setImageViewData(final String fileData, final View view) {
        imageViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                ((ViewGroup) view).removeAllViews();
                boolean isOverBitmap = false;

                if (!TextUtils.isEmpty(fileData)) {
                    // Any referenced image file missing counts the same as no data: the promotion
                    // is closed.
                    isOverBitmap = !checkImageViewData(fileData);
                } else {
                    isOverBitmap = true;
                }

                if (isOverBitmap) {
                    Log.w(TAG, "CLOSE WEBVIEW, CAUSE : IMAGE NOT FOUND");
                    close();
                } else {
                    final JSONObject currentPromotion = getCurrentPromotion();
                    if (currentPromotion == null) {
                        Log.w(TAG, "CLOSE WEBVIEW, CAUSE : currentPromotion is null");
                        close();
                        return;
                    }

                    List<String> imageUrlList = new ArrayList<String>();
                    List<String> linkList = new ArrayList<String>();

                    // Lookbehind regexes collect the quoted values of every <img src="..."> and <a
                    // href="...">, in document order; only that exact spelling with double quotes
                    // is matched.
                    Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
                    Matcher matcher = p.matcher(fileData);

                    while (matcher.find()) {
                        imageUrlList.add(matcher.group());
                    }

                    p = Pattern.compile("(?<=<a href=\")[^\"]*");
                    matcher = p.matcher(fileData);

                    while (matcher.find()) {
                        linkList.add(matcher.group());
                    }

                    if (imageUrlList.size() != 0) {
                        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        int displayWidth = display.getWidth();
                        int displayHeight = display.getHeight();

                        for (int i = 0; i < imageUrlList.size(); i++) {
                            String url = imageUrlList.get(i);
                            String link = null;
                            try {
                                // Images and links are paired by position: the i-th image gets the
                                // i-th href, and an image with no matching href stays null and
                                // gets no click handler.
                                link = linkList.get(i);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }

                            String[] path = url.split("/");
                            // Images are read from the app's files directory by the last path
                            // segment of their src.
                            String fileName = path[path.length - 1];

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fileName, options);

                            int imageWidth = options.outWidth;
                            int imageHeight = options.outHeight;
                            // Whole-number ratio of image to display size on the smaller axis.
                            // Example: a 2160x3840 image on a 1080x1920 display gives min(2, 2) =
                            // 2; an image smaller than the display on either axis gives 0, which
                            // checkHeapSize treats as 1.
                            int samplingValue = Math.min(imageWidth / displayWidth, imageHeight / displayHeight);

                            if (true == checkHeapSize(imageWidth, imageHeight, samplingValue)) {
                                options.inJustDecodeBounds = false;
                                // Uses the value checkHeapSize just stored, so the check and this
                                // decode must stay in this order.
                                options.inSampleSize = bitmapSamplingValue;
                                options.inPurgeable = true;
                                options.inDither = false;

                                Bitmap bitmap = BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fileName, options);
                                // A file that cannot be decoded is deleted together with the
                                // cached HTML, so isCached rejects this promotion next time, and
                                // the promotion is closed.
                                if (bitmap == null) {
                                    Log.w(TAG, "CLOSE WEBVIEW CAUSE : BITMAP IS NULL");
                                    File file = new File(activity.getFilesDir() + "/" + fileName);
                                    if (true == file.exists()) {
                                        boolean deleteResult = file.delete();
                                        Log.v(TAG, "file is deleted : " + deleteResult);
                                    }

                                    File html = new File(context.getFilesDir(), getFileNameFromUrl(currentPromotion));
                                    if (true == html.exists()) {
                                        boolean deleteResult = html.delete();
                                        Log.v(TAG, "html file is deleted : " + deleteResult);
                                    }

                                    close();
                                    return;
                                } else {
                                    currentBitmap.add(bitmap);

                                    int imageViewWidth = imageViewLayout.getWidth();
                                    // Keeps the aspect ratio at the layout's width. Example: a
                                    // 1000x2000 bitmap in a 720-pixel-wide layout gets 2000 * 720
                                    // / 1000 = 1440.
                                    int imageViewHeight = (bitmap.getHeight() * imageViewWidth / bitmap.getWidth());

                                    ImageView imageView = new ImageView(activity);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    imageView.setLayoutParams(new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight));
                                    imageView.setImageBitmap(bitmap);
                                    currentImageView.add(imageView);

                                    if (false == TextUtils.isEmpty(link)) {
                                        final String finalLink = link;
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                if (isCrossPromotionView(currentPromotion)) {
                                                    sendAppClick();
                                                }

                                                if (finalLink.toLowerCase().contains("http://[run]".toLowerCase())) {
                                                    Log.d(TAG, "RUN WINDOW");
                                                    sendClickLog(currentPromotion);
                                                    String appVersion = finalLink.substring("http://[run]".length());
                                                    DialogUtility.showRunorInstallGame(activity, gameUrl, appVersion, getAdKey(), new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            close();
                                                        }
                                                    });
                                                } else if (finalLink.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
                                                    Log.d(TAG, "NEW WINDOW");
                                                    sendClickLog(currentPromotion);
                                                    String stringUrl = finalLink.substring("http://[blankLink]".length());
                                                    stringUrl = checkValidProtocol(stringUrl);
                                                    startActivityFromUrl(stringUrl);
                                                } else if (finalLink.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
                                                    Log.d(TAG, "USERID WINDOW");
                                                    sendClickLog(currentPromotion);
                                                    String stringUrl = finalLink.substring("http://[userIdLink]".length());
                                                    stringUrl = checkValidProtocol(stringUrl);

                                                    // Unlike in the WebView client, user-ID links here
                                                    // open in the link WebView over the hidden scroll
                                                    // view; close() hides it again.
                                                    isErrorViewEnable = true;
                                                    imageViewScrollView.setVisibility(View.GONE);
                                                    linkWebView.setVisibility(View.VISIBLE);
                                                    isShowLinkWebView = true;

                                                    if (stringUrl.contains("?")) {
                                                        stringUrl = stringUrl + "&userId=" + playerID;
                                                        linkWebView.loadUrl(stringUrl);
                                                    } else {
                                                        stringUrl = stringUrl + "?userId=" + playerID;
                                                        linkWebView.loadUrl(stringUrl);
                                                    }
                                                } else if (finalLink.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
                                                    Log.d(TAG, "CURRENT WINDOW");
                                                    sendClickLog(currentPromotion);
                                                    String stringUrl = finalLink.substring("http://[selfLink]".length());
                                                    stringUrl = checkValidProtocol(stringUrl);

                                                    isErrorViewEnable = true;
                                                    imageViewScrollView.setVisibility(View.GONE);
                                                    linkWebView.setVisibility(View.VISIBLE);
                                                    linkWebView.loadUrl(stringUrl);
                                                    isShowLinkWebView = true;
                                                } else if (finalLink.contains("market://details?id=")) {
                                                    Log.d(TAG, "DEFAULT WINDOW");
                                                    sendClickLog(currentPromotion);
                                                    startActivityFromUrl(finalLink);
                                                } else if (!TextUtils.isEmpty(finalLink) && !finalLink.contains("#")) {
                                                    Log.d(TAG, "DEFAULT WINDOW");
                                                    sendClickLog(currentPromotion);

                                                    isErrorViewEnable = true;
                                                    imageViewScrollView.setVisibility(View.GONE);
                                                    linkWebView.setVisibility(View.VISIBLE);
                                                    linkWebView.loadUrl(finalLink);
                                                    isShowLinkWebView = true;
                                                }
                                            }
                                        });
                                    }

                                    ((ViewGroup) view).addView(imageView);
                                }
                            } else {
                                // One image over the memory limit closes the promotion and stops
                                // decoding the rest.
                                Log.w(TAG, "CLOSE WEBVIEW, CAUSE : LOW MEMORY");
                                close();
                                break;
                            }
                        }
                        if (Build.VERSION.SDK_INT >= 16) {
                            imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    } else {
                        close();
                    }
                }
            }
        });
    }

    /**
     * Keeps promotions for this location that are not hidden for today; image promotions must also
     * have their HTML and images on disk and each image must fit in the heap. Web promotions face
     * no further check.
     */
    private List<JSONObject> getAvailablePromotionList(int webViewLocation, List<JSONObject> promotionList) {
        List<JSONObject> availablePromotionList = new ArrayList<JSONObject>();
        for (JSONObject promotion : promotionList) {
            if (isSameLocation(webViewLocation, promotion) && isAvailableToday(promotion)) {
                if (!isImageViewType(promotion)) {
                    availablePromotionList.add(promotion);
                } else if (isCached(promotion) && isAvailableHeapSize(promotion)) {
                    availablePromotionList.add(promotion);
                }
            }
        }
        return availablePromotionList;
    }

    private boolean isSameLocation(int webViewLocation, JSONObject promotion) {
        return webViewLocation == promotion.optInt("webViewLoc", 0);
    }

    /**
     * A do-not-show-today record for this fileUrl dated today (yyyyMMdd, default locale) hides the
     * promotion; a record from any other day does not.
     */
    private boolean isAvailableToday(JSONObject promotion) {
        String fileUrl = promotion.optString("fileUrl");
        String transactionDate = PromotionDataManager.loadTransactions(context, fileUrl);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String currentDate = dateFormat.format(new Date());

        return (!transactionDate.equals(currentDate));
    }

    private boolean isImageViewType(JSONObject promotion) {
        return promotion.optString("webViewTypeCd").equals("0");
    }

    /**
     * True only when the cached HTML is non-empty and every referenced image file exists. If the
     * HTML exists but an image is missing, the HTML and its "temp" sibling are deleted.
     */
    private boolean isCached(JSONObject promotion) {
        boolean result = false;

        String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(promotion));
        if (!TextUtils.isEmpty(fileData)) {
            if (checkImageViewData(fileData)) {
                result = true;
            } else {
                File html = new File(context.getFilesDir(), getFileNameFromUrl(promotion));
                html.delete();
                html = new File(context.getFilesDir(), getTempFileNameFromUrl(promotion));
                html.delete();
            }
        }

        return result;
    }

    /**
     * Each image is checked on its own with checkHeapSize, stopping at the first that does not
     * fit; no HTML or HTML without images gives false. Leaves bitmapSamplingValue as the last
     * check set it.
     */
    private boolean isAvailableHeapSize(JSONObject promotion) {
        boolean result = false;

        Context context = activity.getApplicationContext();
        String fileData = PromotionDataManager.getFileData(context, getFileNameFromUrl(promotion));
        if (!TextUtils.isEmpty(fileData)) {
            List<String> imageUrlList = new ArrayList<String>();

            Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
            Matcher matcher = p.matcher(fileData);
            while (matcher.find()) {
                imageUrlList.add(matcher.group());
            }

            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            int displayWidth = display.getWidth();
            int displayHeight = display.getHeight();

            for (int i = 0; i < imageUrlList.size(); i++) {
                String url = imageUrlList.get(i);
                String[] path = url.split("/");
                String imageName = path[path.length - 1];

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(activity.getFilesDir() + "/" + imageName, options);

                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                int samplingValue = Math.min(imageWidth / displayWidth, imageHeight / displayHeight);

                result = checkHeapSize(imageWidth, imageHeight, samplingValue);
                if (result == false) {
                    break;
                }
            }

            return result;
        }

        return result;
    }

    /**
     * Final check in open(). With several promotions it passes if any is a web promotion or an
     * image promotion with all images on disk; with exactly one image promotion it also needs the
     * summed image sizes to fit the heap. An empty list takes the first branch and fails.
     */
    private boolean checkPromotionList() {
        boolean result;

        if (1 != promotionList.size()) {
            result = false;
            for (JSONObject promotion : promotionList) {
                if(true != promotion.optString("webViewTypeCd", "").equals("0")) {
                    result = true;
                    break;
                } else {
                    String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(promotion));
                    if (!TextUtils.isEmpty(fileData) && true == checkImageViewData(fileData)) {
                        result = true;
                        break;
                    }
                }
            }

            if (false == result) {
                Log.v(TAG, "fileData is null or imageViewData is null");
            }
        } else {
            JSONObject promotion = promotionList.get(0);
            String type = promotion.optString("webViewTypeCd", "");

            if (true != type.equals("0")) {
                result = true;
            } else {
                String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(promotion));
                if (true == TextUtils.isEmpty(fileData)) {
                    Log.v(TAG, "fileData is null");
                    result = false;
                } else if (false == checkImageViewData(fileData)) {
                    Log.v(TAG, "imageViewData is null");
                    result = false;
                } else if (true != checkImageHeapData(fileData)) {
                    Log.v(TAG, "heapSize is overflow");
                    result = false;
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    final String getFileNameFromUrl(JSONObject promotion) {
        String url = promotion.optString("fileUrl", "");
        String[] path = url.split("/");
        return path[path.length - 1];
    }

    /**
     * Same name plus "temp", the sibling file deleted alongside the HTML in isCached.
     */
    private String getTempFileNameFromUrl(JSONObject promotion) {
        String url = promotion.optString("fileUrl", "");
        String[] path = url.split("/");
        return path[path.length - 1] + "temp";
    }

    /**
     * True when the HTML references no images or every referenced image exists under its last path
     * segment; stops at the first missing file.
     */
    final boolean checkImageViewData(String fileData) {
        boolean result = false;
        List<String> imageUrlList = new ArrayList<String>();
        List<String> linkList = new ArrayList<String>();

        Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher matcher = p.matcher(fileData);
        while (matcher.find()) {
            imageUrlList.add(matcher.group());
        }

        p = Pattern.compile("(?<=<a href=\")[^\"]*");
        matcher = p.matcher(fileData);
        while (matcher.find()) {
            linkList.add(matcher.group());
        }

        if (imageUrlList.size() == 0) {
            result = true;
        } else {
            for (int i = 0; i < imageUrlList.size(); i++) {
                String url = imageUrlList.get(i);
                String[] path = url.split("/");
                String imagePath = path[path.length - 1];

                if (true == Utils.isExistFile(activity, imagePath)) {
                    result = true;
                } else {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Sums the full-size memory of all images at 4 bytes per pixel, in whole megabytes per image,
     * and passes when that plus the current heap stays under 90% of the maximum. Example:
     * 1080x1920 is 8,294,400 bytes, 7 MB after integer division.
     */
    private boolean checkImageHeapData(String fileData) {
        boolean result;

        List<String> imageUrlList = new ArrayList<String>();
        List<String> linkList = new ArrayList<String>();

        Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher matcher = p.matcher(fileData);
        while (matcher.find()) {
            imageUrlList.add(matcher.group());
        }

        p = Pattern.compile("(?<=<a href=\")[^\"]*");
        matcher = p.matcher(fileData);
        while (matcher.find()) {
            linkList.add(matcher.group());
        }

        if (imageUrlList.size() == 0) {
            result = true;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            long totalBitmapSize = 0;
            boolean decodeError = false;
            for (int i = 0; i < imageUrlList.size(); i++) {
                String urlStr = imageUrlList.get(i);
                try {
                    // The URL is built only to reject a malformed src; the file is still found by
                    // its last path segment.
                    URL url = new URL(urlStr);
                    String[] path = urlStr.split("/");
                    BitmapFactory.decodeFile(activity.getFilesDir() + "/" + path[path.length - 1], options);
                    totalBitmapSize += ((options.outWidth * options.outHeight * 4) / 1024 / 1024);
                } catch (MalformedURLException mue) {
                    decodeError = true;
                } catch (IOException ioe) {
                    decodeError = true;
                }
            }

            // Both limits are in whole megabytes; the 0.9 factor leaves a tenth of the maximum
            // heap as headroom.
            long currentHeapSize = Runtime.getRuntime().totalMemory() / 1024 / 1024;
            long maxHeapSize = (long) (0.9f * (Runtime.getRuntime().maxMemory() / 1024 / 1024));
            Log.v(TAG, "currentHeapSize : " + currentHeapSize);
            Log.v(TAG, "maxHeapSize : " + maxHeapSize);
            Log.v(TAG, "imageHeapSizeSum : " + totalBitmapSize);
            Log.v(TAG, "exceptionFlag : " + decodeError);

            // A malformed src fails the check even when the sizes would fit.
            if ((currentHeapSize + totalBitmapSize) < maxHeapSize && true != decodeError) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Decides whether one image fits and stores the sample size to decode it with. The given size
     * is tried first; if that fails and it was 1, halving each side (size 2) is tried; otherwise
     * the check fails and the size resets to 1.
     */
    final boolean checkHeapSize(int imageWidth, int imageHeight, int samplingValue) {
        boolean result = false;

        // A ratio of 0, an image smaller than the display, means decode at full size.
        if (samplingValue == 0) {
            samplingValue += 1;
        }

        long currentHeapSize = Runtime.getRuntime().totalMemory() / 1024 / 1024;
        long maxHeapSize = (long) (0.9f * (Runtime.getRuntime().maxMemory() / 1024 / 1024));
        // Example: 1080x1920 at size 1 is 1080*1920*4 = 8,294,400 bytes, 7 MB; at size 2 the
        // fallback below computes 540*960*4 = 2,073,600 bytes, 1 MB.
        long imageHeapSize = ((imageWidth / samplingValue) * (imageHeight / samplingValue) * 4 / 1024 / 1024);

        // Below API 11 the current usage is taken from the native heap instead of the Java heap.
        if (Build.VERSION.SDK_INT < 11) {
            currentHeapSize = (long) (Debug.getNativeHeapAllocatedSize() / 1024 / 1024);
        }

        Log.v(TAG, "HEAP SIZE CHECK > Image Size : " + imageHeapSize + " / Current Heap Size : " + currentHeapSize + " / Max Heap Size : " + maxHeapSize);

        if (imageHeapSize + currentHeapSize < maxHeapSize) {
            bitmapSamplingValue = samplingValue;
            return true;
        } else if (1 == samplingValue) {
            if (currentHeapSize + ((imageWidth / 2) * (imageHeight / 2) * 4 / 1024 / 1024) < maxHeapSize) {
                bitmapSamplingValue = 2;
                result = true;
            } else {
                bitmapSamplingValue = 1;
                result = false;
            }
        } else {
            bitmapSamplingValue = 1;
            result = false;
        }

        return result;
    }

    /**
     * check display type.
     *
     * @param currentUrl JSONObject
     * @return promotion display type is 'Cross promotion', return is true.
     */
    final boolean isCrossPromotionView(JSONObject currentUrl) {
        // Priority 0 marks a cross promotion; a missing priority reads as -1 here and never
        // counts, although the sort treats it as 0.
        return currentUrl != null && currentUrl.optInt("priority", -1) == 0;
    }

    /**
     * get adKey from current window.
     *
     * @return return adKey, if return value is 0, means current window is not cross application ad.
     */
    final int getAdKey() {
        Log.v(TAG, "getAdKey.");
        int result = 0;

        JSONObject currentUrl = getCurrentPromotion();
        if (currentUrl == null) {
            Log.v(TAG, "getAdKey. currentUrl is null.");
        } else {
            // A missing adKey reads as 0, which sendAttributionOpenLog and startActivityFromUrl
            // treat as no cross promotion.
            result = currentUrl.optInt("adKey", 0);
            Log.v(TAG, "adKey : " + result);
        }

        return result;
    }

    final String getTargetGameCode() {
        Log.v(TAG, "getTargetGameCode.");
        String result = null;

        JSONObject currentUrl = getCurrentPromotion();
        if (currentUrl == null) {
            Log.v(TAG, "getTargetGameCode. currentUrl is null.");
        } else {
            // Null when the key is absent, which stops the impression in sendAttributionOpenLog.
            result = currentUrl.optString("targetGameCode", null);
            Log.v(TAG, "targetGameCode : " + result);
        }

        return result;
    }

    /**
     * send click id to attribution server.
     */
    final void sendAppClick() {
        // The click is posted only after the advertising-ID lookup calls back; the ad key and
        // target game code are read from whichever promotion is current at that moment.
        Utils.AdvertisingIdCallback callback = new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                SessionImpl session = SessionImpl.getInstance();
                PromotionNetwork.AttributionData data = new PromotionNetwork.AttributionData();
                data.adKey = getAdKey();
                data.deviceKey = Utils.getAndroidID(context);
                data.gameCode = getTargetGameCode();
                data.platformAdId = Utils.getAdvertisingId(context, null);
                data.channelUserId = session.getPlayerID();

                // Posted to the session's "attributionUrl"; the response is only logged.
                PromotionNetwork.appClick(session.getUrl("attributionUrl"), data, new HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result nmResult, String msg) {
                        Log.d(TAG, "appClick onReceived result : " + nmResult + ", response : " + msg);
                    }
                });
            }
        };

        Utils.getAdvertisingId(context, callback);
    }

    /**
     * if clicked webview, send click log.
     *
     * @param promotion JSONObject, include result info about webview.
     */
    final void sendClickLog(JSONObject promotion) {
        // Promotions without segmentInfo are logged with -1 for all three segment IDs, and a
        // missing seq is sent as 0.
        if (promotion != null) {
            int seq = promotion.optInt("seq", 0);
            JSONObject segmentInfo = promotion.optJSONObject("segmentInfo");

            int csId = -1;
            long hId = -1;
            long sId = -1;

            if(segmentInfo != null) {
                csId = segmentInfo.optInt("csId", -1);
                hId = segmentInfo.optLong("hId", -1);
                sId = segmentInfo.optLong("sId", -1);
            }

            PromotionLog.clickPopupView(webViewLocation, seq, csId, hId, sId);
        }
    }

    /**
     * if close webview, send close log.
     *
     * @param promotion JSONObject, include result info about webview.
     */
    private void sendWebViewCloseLog(JSONObject promotion) {
        // Same field mapping as sendClickLog, sent as a close event.
        if(promotion != null) {
            int seq = promotion.optInt("seq", 0);
            JSONObject segmentInfo = promotion.optJSONObject("segmentInfo");

            int csId = -1;
            long hId = -1;
            long sId = -1;

            if(segmentInfo != null) {
                csId = segmentInfo.optInt("csId", -1);
                hId = segmentInfo.optLong("hId", -1);
                sId = segmentInfo.optLong("sId", -1);
            }

            PromotionLog.closePopupView(webViewLocation, seq, csId, hId, sId);
        }
    }

    /**
     * if webview open, send impression log for cross promotion.
     *
     * @param currentUrl JSONObject, include result info about webview.
     */
    private void sendAttributionOpenLog(JSONObject currentUrl) {
        Log.v(TAG, "sendAttributionOpenLog. currentUrl : " + currentUrl);
        if (currentUrl != null) {
            if (activity == null) {
                Log.e(TAG, "sendAttributionOpenLog. but activity is null.");
                return;
            }

            // The ad key and game code come from the current promotion; the argument only gates
            // the call on being non-null. An impression needs both a non-zero adKey and a
            // non-empty targetGameCode.
            int adKey = getAdKey();
            if (adKey == 0) {
                Log.v(TAG, "sendAttributionOpenLog. but adKey is 0. means current webView is not CrossPromotionView.");
                return;
            }

            String targetGameCode = getTargetGameCode();
            if (TextUtils.isEmpty(targetGameCode)) {
                Log.v(TAG, "sendAttributionOpenLog. but targetGameCode is empty. means current webView is not CrossPromotionView.");
                return;
            }

            PromotionLog.impression(activity.getApplicationContext(), adKey, targetGameCode, playerID);
            Log.v(TAG, "sendAttributionOpenLog sent.");
        }
    }

    /**
     * When the box is ticked, saves today's date with the promotion's fileUrl; isAvailableToday
     * reads this record and hides the promotion for the rest of that day. Unticked, nothing is
     * saved.
     */
    private void processDoNotShowToday(JSONObject promotion) {
        if (promotion != null) {
            if (true == checkBox.isChecked()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String currentDate = dateFormat.format(new Date());
                JSONObject saveInfo = new JSONObject();

                try {
                    saveInfo.put("date", currentDate);
                    saveInfo.put("noticeUrl", promotion.optString("fileUrl", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.v(TAG, "User clicked checkbox. save info.\n" + saveInfo);
                PromotionDataManager.saveTransaction(activity.getApplicationContext(), saveInfo);
            }
        }
    }

    final String checkValidProtocol(String url) {
        if(!TextUtils.isEmpty(url)) {
            Matcher matcher = protocolPattern.matcher(url);
            String result = null;
            if (matcher.find()) {
                result = matcher.group();
            }

            if (!TextUtils.isEmpty(result)) {
                if (result.equals("http")) {
                    if (!url.startsWith("http:")) {
                        url = url.replaceFirst("http", "http:");
                    }
                } else if (result.equals("https")) {
                    if (!url.startsWith("https:")) {
                        url = url.replaceFirst("https", "https:");
                    }
                }
            }
        }

        return url;
    }

    protected String getDomain(String url) {
        String domain = null;

        if (!TextUtils.isEmpty(url)) {
            int httpIndex = url.indexOf("://");
            if (-1 != httpIndex) {
                domain = url.substring(httpIndex + "://".length());
                int directory = domain.indexOf("/");
                if (-1 == directory) {
                    int quest = domain.indexOf("?");
                    if (-1 != quest) {
                        domain = domain.substring(0, quest);
                    }
                } else {
                    domain = domain.substring(0, directory);
                }
            }
        }

        return domain;
    }

    /**
     * With a non-zero ad key the URL first goes through ReferralReceiver.makeReferralUrl. Any
     * exception, such as no activity handling the URL, is printed and ignored.
     */
    final void startActivityFromUrl(String url) {
        try {
            int adKey = getAdKey();
            if (adKey != 0) {
                url = ReferralReceiver.makeReferralUrl(url, adKey);
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(i);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles every decoded bitmap and forgets the image views that held them, leaving both lists
     * empty for the next image promotion.
     */
    private void clearImageViewData() {
        for (Bitmap bitmap : currentBitmap) {
            bitmap.recycle();
        }

        currentBitmap.clear();
        currentImageView.clear();
    }

    /**
     * Only below API 11: sets the session's promotion-view cookies for each non-empty fileUrl,
     * keyed by the full URL rather than the host used in initPromotionViews.
     */
    private void setCookiesForGingerbread() {
        if (Build.VERSION.SDK_INT < 11) {
            for (int i = 0; i < promotionList.size(); i++) {
                JSONObject promotion = promotionList.get(i);
                String fileUrl = promotion.optString("fileUrl", "");

                if (!TextUtils.isEmpty(fileUrl)) {
                    Map<String, String> cookies = SessionImpl.getInstance().getCookieForPromotionView();
                    CookieHelper.setCookies(activity.getApplicationContext(), fileUrl, cookies);
                }
            }
        }
    }

    /**
     * Loads fileUrl into every WebView from currentIndex on, skipping image promotions and empty
     * URLs; called from onCreate only.
     */
    private void loadWebViews() {
        for(int i = currentIndex; i < viewList.size(); i++) {
            JSONObject promotion = promotionList.get(i);
            View view = viewList.get(i);

            if(promotion != null && view != null && view instanceof WebView) {
                String url = promotion.optString("fileUrl");

                if (!TextUtils.isEmpty(url)) {
                    ((WebView) view).loadUrl(url);
                }
            }
        }
    }

    /**
     * After a rebuild, restores the link WebView if it was showing and each WebView from the state
     * saved in onPageFinished; a WebView whose page had not finished has no bundle and stays
     * empty.
     */
    private void restoreWebViews() {
        if(isShowLinkWebView) {
            linkWebView.restoreState(linkWebViewState);
        }

        for(int i = currentIndex; i < viewList.size(); i++) {
            View view = viewList.get(i);

            if(view != null && view instanceof WebView) {
                Bundle bundle = webViewStates.get(i);
                if(bundle != null) {
                    ((WebView) view).restoreState(bundle);
                }
            }
        }
    }
}
