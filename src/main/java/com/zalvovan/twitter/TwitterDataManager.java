/*
 * Persists a single version string in a private SharedPreferences file, which is opened lazily and
 * cached in one static field that both accessors share.
 */
package com.zalvovan.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TwitterDataManager {
	final static public String KEY_VERSION = "ZalvovanS.TwitterVersion";
	final static public String SETTING_FILENAME = "ZalvovanS.Twitter";

	final static String TAG = TwitterDataManager.class.getSimpleName();

	// /////////////////////SETTING///////////////////////
	private static SharedPreferences preferences = null;

	/**
	 * Only the first non-null context opens the file; later calls reuse the cached instance,
	 * whatever context they pass.
	 */
	static void createPreference(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}

	public static void setVersion(Context context, String version) {
		if (null != context) {
			createPreference(context);

			SharedPreferences.Editor editor = preferences.edit();

			// A null or empty version removes the key, so getVersion falls back to its default
			// afterwards.
			if (TextUtils.isEmpty(version)) {
				editor.remove(KEY_VERSION);
			} else {
				editor.putString(KEY_VERSION, version);
			}

			// commit writes synchronously, so a getVersion call made straight after sees the new
			// value.
			editor.commit();
		}
	}

	public static String getVersion(Context context) {
		String result = null;

		if (null != context) {
			createPreference(context);
			// Returns "1.0.0" when nothing is stored; a null context skips the read and yields
			// null.
			result = preferences.getString(KEY_VERSION, "1.0.0");
		}

		return result;
	}
}
