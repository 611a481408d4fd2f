package com.zalvovan.unity;

import android.net.Uri;

import com.zalvovan.AppEvents;
import com.zalvovan.Log;

/**
 * Unity bridge that turns AppEvents callbacks into NMGMessage objects tagged with the handler
 * index Unity passed in.
 */
public class NMGAppEventsUnity {

    private static final String TAG = NMGAppEventsUnity.class.getSimpleName();

    /// <summary>
    /// Set the callback that is called back when a deep link is received.
    /// </summary>
    /// <param name="handlerNum">Callback handler index. 0 if you want to remove the callback.</param>
    public static void nmg_appEvents_setDeepLinkDelegate(final int handlerNum) {
        Log.i(TAG, "nmg_appEvents_setDeepLinkDelegate");

        // Index 0 passes null instead of a listener, so no message is ever built with index 0.
        if (handlerNum == 0) {
            AppEvents.setDeepLinkListener(null);
        } else {
            AppEvents.setDeepLinkListener(new AppEvents.DeepLinkListener() {
                @Override
                public void onDeepLink(Uri uri) {
                    NMGMessage message = new NMGMessage(handlerNum);

                    // The URI crosses to Unity as its string form under the "uri" key.
                    message.put("uri", uri.toString());

                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    /// <summary>
    /// Set the callback that is called back when the reward is completed after the end of the video ad.
    /// </summary>
    /// <param name="handlerNum">Callback handler index. 0 if you want to remove the callback.</param>
    public static void nmg_appEvents_setRewardDelegate(final int handlerNum) {
        Log.i(TAG, "nmg_appEvents_setRewardDelegate");

        if (handlerNum == 0) {
            AppEvents.setRewardListener(null);
        } else {
            AppEvents.setRewardListener(new AppEvents.RewardListener() {
                @Override
                public void onRewarded() {
                    NMGMessage message = new NMGMessage(handlerNum);

                    // The reward message carries only the handler index and no payload.
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }
}
