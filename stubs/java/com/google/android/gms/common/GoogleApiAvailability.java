/*
 * Stand-in for Google Play services' GoogleApiAvailability: this device always has Play services.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Always answers 0, success, on any device; the real call checks whether Play services are
     * installed and usable.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    public String getErrorString(int errorCode) {
        return 0 == errorCode ? "SUCCESS" : "ERROR " + errorCode;
    }

    public void showErrorNotification(Context context, int errorCode) {
    }
}
