/*
 * Bridges two Unity calls to the common web view: one reports the view's location constant and the
 * other opens a URL on the Android UI thread. When a nonzero handler number is given, each
 * listener event becomes an NMGMessage tagged with that number and carrying a uiviewState code.
 * The message is passed to NMGUnityPlayer.sendMessage so the Unity side can route it to the
 * matching callback.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.uiview.CommonWebView;

public class NMGCommonWebViewUnity {

    public static final String    VERSION                   = "1.0.0.4000";

    private static final String TAG = NMGCommonWebViewUnity.class.getSimpleName();

    ////////////////////////////////////////////////////////////////////////////
    //
    // Properties
    //
    ////////////////////////////////////////////////////////////////////////////

    /// <summary>
    /// Get a commonWebView location.
    /// </summary>
    /// <returns>CommonWebView location.</returns>
    public static int nmg_commonWebView_getLocation() {
        // Returns the CommonWebView constant as is, so Unity receives the raw int with no mapping.
        return CommonWebView.COMMON_WEBVIEW;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Events
    //
    ////////////////////////////////////////////////////////////////////////////

    /// <summary>
    /// Show commonWebView ui related to url.
    /// </summary>
    /// <param name="url">commonWebView url.</param>
    /// <param name="handlerNum">Callback handler index. 0 for no callback.</param>
    public static void nmg_commonWebView_show(final String url, final int handlerNum) {
        Log.i(TAG, "nmg_commonWebView_show (url:" + url + ")");

        // Zero means the caller registered no callback, so the view is shown with a null listener
        // and no message is ever sent back.
        if (handlerNum == 0) {
            // The show call is posted to the UI thread of the current Unity activity; when the
            // caller is on another thread it runs later, so this method can return before the view
            // opens.
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebView.show(url, null);
                }
            });
        } else {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // uiviewState: 0 opened, 1 closed, 2 failed, 3 rewarded
                    CommonWebView.show(url, new UIViewListener() {
                        @Override
                        public void onOpened() {
                            // Each event builds a fresh message bound to the same handlerNum
                            // captured at call time, so all four events reach one Unity callback,
                            // which tells them apart by uiviewState.
                            NMGMessage message = new NMGMessage(handlerNum);

                            message.put("uiviewState", 0);

                            NMGUnityPlayer.sendMessage(message);
                        }

                        @Override
                        public void onClosed() {
                            NMGMessage message = new NMGMessage(handlerNum);

                            message.put("uiviewState", 1);

                            NMGUnityPlayer.sendMessage(message);
                        }

                        @Override
                        public void onFailed() {
                            NMGMessage message = new NMGMessage(handlerNum);

                            message.put("uiviewState", 2);

                            NMGUnityPlayer.sendMessage(message);
                        }

                        @Override
                        public void onRewarded() {
                            NMGMessage message = new NMGMessage(handlerNum);

                            message.put("uiviewState", 3);

                            NMGUnityPlayer.sendMessage(message);
                        }
                    });
                }
            });
        }
    }
}
