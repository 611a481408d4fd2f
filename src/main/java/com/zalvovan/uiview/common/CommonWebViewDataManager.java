/*
 * Stores one version string in a private SharedPreferences file. The file is opened lazily and
 * shared by all callers through a static field. setVersion writes or removes the value, and
 * getVersion reads it with 1.0.0 as the default.
 */
package com.zalvovan.uiview.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CommonWebViewDataManager {
    static final String TAG = "CommonWebViewDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.CommonWebView";
    public static final String KEY_VERSION = "ZalvovanS.CommonWebViewVersion";

    /**
     * Opened on first use with whichever context arrives; every later call reuses it.
     */
    private static SharedPreferences preferences = null;

    static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if (context == null) {
            return;
        }

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();

        // A null or empty version removes the key, so getVersion then returns the 1.0.0 default.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }

        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    public static String getVersion(Context context) {
        // A null context yields null, not the default version.
        if (context == null) {
            return null;
        }

        createPreference(context);

        final String DEFAULT_VERSION = "1.0.0";
        String version = preferences.getString(KEY_VERSION, DEFAULT_VERSION);

        return version;
    }
}
