/*
 * Stores one version string in a private SharedPreferences file. The file is opened lazily on
 * first use and cached in a static field that both accessors share, so later calls reuse it
 * whatever Context they pass.
 */
package com.zalvovan.uiview.cafe;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CafeDataManager {
	private static SharedPreferences preferences = null;
	public static final String SETTING_FILENAME = "ZalvovanS.Cafe";
	public static final String KEY_VERSION = "ZalvovanS.CafeVersion";
	static final String TAG = "CafeDataManager";

	/**
	 * Only the first non-null call opens the file; later calls keep the cached instance even if
	 * given another Context.
	 */
	static void createPreference(Context context) {
		if (CafeDataManager.preferences == null)
			CafeDataManager.preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
	}

	public static void setVersion(Context context, String version) {
		if (context == null)
			return;

		CafeDataManager.createPreference(context);

		SharedPreferences.Editor editor = preferences.edit();

		// An empty or null version removes the key, so a later getVersion falls back to the
		// default instead of returning an empty string.
		if (TextUtils.isEmpty(version)) {
			editor.remove(KEY_VERSION);
		} else {
			editor.putString(KEY_VERSION, version);
		}

		editor.commit();
	}

	public static String getVersion(Context context) {
		if (context == null)
			return null;

		CafeDataManager.createPreference(context);
		// With no stored value, for example after setVersion(context, ""), this returns "1.0.0".
		return preferences.getString(KEY_VERSION, "1.0.0");
	}
}
