/*
 * Static helpers that fetch the device time zone string and the Android ID through Utils, logging
 * each call and its return. getNMDeviceKey needs the application context from ActivityManager;
 * when there is none it logs the problem and returns null.
 */
package com.zalvovan;

import android.content.Context;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

public class Util {
    /**
     * Assigned in the static block at the end of the class, to the class's full name.
     */
    private static final String TAG;

    public static String getTimeZone() {
        Log.APICalled("String Util.getTimeZone()", null);
        String timeZoneOnLog = Utils.getTimeZoneOnLog();
        String _return = "timeZone : " + timeZoneOnLog;
        Log.d(TAG, _return);
        Log.APIReturn("String Util.getTimeZone()", _return);
        return timeZoneOnLog;
    }

    public static String getNMDeviceKey() {
        String nmDeviceKey = null;
        Log.APICalled("String Util.getNMDeviceKey()", null);
        Context context = ActivityManager.getInstance().getApplicationContext();
        // No context means no key can be read, so the method falls through and returns the initial
        // null.
        if (context == null) {
            Log.e(TAG, "context is null");
            Log.w(TAG, "Maybe Session.createSession(Activity activity) not called");
            Log.APIReturn("String Util.getNMDeviceKey()", null);
        } else {
            nmDeviceKey = Utils.getAndroidID(context);
            String _return = "NMDeviceKey : " + nmDeviceKey;
            Log.d(TAG, _return);
            Log.APIReturn("String Util.getNMDeviceKey()", _return);
        }

        return nmDeviceKey;
    }

    static {
        TAG = Util.class.getName();
    }
}
