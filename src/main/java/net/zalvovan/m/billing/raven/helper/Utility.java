/*
 * Static helpers for the billing code that share no state and need no call order: an empty-text
 * test, a manifest meta-data lookup, a check of IAP's zone, a window background setter and the
 * stored advertising ID.
 */
package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

import net.zalvovan.m.billing.raven.refer.IAP;

public class Utility {

    public static boolean isEmpty(String value) {
        return null == value || 0 == value.length();
    }

    /**
     * Gives null when the package lookup fails, when the manifest has no meta-data, or when the
     * key is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai.metaData) {
                return ai.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The zone set through IAP.setZone. */
    public static boolean isDevZone() {
        // The literal comes first, so a null zone gives false, and "DEV" counts too.
        return "dev".equalsIgnoreCase(IAP.getZone());
    }

    public static void setActivityBackgroundColor(Activity activity, int color) {
        activity.getWindow().getDecorView().setBackgroundColor(color);
    }

    /** The advertising ID the SDK stored, or null before it has one. */
    public static String getADID() {
        return Utils.getAdvertisingId(ActivityManager.getInstance().getApplicationContext(), null);
    }
}
