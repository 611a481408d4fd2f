/*
 * Runs a web shop dialog over the current activity as a single shared instance. It also reacts to
 * deep links whose path selects a badge update, opening the shop, or a purchase result. Only one
 * dialog may exist at a time: customShopDialog stays set from creation until close, onDestroy or
 * its dismiss listener clears it. The listener from the last accepted show is kept so that a
 * successful purchase deep link can report onRewarded to it. Session events persist the kit
 * version, reset badge state and the nickname, and start a SKU list deep link after sign-in.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.customshop.CustomShopBadgeManager;
import com.zalvovan.uiview.customshop.CustomShopDataManager;
import com.zalvovan.uiview.customshop.CustomShopDeepLinkManager;
import com.zalvovan.uiview.customshop.CustomShopDialog;
import com.zalvovan.uiview.customshop.CustomShopLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

/**
 * @~english
 * @brief UIView CustomShop implementation class
 * <p>This is the implementation class for Custom Shop.</p>
 */

public class CustomShop implements IDeepLink, IUIView {
    /**
     * Compared in onCreatedSession with the kit version persisted by CustomShopDataManager.
     */
    private static final String VERSION = "1.0.0.4000";

    /**
     * Non-null from creation on the UI thread until cleared by close, onDestroy or the dismiss
     * listener; showCustomShop refuses to open another while it is set.
     */
    CustomShopDialog customShopDialog;

    /**
     * Set by each showCustomShop call that passes the activity, duplicate and URL checks; purchase
     * sends onRewarded to it.
     */
    private UIViewListener uiViewListener;
    /**
     * Passed to a new dialog when it is created; cleared on session initialisation and update, so
     * each session must set it again.
     */
    String nickname;

    /**
     * Holds the type given to the last setLocation call.
     */
    public static int CUSTOM_SHOP;
    static final String TAG = CustomShop.class.getName();

    @Override
    public void setLocation(int type, int subType) {
        CUSTOM_SHOP = type;
    }

    @Override
    public void close() {
        if(customShopDialog != null) {
            customShopDialog.dismiss();
            // Clearing the field here lets a later show open a new dialog.
            customShopDialog = null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (customShopDialog != null) {
            customShopDialog.dismiss();
            customShopDialog = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        CustomShopDataManager dataManager = new CustomShopDataManager(context);

        String kitVersion = dataManager.getKitVersion();

        // A missing stored version counts as new, as on a first run; logging and storing happen
        // once per version change.
        if (kitVersion == null || !kitVersion.equals(VERSION)) {
            CustomShopLog.kitVersion(VERSION);
            dataManager.setKitVersion(VERSION);
        }
        // Runs on every session creation, whether or not the version changed.
        CustomShopBadgeManager.getInstance().setIntervalMillis();
    }


    @Override
    public void onInitializedSession() {
        // Drops badge state and nickname so values from the previous session are not carried over.
        CustomShopBadgeManager.getInstance().reset();
        nickname = null;
    }

    @Override
    public void onSignedSession() {
        // After sign-in, starts the deep link built from CustomShopDeepLinkManager.getSkuListUri.
        Uri uri = CustomShopDeepLinkManager.getSkuListUri();
        CustomShopDeepLinkManager.startDeepLink(uri);
    }

    @Override
    public void onUpdatedSession(int updateType) {
        CustomShopBadgeManager.getInstance().reset();
        nickname = null;
    }

    @Override
    public void onDeepLink(Uri uri) {
        parseUri(uri);
    }

    /**
     * The holder class is initialised on first use, and JVM class initialisation guarantees one
     * instance.
     */
    static class CustomShopHolder {
        static final CustomShop instance = new CustomShop();

        private CustomShopHolder() {}
    }

    public static CustomShop getInstance() {
        return CustomShopHolder.instance;
    }

    CustomShop() {
        android.util.Log.i(TAG, "[Plug-in Version] " + CustomShop.class.getSimpleName() + " : " + VERSION);
    }

    /**
     * Passed through requestBadgeCount to CustomShopBadgeManager, which receives the result and
     * count.
     */
    public interface BadgeCountCallback {
        public void onResponse(Result result, int count);
    }

    @Override
    public void show(int type, @Nullable UIViewListener listener) {
        // The type is ignored, and no display product code is passed, unlike the deep-link show
        // path.
        showCustomShop(ActivityManager.getInstance().getActivity(), null, listener);
    }

    private void showCustomShop(final Activity activity, final String displayProductCode, final UIViewListener uiViewListener) {
        if(activity == null) {
            Log.e(TAG, "Activity is null");
            if(uiViewListener != null) {
                uiViewListener.onFailed();
            }
        } else {
            // Reached when a dialog from an earlier call still exists; the new caller gets
            // onFailed and the open dialog is left untouched.
            if (customShopDialog != null) {
                Log.e(TAG, "Already API called : showCustomShop");
                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
                return;
            }

            final String url = SessionImpl.getInstance().getUrl("customShopUrl");
            // TextUtils.isEmpty treats null and "" the same way.
            if (TextUtils.isEmpty(url)) {
                // customShopUrl is not present so ignored
                Log.e(TAG, "customShopUrl is null or empty ");
                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
            } else {
                CookieHelper.setZalvovanCookies(activity, SessionImpl.getInstance().getCommonCookies());
                // Stored on the caller's thread before the dialog is posted, replacing any
                // listener from an earlier show.
                this.uiViewListener = uiViewListener;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "customShopUrl : " + url);
                        customShopDialog = new CustomShopDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, url,
                                uiViewListener);
                        customShopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (uiViewListener != null) {
                                    uiViewListener.onClosed();
                                }
                                // Clearing the field in the dismiss listener lets the next show
                                // succeed.
                                customShopDialog = null;
                            }
                        });
                        // The nickname is read once at creation, so a setNickname call made while
                        // the shop is open does not reach this dialog.
                        customShopDialog.setNickname(nickname);
                        customShopDialog.setDisplayProductCode(displayProductCode);
                        customShopDialog.show();
                        if (uiViewListener != null) {
                            uiViewListener.onOpened();
                        }
                    }
                });
            }
        }
    }

    private void parseUri(Uri uri) {
        Log.d(TAG, "parseUri Uri : " + uri.toString());

        // Only the path is matched; for example "/show?displayProductCode=A1" opens the shop with
        // "A1" as the display product code.
        switch (uri.getPath()) {
            case "/badge":
                CustomShopBadgeManager.getInstance().badge(uri);
                break;
            case "/show":
                show(uri);
                break;
            case "/purchase":
                purchase(uri);
                break;
            // Recognised but takes no action, so it does not log the unknown-path warning.
            case "/skulist":
                break;
            default:
                Log.w(TAG, "onDeepLink: unknown path");
                break;
        }
    }

    private void show(Uri uri) {
        // A missing parameter yields null, which is the same as calling the plain show.
        String displayProductCode = uri.getQueryParameter("displayProductCode");
        UIViewListener uiViewListener = new UIViewListener() {
            @Override
            public void onOpened() {
                Log.d(TAG, "CustomShop Opened");
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "CustomShop Closed");
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "CustomShop Failed");
            }

            @Override
            public void onRewarded() {
                Log.d(TAG, "CustomShop Rewarded");
                // A reward reported to this listener is passed on as the deep link from
                // getRewardedUri.
                Uri uri = CustomShopDeepLinkManager.getRewardedUri();
                CustomShopDeepLinkManager.startDeepLink(uri);
            }
        };
        Activity activity = ActivityManager.getInstance().getActivity();
        showCustomShop(activity, displayProductCode, uiViewListener);
    }

    private void purchase(Uri uri) {
        String resultCode = uri.getQueryParameter("resultCode");
        // Only the exact string "0" counts as success: "0" calls onRewarded; "12" shows an alert
        // ending "(12)"; a missing code shows "(null)".
        if (TextUtils.isEmpty(resultCode) || !resultCode.equals("0")) {
            showAlertDialog(resultCode);
        } else {
            if (uiViewListener != null) {
                uiViewListener.onRewarded();
            }
        }
        // The open dialog receives the result code whatever the outcome.
        if (customShopDialog != null) {
            customShopDialog.purchaseResult(resultCode);
        }
    }

    private void showAlertDialog(final String resultCode) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        // Without a current activity, no alert is shown.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // String resources are looked up by name at run time through
                    // Utils.getStringId.
                    String message = activity.getString(Utils.getStringId(activity, "nm_failed_to_purchase"));
                    String okBtn = activity.getString(Utils.getStringId(activity, "nm_uiview_ok"));
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.setMessage(message + "(" + resultCode + ")");
                    dialog.show();
                }
            });
        }
    }

    /**
     * @~english
     * @brief Sets the nickname.
     *
     * The set nickname is reset when the session is initialized or updated.
     *
     * @param nickname nickname
     */
    public static void setNickname(String nickname) {
        Log.APICalled("void " + CustomShop.class.getSimpleName() + ".setNickname()",
                "Parameters\n"
                        + "nickname : " + nickname);
        // A null or empty value is ignored, and any earlier nickname is kept.
        if(TextUtils.isEmpty(nickname)) {
            Log.d(TAG, "nickname is null or empty");
        } else {
            // Using the holder directly creates the instance if no other call has done so yet.
            CustomShop instance = CustomShopHolder.instance;
            instance.nickname = nickname;
        }
    }

    public static void requestBadgeCount(final BadgeCountCallback callback) {
        Log.APICalled("void " + CustomShop.class.getSimpleName() + ".requestBadgeCount()",
                "Parameters\n"
                        + "callback : " + callback);

        // Delegates straight to the badge manager; this method does no checks of its own.
        CustomShopBadgeManager.getInstance().requestBadgeCount(callback);
    }

}
