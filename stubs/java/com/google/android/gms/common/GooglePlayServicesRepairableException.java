/*
 * Stand-in for Google Play services' exception: Play services need an update or repair.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode) {
        super("Google Play services need repair: " + errorCode);
    }
}
