/*
 * Callback contract with one method per forwarded lifecycle event, each taking the activity's own
 * arguments.
 */
package com.zalvovan.core;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle events that ActivityManager hands on to plug-ins.
 */
public interface ApplicationCallback {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    /**
     * permissions and grantResults are parallel arrays, as in Android's permission callback.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
