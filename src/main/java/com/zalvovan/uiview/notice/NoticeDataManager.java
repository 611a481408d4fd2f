/*
 * Static methods share one private preferences file holding a version string and one skip count
 * per version. The preferences object is created lazily from the first non-null context and cached
 * for all later calls. Each public method returns early on a null context: the setters do nothing,
 * getVersion gives null and getSkipCount gives 0. Both setters write with commit, so the data is
 * saved synchronously on the calling thread.
 */
package com.zalvovan.uiview.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Stores the notice version and per-version skip counts in SharedPreferences.
 */

public class NoticeDataManager {
    static final String TAG = "NoticeDataManager";

    /**
     * Cached for the life of the process; once it is set, the contexts passed to later calls are
     * not used to open the file.
     */
    private static SharedPreferences preferences = null;

    public static final String SETTING_FILENAME = "ZalvovanS.Notice";
    public static final String KEY_VERSION = "ZalvovanS.NoticeVersion";
    public static final String KEY_SKIP_COUNT = "ZalvovanS.NoticeSkipCount";

    static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if (context == null) return;
        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();

        // An empty or null version removes the key, so getVersion falls back to its default.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }

        editor.commit();
    }

    public static String getVersion(Context context) {
        if (context == null) return null;
        createPreference(context);
        // Returned when no version is stored, including after setVersion with an empty value.
        String defaultVersion = "1.0.0.4000";
        String version = preferences.getString(KEY_VERSION, defaultVersion);

        return version;
    }

    /**
     * Each call commits at once; for an empty or null versionString the skipCount argument is
     * ignored.
     */
    public static void setSkipCount(Context context, String versionString, long skipCount) {
        if (context == null) return;
        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();

        if (TextUtils.isEmpty(versionString)) {
            // Each version gets its own key, for example "1.2" maps to
            // "ZalvovanS.NoticeSkipCount_1.2". An empty version removes
            // "ZalvovanS.NoticeSkipCount_", and null removes "..._null".
            editor.remove(KEY_SKIP_COUNT + "_" + versionString);
        } else {
            editor.putLong(KEY_SKIP_COUNT + "_" + versionString, skipCount);
        }

        editor.commit();
    }

    public static long getSkipCount(Context context, String versionString) {
        if (context == null) return 0;
        createPreference(context);
        // Reads the same per-version key that setSkipCount writes; an absent or removed key yields
        // 0.
        long skipCount = preferences.getLong(KEY_SKIP_COUNT  + "_" + versionString, 0);
        return skipCount;
    }
}
