/*
 * Stores one version string in a private SharedPreferences file, opened lazily and cached in a
 * static field that both accessors share. A null context makes either call do nothing, and
 * getVersion returns null.
 */
package com.zalvovan.uiview.customersupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CustomerSupportDataManager {
    static final String TAG = "CustomerSupportDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.CustomerSupport";
    public static final String KEY_VERSION = "ZalvovanS.CustomerSupportVersion";

    private static SharedPreferences preferences;

    /**
     * Only the first call opens the file; every later call reuses the cached instance, whatever
     * context it is given.
     */
    static void createPreference(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }


    public static void setVersion(Context context, String ip) {
        if (context == null)
            return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // An empty or null value deletes the key, so getVersion then falls back to its default.
        if (TextUtils.isEmpty(ip))
            editor.remove(KEY_VERSION);
        else
            editor.putString(KEY_VERSION, ip);
        editor.commit();
    }

    public static String getVersion(Context context) {
        if (context == null)
            return null;

        createPreference(context);

        // Returns the built-in default until setVersion has stored a non-empty value.
        return preferences.getString(KEY_VERSION, "1.0.0.4000");
    }
}
