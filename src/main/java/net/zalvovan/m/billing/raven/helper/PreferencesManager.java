/*
 * Reads and writes single string values. getPreferences picks either the named private file or the
 * default file, so update and read must get the same file name to reach the same value.
 */
package net.zalvovan.m.billing.raven.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Strings kept in a preferences file; a null file name means the app's default preferences.
 */
public class PreferencesManager {

    private static SharedPreferences getPreferences(Context context, String file) {
        return null == file ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void update(Context context, String file, String key, String value) {
        // commit writes synchronously, so a read right after update sees the new value. read gives
        // null for a key never written.
        getPreferences(context, file).edit().putString(key, value).commit();
    }

    public static String read(Context context, String file, String key) {
        return getPreferences(context, file).getString(key, null);
    }
}
