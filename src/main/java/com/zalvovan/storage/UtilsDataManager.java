/*
 * Both values sit behind one static handle. Setters commit synchronously, and setAdvertisingId
 * removes the key when given an empty or null ID instead of storing it.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Stores the advertising ID and the limit-ad-tracking flag in "ZalvovanS.Utils", with the handle
 * cached from the first Context passed in.
 */
public class UtilsDataManager {
	public static final String SETTING_FILENAME = "ZalvovanS.Utils"; 
	
	final public static String KEY_ADVERTISING_ID = "ZalvovanS.AdvertisingId";
	final public static String KEY_IS_LIMIT_ADTRAKING_ENABLED = "ZalvovanS.isLimitAdTrackingEnabled";
	
	private static SharedPreferences preferences = null;
	
	/**
	 * Once the handle exists, later Contexts are ignored.
	 */
	static void createPreference(Context context) {
		if ( preferences == null ) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
		
	}
	
	public static void setAdvertisingId(Context context, String value) {
		if ( context == null ) 
			return ;
			
		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		if ( TextUtils.isEmpty(value) )
			editor.remove(KEY_ADVERTISING_ID);
		else
			editor.putString(KEY_ADVERTISING_ID, value);
        editor.commit();	
	}
	
	
	public static String getAdvertisingId(Context context) {
		String value = null;
		if ( context == null ) 
			return value;
			
		createPreference(context);
		// Returns null both when no ID was ever stored and when the Context is null.
		if ( preferences.contains(KEY_ADVERTISING_ID) ) {
			value = preferences.getString(KEY_ADVERTISING_ID, null);
		}
		
		return value;
	}
	
	public static void setIsLimitAdTrackingEnabled(Context context, boolean value) {
		if ( context == null ) 
			return ;
			
		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_IS_LIMIT_ADTRAKING_ENABLED, value);
        editor.commit();	
	}
	
	
	public static boolean getIsLimitAdTrackingEnabled(Context context) {
		// false is returned both for a null Context and when the flag was never written, so
		// callers see those cases the same as a stored false.
		boolean value = false;
		if ( context == null ) 
			return value;
			
		createPreference(context);
		value = preferences.getBoolean(KEY_IS_LIMIT_ADTRAKING_ENABLED, false);
		return value;
	}
}
