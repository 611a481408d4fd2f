/*
 * Lets the app register callbacks for reward and deep-link events raised by the AppEventManager
 * singleton. Each setter logs the call and wraps the caller's listener in a proxy that logs every
 * event and then reposts it to the main looper. It then hands that proxy to the manager, while
 * passing null clears the registration instead of installing a proxy.
 */
package com.zalvovan;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.core.AppEventManager;

public class AppEvents {
    static final String TAG = AppEvents.class.getName();

    public interface RewardListener {
        void onRewarded();
    }

    public static void setRewardListener(final RewardListener listener) {
        String parameterFormat = "Parameters\nlistener : " + listener;
        Log.APICalled("void AppEvents.setRewardListener()", parameterFormat);
        Log.d(TAG, parameterFormat);

        // Whatever thread AppEventManager calls the proxy on, the event is logged there first and
        // then delivered to the caller's listener on the main thread through a Handler bound to
        // the main looper.
        RewardListener rewardListener = new RewardListener() {
            @Override
            public void onRewarded() {
                Log.d(TAG, "setRewardListener_callback onRewarded");

                String callbackFormat = "onRewarded";
                Log.APICallback("void AppEvents.setRewardListener()", callbackFormat);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewarded();
                    }
                });
            }
        };

        // A null listener is forwarded as null rather than wrapped, so the proxy is never
        // installed with nothing to call.
        AppEventManager.getInstance().setRewardListener(listener == null ? null : rewardListener);
    }

    public interface DeepLinkListener {
        void onDeepLink(Uri uri);
    }

    public static void setDeepLinkListener(final DeepLinkListener listener) {
        String parameterFormat = "Parameters\nlistener : " + listener;
        Log.APICalled("void AppEvents.setDeepLinkListener()", parameterFormat);
        Log.d(TAG, parameterFormat);

        DeepLinkListener deepLinkListener = new DeepLinkListener() {
            @Override
            public void onDeepLink(final Uri uri) {
                Log.d(TAG, "setDeepLinkListener_callback onRewarded");

                String callbackFormat = "onDeepLink: " + uri;
                Log.APICallback("void AppEvents.setDeepLinkListener()", callbackFormat);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeepLink(uri);
                    }
                });
            }
        };

        // Same rule as the reward setter: null clears the registration, and anything else installs
        // the logging, main-thread proxy.
        AppEventManager.getInstance().setDeepLinkListener(listener == null ? null : deepLinkListener);
    }
}
