/*
 * Stand-in for KT Olleh Market's in-app billing activity (com.kt.olleh.inapp.KTInAppActivity in
 * KT's SDK). The market is not part of this project and nothing is ever paid: a purchase answers
 * OnError, on the main looper as the market does.
 */
package com.kt.olleh.inapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KTInAppActivity extends Activity {
    private OnInAppListener listener;

    public void init(OnInAppListener listener) {
        this.listener = listener;
    }

    public void purchase(final String appId, final String itemId) {
        new Handler(Looper.getMainLooper()).post(() -> listener.OnError("cancel", itemId + " of " + appId + " was not paid"));
    }
}
