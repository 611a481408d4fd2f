/*
 * Opens a UIView at an integer location from Unity on the activity's UI thread and, when a handler
 * number is given, reports each view event back to Unity as a numeric uiviewState.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.UIView;

public class NMGUIViewUnity {

    private static final String TAG = NMGUIViewUnity.class.getSimpleName();

    /**
     * With handler zero the view is shown without a listener, so no events reach Unity; otherwise
     * each event sends its own message with the same handler number.
     */
    public static void nmg_uiview_show(final int location, final int handlerNum) {
        Log.i(TAG, "nmg_uiview_show (location: " + location + ")");

        if (handlerNum == 0) {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIView.show(location, null);
                }
            });
        } else {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIView.show(location, new UIView.UIViewListener() {
                        @Override
                        public void onOpened() {
                            // States are coded as 0 opened, 1 closed, 2 failed, 3 rewarded, and
                            // Unity must decode them with the same numbers.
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
