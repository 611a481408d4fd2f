/*
 * Shows the cafe web page in a full-screen dialog over the current activity, using one shared
 * instance created lazily by a holder class. The static show checks that an activity is
 * registered, then calls showCafe with a wrapper listener that logs each event and reposts it to
 * the main looper. showCafe runs on the UI thread and writes session cookies for the cafe host. It
 * also switches the orientation to sensor and puts the previous orientation back when the dialog
 * is dismissed. The non-empty lifecycle, configuration and activity-result callbacks act on the
 * dialog kept in cafeDialog, so they do nothing until a show has created it.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.cafe.CafeDataManager;
import com.zalvovan.uiview.cafe.CafeDialog;
import com.zalvovan.uiview.cafe.CafeLog;
import com.zalvovan.util.CookieHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An interface of cafe plugin
 */
public class Cafe implements IUIView {
    /**
     * isNewVersion compares this against the stored version, so changing it causes one version
     * report on the next session creation.
     */
    private final static String VERSION = "1.0.0.4000";
    final static String TAG = Cafe.class.getName();

    /**
     * Cafe location
     */
    public static int CAFE;
    /**
     * Cafe dialog
     */
    CafeDialog cafeDialog;

    /**
     * The listener may be null, and each callback path checks for it. With no registered activity,
     * onFailed is called at once on the caller's thread instead of being posted.
     */
    public static void show(final String cafeID, final UIViewListener listener) {
        String logParams;
        logParams = "Parameters\ncafeID : " + cafeID + "\nlistener : " + listener;
        Log.APICalled("void Cafe.show()", logParams);
        Log.d(TAG, logParams);
        if (ActivityManager.getInstance().getActivity() == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
            Log.d(TAG, "Cafe.show_callback onFailed");
            Log.APICallback("void Cafe.show()", "Activity is null\nonFailed");
            if (listener != null)
                listener.onFailed();
        } else {
            // The wrapper posts every event to the main looper. Even onOpened, which showCafe
            // already raises on the UI thread, reaches the caller only after the current UI
            // runnable has finished.
            Cafe.getInstance().showCafe(cafeID, new UIViewListener() {
                @Override
                public void onOpened() {
                    Log.d(TAG, "Cafe.show_callback onOpened");
                    Log.APICallback("void Cafe.show()", "onOpened");

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (listener != null)
                                listener.onOpened();
                        }
                    });
                }

                @Override
                public void onClosed() {
                    Log.d(TAG, "Cafe.show_callback onClosed");
                    Log.APICallback("void Cafe.show()", "onClosed");

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (listener != null)
                                listener.onClosed();
                        }
                    });
                }

                @Override
                public void onFailed() {
                    Log.d(TAG, "Cafe.show_callback onFailed");
                    Log.APICallback("void Cafe.show()", "onFailed");

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (listener != null)
                                listener.onFailed();
                        }
                    });
                }

                @Override
                public void onRewarded() {
                    Log.d(TAG, "Cafe.show_callback onRewarded");
                    Log.APICallback("void Cafe.show()", "onRewarded");

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (listener != null)
                                listener.onRewarded();
                        }
                    });
                }
            });
        }
    }

    /**
     * The activity is checked again here because the instance show(int, listener) enters directly
     * with a null cafeId and an unwrapped listener.
     */
    private void showCafe(final String cafeId, final UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (listener != null)
                listener.onFailed();
        } else {
            // Creating and showing the dialog and changing the orientation touch views, so this
            // work is queued on the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionImpl sessionImpl = SessionImpl.getInstance();
                    String cafeUrl = sessionImpl.getUrl("cafeUrl");
                    Map<String, String> commonCookies = sessionImpl.getCommonCookies();
                    // The cafe cookies and the common cookies are written before the dialog that
                    // receives url is created and shown.
                    setCafeCookie(activity.getApplicationContext(), cafeId, cafeUrl);
                    CookieHelper.setZalvovanCookies(activity, commonCookies);
                    String url = String.format("%s/gateway/login", cafeUrl);

                    // The current orientation is captured before it is overridden so that the
                    // dismiss listener can restore it.
                    final int requestedOrientation = activity.getRequestedOrientation();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    // Each call replaces cafeDialog, so close, onResume and the other forwarders
                    // reach only the most recent dialog.
                    cafeDialog = new CafeDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, url);

                    cafeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The orientation is restored before onClosed, so the listener already
                            // sees the activity's original orientation.
                            activity.setRequestedOrientation(requestedOrientation);
                            if (listener != null)
                                listener.onClosed();
                        }
                    });
                    cafeDialog.show();

                    // onOpened fires right after show() returns, without waiting for the page
                    // inside the dialog.
                    if (listener != null)
                        listener.onOpened();
                }
            });
        }
    }

    //region UIView

    @Override
    public void setLocation(int x, int y) {
        // Only x is kept, in the static CAFE; y is ignored.
        CAFE = x;
    }

    @Override
    public void show(int id, @Nullable UIViewListener listener) {
        // The id is ignored, and the null cafeId becomes an empty cafeId cookie in setCafeCookie.
        showCafe(null, listener);
    }

    @Override
    public void close() {
        // Dismissing happens only while the dialog is visible; dismissal triggers the orientation
        // restore and onClosed.
        if (cafeDialog != null && cafeDialog.isShowing()) {
            cafeDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        if (cafeDialog != null && cafeDialog.isShowing()) {
            cafeDialog.onResume();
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
        // Unlike close, this dismisses without checking isShowing.
        if (cafeDialog != null) {
            cafeDialog.dismiss();
        }
    }

    //endregion

    //region Activity

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (cafeDialog != null && cafeDialog.isShowing()) {
            cafeDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded whenever a dialog has been created, whether or not it is still
        // showing.
        if (cafeDialog != null) {
            cafeDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    //endregion

    //region Session

    @Override
    public void onCreatedSession() {
        // isNewVersion also stores VERSION, so the report is sent only on the first session
        // creation after the stored version differs.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            CafeLog.sendNewVersion("Cafe", VERSION, ConfigurationImpl.getInstance().getGameCode());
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

    //region Cafe

    boolean isNewVersion(Context context) {
        boolean result = false;
        // With a stored "A" and VERSION "B", "B" is written and true is returned; the next call
        // finds "B" and returns false.
        if (!CafeDataManager.getVersion(context).equals(VERSION)) {
            CafeDataManager.setVersion(context, VERSION);
            result = true;
        }
        return result;
    }

    /**
     * Builds one cookie map from session and configuration values. An empty or null region or
     * cafeID is written as an empty string, so those keys are always present.
     */
    final void setCafeCookie(Context context, String cafeID, String cafeURL) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("gameToken", sessionImpl.getGameToken());
        cookies.put("gameCode", com.zalvovan.Configuration.getGameCode());
        cookies.put("playerId", sessionImpl.getPlayerID());
        cookies.put("NMSDKVersion", com.zalvovan.Configuration.getSDKVersion());
        cookies.put("NS_Lang", Locale.getDefault().toString());
        final String region = sessionImpl.getRegion();
        if (TextUtils.isEmpty(region)) {
            cookies.put("NS_Region", new String());
        } else {
            cookies.put("NS_Region", region);
        }
        cookies.put("channelingCode", "100");
        cookies.put("marketType", com.zalvovan.Configuration.getMarket());

        if (TextUtils.isEmpty(cafeID)) {
            cookies.put("cafeId", new String());
        } else {
            cookies.put("cafeId", cafeID);
        }

        // If the host part is null or empty, no cafe cookies are written, although showCafe still
        // writes the common cookies and opens the dialog.
        String domain = getUrlWithoutProtocol(cafeURL);
        if (TextUtils.isEmpty(domain)) {
            Log.w(TAG, "domain is null or empty");
            return;
        }
        Log.v(TAG, "domain : " + domain);

        CookieHelper.setCookies(context, domain, cookies);
        // The same map is also written under the dot-prefixed domain so that it covers subdomains
        // of the host.
        CookieHelper.setCookies(context, "." + domain, cookies);
    }

    private String getUrlWithoutProtocol(String url) {
        String result = url;
        if (url != null) {
            int startIdx = url.indexOf(':');
            if (-1 != startIdx) {
                int offset = 3;
                try {
                    result = url.substring(startIdx + offset);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    //endregion

    Cafe() {
        // The constructor is package-private, so callers outside the package obtain the instance
        // through getInstance.
        android.util.Log.i(TAG, "[Plug-in Version] Cafe : " + VERSION);
    }

    /**
     * The holder class is initialized on the first call, and the JVM makes that initialization
     * happen once even across threads.
     */
    public static Cafe getInstance() {
        return CafeHolder.instance;
    }

    static class CafeHolder {
        static final Cafe instance = new Cafe();

        private CafeHolder() {
        }
    }
}
