/*
 * Opens a given URL in a full-screen web dialog over the current activity, called either through
 * the static show(url, listener) or through a deep link that carries a url query parameter. The
 * static show runs on the UI thread, writes the common session cookies, stores the new dialog in
 * the shared instance's commonWebViewDialog and reports opening and closing to the listener. The
 * instance show(int, listener) has no URL, so it always reports failure. Resume, configuration and
 * destroy callbacks reach the dialog only while it is showing. Session creation reports the plugin
 * version once each time it changes.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.common.CommonWebViewDataManager;
import com.zalvovan.uiview.common.CommonWebViewDeepLinkManager;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.common.CommonWebViewLog;
import com.zalvovan.util.CookieHelper;

import java.util.Map;

public class CommonWebView implements IDeepLink, IUIView {
    /**
     * Compared with the stored version in isNewVersion; a different value triggers one report.
     */
    private final static String VERSION = "1.0.0.4000";
    final static String TAG = CommonWebView.class.getName();

    /**
     * CommonWebView location
     */
    public static int COMMON_WEBVIEW;

    /**
     * CommonWebView Dialog
     */
    CommonWebViewDialog commonWebViewDialog;

    //region IUIView
    @Override
    public void setLocation(int x, int y) {
        // Only x is stored, in the static COMMON_WEBVIEW; y is ignored.
        COMMON_WEBVIEW = x;
    }

    @Override
    public void show(int id, @Nullable UIViewListener listener) {
        // With no way to pick a URL from an int id, this only logs and calls onFailed.
        Log.w(TAG, "Cannot know url to load");
        Log.w(TAG, "Use this API: show(String url, UIViewListener listener)");
        if (listener != null)
            listener.onFailed();
    }

    @Override
    public void close() {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onResume();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Unlike Cafe.onDestroy, a dialog that is no longer showing is left alone.
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.dismiss();
        }
    }
    //endregion

    //region IActivity
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    //endregion

    //region IDeepLink
    @Override
    public void onDeepLink(Uri uri) {
        // The url query parameter is read decoded by Uri.getQueryParameter. A missing or empty
        // value ends the call with only a warning.
        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            return;
        }
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "onDeepLink: query param url is null or empty");
            return;
        }
        // The deep-link listener only logs events, except onRewarded, which starts the rewarded
        // deep link.
        show(url, new UIViewListener() {
            @Override
            public void onOpened() {
                Log.d(TAG, "CommonWebView Opened");
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "CommonWebView Closed");
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "CommonWebView Failed");
            }

            @Override
            public void onRewarded() {
                Log.d(TAG, "CommonWebView Rewarded");
                CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getRewardedUri());
            }
        });

    }
    //endregion


    //region ISession
    @Override
    public void onCreatedSession() {
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            CommonWebViewLog.sendNewVersion("CommonWebView", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int change) {
    }
    //endregion

    public static void show(final String url, final UIViewListener listener) {
        // With no registered activity, onFailed is called synchronously on the caller's thread,
        // and nothing is queued.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            if (listener != null)
                listener.onFailed();
            return;
        }

        // Unlike Cafe.show, the caller's listener is invoked here on the UI thread directly,
        // without being reposted to the main looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SessionImpl sessionImpl = SessionImpl.getInstance();
                Map<String, String> commonCookies = sessionImpl.getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                CommonWebView commonWebView = CommonWebView.getInstance();
                // The listener is passed into the dialog as well as being used for the open and
                // close events here. Each call replaces the previous dialog reference.
                commonWebView.commonWebViewDialog = new CommonWebViewDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, url, listener);
                commonWebView.commonWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null)
                            listener.onClosed();
                    }
                });
                commonWebView.commonWebViewDialog.show();
                // onOpened fires right after show() returns, before any page has loaded.
                if (listener != null)
                    listener.onOpened();
            }
        });
    }

    //region CommonWebView
    boolean isNewVersion(Context context) {
        // Writing VERSION as a side effect makes this return true only once per version change.
        boolean result = false;
        if (!CommonWebViewDataManager.getVersion(context).equals(VERSION)) {
            CommonWebViewDataManager.setVersion(context, VERSION);
            result = true;
        }
        return result;
    }
    //endregion

    CommonWebView() {
        // The constructor is package-private; getInstance returns the single instance.
        android.util.Log.i(TAG, "[Plug-in Version] CommonWebView : " + VERSION);
    }

    /**
     * The holder class creates the instance on the first call, and JVM class initialization makes
     * that happen once across threads.
     */
    public static CommonWebView getInstance() {
        return CommonWebViewHolder.instance;
    }

    static class CommonWebViewHolder {
        static final CommonWebView instance = new CommonWebView();

        private CommonWebViewHolder() {
        }
    }
}
