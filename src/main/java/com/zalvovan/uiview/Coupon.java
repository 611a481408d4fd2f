/*
 * Runs a coupon web page in a dialog over the current activity and keeps that dialog in step with
 * the host's lifecycle and session events through a single shared instance. show takes the current
 * activity and, on the UI thread, writes session cookies. It then replaces any dialog that is
 * showing with a new one and reports opened, closed or failed to the caller's listener. The
 * lifecycle callbacks forward resume and configuration changes only to a dialog that is showing.
 * onCreatedSession persists VERSION so that a version change is logged once.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.Log;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.coupon.CouponDataManager;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.uiview.coupon.CouponLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @~english
 * @brief UIView Coupon implementation class
 */
public class Coupon implements IUIView {

    /**
     * Compared with the persisted version in isNewVersion and printed in the constructor's log
     * line.
     */
    private static final String VERSION = "1.0.1.4000";

    private static final String TAG = Coupon.class.getName();

    /**
     * Holds the type given to the last setLocation call; being static, it can be read without the
     * instance.
     */
    public static int COUPON;

    /**
     * Written only inside showCoupon's UI-thread runnable; onResume and onConfigurationChanged
     * reach it only while it is showing, while onDestroy dismisses it whenever it is set.
     */
    CouponDialog couponDialog;

    @Override
    public void setLocation(int type, int subType) {
        COUPON = type;
    }

    @Override
    public void show(int type, final UIViewListener listener) {
        // The type argument is ignored; a null current activity leads to onFailed in showCoupon.
        showCoupon(ActivityManager.getInstance().getActivity(), listener);
    }

    @Override
    public void close() {
        if((couponDialog != null) && couponDialog.isShowing()) {
            couponDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        if((couponDialog != null) && couponDialog.isShowing()) {
            couponDialog.onResume();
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
        if(couponDialog != null) {
            couponDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if((couponDialog != null) && couponDialog.isShowing()) {
            couponDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    @Override
    public void onCreatedSession() {
        // Because isNewVersion stores VERSION when it differs, the new-version log is sent on the
        // first session after a change and not again.
        if(isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            CouponLog.sendNewVersion("Coupon", VERSION,
                    ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int updateType) {
    }

    /**
     * Example: a stored value of "1.0.0.3000" differs, so VERSION is written and true is returned;
     * the next call finds them equal and returns false.
     */
    boolean isNewVersion(Context context) {
        boolean isNewVersion = false;

        String kitVersion = CouponDataManager.getVersion(context);

        if(!kitVersion.equals(VERSION)) {
            CouponDataManager.setVersion(context, VERSION);
            isNewVersion = true;
        }
        return isNewVersion;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * guarantees the instance is built exactly once.
     */
    static class CouponHolder {
        static final Coupon instance = new Coupon();

        private CouponHolder() {}
    }

    public static Coupon getInstance() {
        return Coupon.CouponHolder.instance;
    }

    Coupon() {
        android.util.Log.i(TAG, "[Plug-in Version] " + Coupon.class.getSimpleName() + " : " + VERSION);
    }

    private void showCoupon(final Activity activity, final UIViewListener listener) {
        if(activity == null) {
            // In this branch onFailed runs on the caller's thread; in the other branch, the
            // callbacks run on the UI thread.
            Log.e(TAG, "Activity is null");
            if(listener != null) {
                listener.onFailed();
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionImpl session = SessionImpl.getInstance();
                    String couponUrl = session.getUrl("couponUrl");
                    // Cookies are written before the dialog is built, so the page the dialog loads
                    // can send them.
                    setCouponCookie(activity.getApplicationContext(), couponUrl);
                    Map<String, String> cookiesMap = session.getCommonCookies();
                    CookieHelper.setZalvovanCookies(activity, cookiesMap);

                    String gameInfoUrl = session.getUrl("gameInfoUrl");

                    // A dialog that is still showing is dismissed first, and its own dismiss
                    // listener sends onClosed to the listener it was created with.
                    if((couponDialog != null) && couponDialog.isShowing()) {
                        couponDialog.dismiss();
                    }
                    couponDialog = new CouponDialog(activity, android.R.style.Theme_Translucent_NoTitleBar, couponUrl, gameInfoUrl, listener);
                    couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(listener != null) {
                                listener.onClosed();
                            }
                        }
                    });

                    // onOpened fires right after show(), so a listener sees opened before any
                    // closed from this dialog.
                    couponDialog.show();
                    CouponLog.showCoupon();
                    if(listener != null) {
                        listener.onOpened();
                    }
                }
            });
        }

    }

    /**
     * Builds one map from configuration and session values and writes it under each of three
     * domains, in both bare and leading-dot form; reference carries the coupon URL.
     */
    final void setCouponCookie(Context context, String reference)
    {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("marketType", com.zalvovan.Configuration.getMarket());
        map.put("gameCode", com.zalvovan.Configuration.getGameCode());
        map.put("gameToken", sessionImpl.getGameToken());
        map.put("channelingCode", "100");
        map.put("userId", sessionImpl.getPlayerID());
        map.put("reference", reference);
        map.put("couponVersion", com.zalvovan.Configuration.getSDKVersion());
        map.put("timeZone", Utils.getTimeZone());
        // Locale.toString gives forms such as "en_US".
        map.put("NS_Lang", Locale.getDefault().toString());
        map.put("NS_Region", sessionImpl.getRegion());

        CookieHelper.setCookies(context, "zalvovan.net", map);
        CookieHelper.setCookies(context, ".zalvovan.net", map);
        CookieHelper.setCookies(context, "zalvovan.com", map);
        CookieHelper.setCookies(context, ".zalvovan.com", map);
        CookieHelper.setCookies(context, "zalvovan.com.cn", map);
        CookieHelper.setCookies(context, ".zalvovan.com.cn", map);
    }

    /**
     * Matching ignores case: "OneStore" gives "003", while "googleplay" or any other value gives
     * "001"; a null market throws because equalsIgnoreCase is called on it.
     */
    private String convertMarketType(String market)
    {
        String result = "001";
        if(true == market.equalsIgnoreCase("googleplay"))
        {
            result = "001";
        }
        else if(true == market.equalsIgnoreCase("onestore"))
        {
            result = "003";
        }

        return result;
    }
}
