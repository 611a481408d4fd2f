/*
 * Stores and reads the virtual ad version string in its own private preference file. The file is
 * opened once, on the first call that passes a context, and is reused for later calls.
 */
package com.zalvovan.uiview.virtualad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class VirtualAdDataManager {
    static final String TAG = "VirtualAdDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.VirtualAD";

    /**
     * Separate from the promotion preference file. It is set once from the first context and then
     * shared.
     */
    private static SharedPreferences preferences;

    public static final String KEY_VERSION = "ZalvovanS.VirtualADVersion";

    static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if (context == null) return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(version)) {
            // An empty or null version removes the key, so getVersion falls back to its default.
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        editor.commit();
    }

    public static String getVersion(Context context) {
        if (context == null) return null;

        createPreference(context);

        // Default returned when no version was ever stored or the stored one was removed.
        return preferences.getString(KEY_VERSION, "1.0.0.4000");
    }
}
