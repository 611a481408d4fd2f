/*
 * Wraps a UIView listener so each show callback is logged on the calling thread and then handed to
 * the wrapped listener on the main thread. Each callback builds a Handler on the main Looper and
 * posts the matching runnable. That runnable reads the wrapped listener back from this object's
 * field and skips the call when it is null.
 */
package com.zalvovan;

import android.os.Handler;
import android.os.Looper;

final class MainThreadUIViewListener implements UIView.UIViewListener {
    /**
     * The caller's listener; the posted runnables check it for null before calling it.
     */
    final UIView.UIViewListener listener;

    MainThreadUIViewListener(UIView.UIViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOpened() {
        Log.d(UIView.TAG, "UiView.show_callback onOpened");
        Log.APICallback("void UiView.show()", "onOpened");
        Handler _handler = new Handler(Looper.getMainLooper());
        _handler.post(new UIViewOpenedRunnable(this));
    }

    @Override
    public void onClosed() {
        Log.d(UIView.TAG, "UiView.show_callback onClosed");
        Log.APICallback("void UiView.show()", "onClosed");
        Handler _handler = new Handler(Looper.getMainLooper());
        _handler.post(new UIViewClosedRunnable(this));
    }

    @Override
    public void onFailed() {
        Log.d(UIView.TAG, "UiView.show_callback onFailed");
        Log.APICallback("void UiView.show()", "onFailed");
        Handler _handler = new Handler(Looper.getMainLooper());
        _handler.post(new UIViewFailedRunnable(this));
    }

    @Override
    public void onRewarded() {
        Log.d(UIView.TAG, "UiView.show_callback onRewarded");
        Log.APICallback("void UiView.show()", "onRewarded");
        Handler _handler = new Handler(Looper.getMainLooper());
        _handler.post(new UIViewRewardedRunnable(this));
    }
}
