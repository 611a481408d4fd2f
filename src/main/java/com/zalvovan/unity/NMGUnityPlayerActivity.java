/*
 * Unity activity subclass that forwards its lifecycle, intent, configuration, permission and
 * activity-result callbacks to the Session singleton, each before the matching superclass call.
 * Every forward is skipped when Session.getInstance() returns null, so the activity still runs
 * normally when no session exists. onCreate only logs a version string and clears the window
 * background.
 */
package com.zalvovan.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.zalvovan.Session;
import com.unity3d.player.UnityPlayerActivity;

public class NMGUnityPlayerActivity extends UnityPlayerActivity {

    /**
     * Only logged in onCreate; it has no effect on behaviour.
     */
    private static final String NMUnityPlayerActivity_VERSION = "1.0.0";

    private static final String TAG = NMGUnityPlayerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "NMUnityPlayerActivity Version : " + NMUnityPlayerActivity_VERSION);

        // background image
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");

        // Each override follows this pattern: Session sees the event first, then Unity's base
        // activity handles it.
        Session session = Session.getInstance();
        if (session != null) {
            session.onNewIntent(intent);
        }

        // The Session handles the new intent before the superclass, which in Android's Activity
        // does not replace the intent that getIntent returns.
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");

        Session session = Session.getInstance();
        if (session != null) {
            session.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");

        Session session = Session.getInstance();
        if (session != null) {
            session.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");

        Session session = Session.getInstance();
        if (session != null) {
            session.onStop();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");

        Session session = Session.getInstance();
        if (session != null) {
            session.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");

        Session session = Session.getInstance();
        if (session != null) {
            session.onConfigurationChanged(newConfig);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Session session = Session.getInstance();
        if (session != null) {
            session.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Permission results reach Session before the superclass, so Session handling happens
        // regardless of what Unity does with them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");

        Session session = Session.getInstance();
        if (session != null) {
            // Results from activities started by the SDK are delivered here, because Session
            // receives no activity callbacks other than those forwarded by this class.
            session.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
