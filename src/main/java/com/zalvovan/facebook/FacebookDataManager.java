/*
 * Stores a version string in its own private SharedPreferences file, which is opened on first use
 * and cached statically. With a null context, setVersion does nothing and getVersion returns null.
 */
package com.zalvovan.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class FacebookDataManager {

	public static final String SETTING_FILENAME = "ZalvovanS.Facebook";
	
	public static final String KEY_VERSION = "ZalvovanS.FacebookVersion";
	
	private static SharedPreferences preferences = null;
	
	public static void createPreference(Context context) {
		// The first non-null context opens the file, and later calls reuse it.
		if (preferences == null) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}


	public static void setVersion(Context context, String version) {
		if(context != null) {
			createPreference(context);
			
			SharedPreferences.Editor editor = preferences.edit();
			// A null or empty version removes the key, so getVersion falls back to "1.0.0".
			if(TextUtils.isEmpty(version)) {
				editor.remove(KEY_VERSION);
			} else {
				editor.putString(KEY_VERSION, version);
			}
			editor.commit();
		}
	}

	public static String getVersion(Context context) {
		String version = null;
		if (context != null) {
			createPreference(context);			
			version = preferences.getString(KEY_VERSION, "1.0.0");
		}
		return version;
	}
}
