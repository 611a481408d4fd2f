/*
 * Persists one version string in a private SharedPreferences file; storing null or empty removes
 * the key, so getVersion then falls back to the default "1.0.0.4000". A null context makes
 * setVersion do nothing and getVersion return null.
 */
package com.zalvovan.uiview.tos;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TosDataManager {

	public static final String SETTING_FILENAME = "ZalvovanS.Tos";
	public static final String KEY_VERSION = "ZalvovanS.TosVersion";
	static final String TAG = "TosDataManager";
	
	/**
	 * Cached from the first context passed to createPreference and reused by both accessors.
	 */
	private static SharedPreferences preferences;
	
	static void createPreference(Context context) {
		if ( null == preferences )
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
	}
	
	public static void setVersion(Context context, String version) {
		
		if ( null == context )
			return;
		TosDataManager.createPreference(context);
		
		
		SharedPreferences.Editor editor = preferences.edit();
		if ( TextUtils.isEmpty(version) ) {
			editor.remove(KEY_VERSION);
		} else {
			editor.putString(KEY_VERSION, version);
		}
		editor.commit();
	}
	
	public static String getVersion(Context context) {
		if ( null == context )
			return null;

		TosDataManager.createPreference(context);
		String storedVersion = preferences.getString(KEY_VERSION, "1.0.0.4000"); 
		return storedVersion;
	}
}
