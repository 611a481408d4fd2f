/*
 * Stand-in for LG U+ App Market's device helper (com.cynetix.lguiab.util.DeviceUtil).
 */
package com.cynetix.lguiab.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtil {
    /** The phone number of the SIM, or "" when it is unknown or not readable. */
    public static String getMDN(Context context) {
        try {
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return null == number ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }
}
