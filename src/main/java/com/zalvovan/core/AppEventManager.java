/*
 * Handles deep links passed in through the IDeepLink interface. A link whose path is exactly
 * "/purchase" is handled here: resultCode "0" notifies the reward listener, and any other code,
 * including a missing one, shows a failure dialog with that code on the current activity. Every
 * other link is forwarded unchanged to the deep-link listener. Each listener is a single slot that
 * the latest setter replaces, and a null slot means the event is dropped.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.AppEvents.DeepLinkListener;
import com.zalvovan.AppEvents.RewardListener;
import com.zalvovan.Log;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.util.Utils;

public class AppEventManager implements IDeepLink {

    private static final String TAG = AppEventManager.class.getName();

    private RewardListener rewardListener = null;
    private DeepLinkListener deepLinkListener = null;

    @Override
    public void onDeepLink(final Uri deepLink) {
        Log.i(TAG, "deeplink received: " + deepLink);

        final String path = deepLink.getPath();

        // The path match is exact and case-sensitive, so "/Purchase" or "/purchase/" goes to the
        // deep-link listener instead.
        if (!TextUtils.isEmpty(path) && path.equals("/purchase")) {
            String resultCode = deepLink.getQueryParameter("resultCode");

            if (!TextUtils.isEmpty(resultCode) && resultCode.equals("0")) {
                if (rewardListener != null) {
                    rewardListener.onRewarded();
                }
            } else {
                // A missing resultCode also goes here, and the dialog then shows "(null)".
                showAlertDialog(resultCode);
            }
        } else {
            if (deepLinkListener != null) {
                deepLinkListener.onDeepLink(deepLink);
            }
        }
    }

    public void setRewardListener(final RewardListener listener) {
        rewardListener = listener;
    }

    public void setDeepLinkListener(final DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /**
     * Shows nothing if no activity has been registered with ActivityManager. The dialog is built
     * inside runOnUiThread because Android views must be created on the UI thread, and onDeepLink
     * can be called from another thread.
     */
    private void showAlertDialog(final String resultCode) {

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final String failedText = activity.getString(Utils.getStringId(activity, "nm_failed_to_purchase"));
                    final String okText = activity.getString(Utils.getStringId(activity, "nm_uiview_ok"));

                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }

                    });

                    // For example, a resultCode of "3" shows the localized failure text followed
                    // by "(3)".
                    builder.setMessage(failedText + "(" + resultCode + ")");
                    builder.show();
                }

            });
        }
    }

    AppEventManager() {
    }

    public static AppEventManager getInstance() {
        return AppEventManagerHolder.instance;
    }

    static class AppEventManagerHolder {
        static final AppEventManager instance = new AppEventManager();

        private AppEventManagerHolder() {}
    }
}
