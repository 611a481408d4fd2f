/*
 * Sits between TwitterImpl and the caller's profile listener. It logs each result on whatever
 * thread the result arrives on, then, if the caller gave a listener, posts a
 * ProfileReceivedRunnable to the activity's UI thread.
 */
package com.zalvovan;

import android.app.Activity;

final class UiThreadProfileListener implements Twitter.RequestMyProfileListener {
    final Twitter.RequestMyProfileListener listener;
    /**
     * Activity captured when the request is made; its runOnUiThread runs the runnable inline when
     * already on the UI thread.
     */
    final Activity activity;

    UiThreadProfileListener(Twitter.RequestMyProfileListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onReceived(Result result, Twitter.TwitterProfile profile) {
        String _preprocess =
                result + "\n" +
                        "profile: " + profile;
        Log.d(Twitter.TAG, "requestMyProfile_callback " + _preprocess);
        Log.APICallback("void Twitter.requestMyProfile()", _preprocess);

        if (this.listener != null) {
            this.activity.runOnUiThread(new ProfileReceivedRunnable(this, result, profile));
        }
    }
}
