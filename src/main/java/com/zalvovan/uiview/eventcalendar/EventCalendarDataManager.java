/*
 * Stores an event calendar version string in a private SharedPreferences file that is opened
 * lazily once and shared statically by both methods. setVersion removes the key for an empty or
 * null value, and getVersion falls back to a fixed default when nothing is stored.
 */
package com.zalvovan.uiview.eventcalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class EventCalendarDataManager {

    static final String TAG = "EventCalendarDataManager";

    public static final String KEY_VERSION = "ZalvovanS.EventCalendarVersion";
    public static final String SETTING_FILENAME = "ZalvovanS.EventCalendar";

    private static SharedPreferences preferences = null;

    /**
     * Opens the file only on first use; later contexts are ignored because the static reference is
     * kept.
     */
    static void createPreference(Context context) {

        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    static public void setVersion(final Context context, final String version) {

        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor prefsEditor = preferences.edit();

        if (TextUtils.isEmpty(version)) {
            prefsEditor.remove(KEY_VERSION);
        } else {
            prefsEditor.putString(KEY_VERSION, version);
        }

        // commit writes synchronously, so a getVersion right after sees the new value.
        prefsEditor.commit();
    }

    static public String getVersion(final Context context) {
        if (context == null) {
            // A null context gives null, not the default version.
            return null;
        }

        createPreference(context);

        String version = preferences.getString(KEY_VERSION, null);

        // Default version : 1.0.0.4000
        if (version == null) {
            version = "1.0.0.4000";
        }

        return version;
    }
}
