/*
 * Stores a coupon version string in a private SharedPreferences file, which both accessors open
 * lazily into one shared static field. Writing a null or empty version removes the key, and
 * reading an unset key returns a fixed default. A null Context makes the setter do nothing and the
 * getter return null.
 */
package com.zalvovan.uiview.coupon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CouponDataManager {
	/**
	 * SharedPreferences
	 */
	public final static String SETTING_FILENAME = "ZalvovanS.Coupon";
	public final static String KEY_VERSION = "ZalvovanS.CouponVersion";
	
	private static SharedPreferences preferences;
	
	static final String TAG = "CouponDataManager";
	
	// 생성
	static void createPreference(Context context) {
		// Opens the file only once; later calls reuse the first result, whatever Context they are
		// given.
		if (preferences == null) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}
	
	// VERSION
	public static void setVersion(Context context, String version) {
		if (context == null) {
			return;
		}
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		if (TextUtils.isEmpty(version)) {
			editor.remove(KEY_VERSION);	
		}
		else {
			editor.putString(KEY_VERSION, version);
		}
		// commit() writes to storage synchronously on the calling thread before returning.
		editor.commit();
	}
	
	public static String getVersion(Context context) {
		if (context == null) {
			return null;
		}
		
		createPreference(context);
		
		String version = preferences.getString(KEY_VERSION, "1.0.0.4000");
		
		return version;
	}
	
}
