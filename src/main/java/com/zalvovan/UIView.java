/*
 * Shows a UI view at an integer location and reports its lifecycle through UIViewListener. Without
 * a session activity it fails at once on the caller's thread. Otherwise it passes the request to
 * UIViewManager with a MainThreadUIViewListener wrapper, so callbacks arrive on the main thread.
 */
package com.zalvovan;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.UIViewManager;

public class UIView {

    static final String TAG = UIView.class.getName();

    public static void show(int location, UIViewListener listener) {
        String _calledParams =
                "Parameters" +
                        "\nlocation : " + location +
                        "\nlistener : " + listener;
        Log.APICalled("void UiView.show()", _calledParams);
        Log.d(TAG, _calledParams);

        if (ActivityManager.getInstance().getActivity() == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
            Log.d(TAG, "UiView.show_callback onFailed");
            Log.APICallback("void UiView.show()", "Activity is null\nonFailed");
            if (listener != null) {
                listener.onFailed();
            }
        } else {
            // The wrapper is built either way but handed on only when a listener exists, so a null
            // listener means no callbacks and no callback logs.
            UIViewListener _uiViewListener = new MainThreadUIViewListener(listener);
            if (listener == null) {
                UIViewManager.getInstance().show(location, null);
            } else {
                UIViewManager.getInstance().show(location, _uiViewListener);
            }
        }
    }

    public interface UIViewListener {

        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();

    }
}
