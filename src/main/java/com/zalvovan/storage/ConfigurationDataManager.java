/*
 * Each getter reads its key from the new file and, only when the key is absent there, calls the
 * matching v3 getter, which deletes the key from the v3 file as it reads it. The getter then
 * passes that result to its own setter so the value lives on in the new file. Both
 * SharedPreferences handles are static, opened from the first Context passed in, and every write
 * goes through commit, so it is on disk before the call returns.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Stores the custom configuration, language and default language in "ZalvovanS.Configuration".
 * Each key missing here is moved once from the v3 "ZalvovanS.Auth" file when first read.
 */
public class ConfigurationDataManager {

	public static final String SETTING_FILENAME = "ZalvovanS.Configuration"; 
	
	final public static String KEY_CUSTOM_CONFIGURATION = "ZalvovanS.Custom.Configuration";
	final public static String KEY_LANGUAGE = "ZalvovanS.Language";
	final public static String KEY_DEFAULT_LANGUAGE = "ZalvovanS.DefaultLanguage";
	
	/**
	 * Shared by every method of this class and null until createPreference runs, which is why each
	 * public method calls createPreference right after its null check on the context.
	 */
	private static SharedPreferences preferences = null;

	//////////////////////// Configuration ////////////////////////
	
	static void createPreference(Context context) {
		// Only the first Context is used to open the file; later calls reuse the cached handle
		// whatever Context they pass.
		if ( preferences == null ) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}
	
	
	/**
	 * @param customConfiguration  null 이면 preference 에서 삭제한다. 
	 */
	public static void setCustomConfiguration(Context context, String customConfiguration) {
		if ( context == null )
			return ;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		if ( TextUtils.isEmpty(customConfiguration) ) {
			editor.remove(KEY_CUSTOM_CONFIGURATION);
		} else {
			editor.putString(KEY_CUSTOM_CONFIGURATION, customConfiguration);
		}	
		
		// commit writes synchronously; its boolean result is not checked here.
		editor.commit();
	}


	public static String getCustomConfiguration(Context context) {
		String customConfiguration = null;
		if ( context == null )
			return customConfiguration;

		createPreference(context);

		customConfiguration = preferences.getString(KEY_CUSTOM_CONFIGURATION, null);
		
		// v3 값이 남아있으면 전달한다.
		if ( customConfiguration == null ) {
			// The setter call is unconditional. A null from v3 turns it into a removal of a key
			// that is already absent, and a non-empty value is copied into the new file. A v3
			// value of "" is returned this once but removed rather than kept, so the next read
			// gives null.
			customConfiguration = getV3CustomConfiguration(context);
			setCustomConfiguration(context, customConfiguration);
		}
		
		return customConfiguration;
	}
	
	/**
	 * @param language  null 이면 preference 에서 삭제한다. 
	 */
	public static void setLanguage(Context context, String language) {
		if ( context == null )
			return ;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		if ( TextUtils.isEmpty(language) ) {
			editor.remove(KEY_LANGUAGE);
		} else {
			editor.putString(KEY_LANGUAGE, language);
		}	
		
		editor.commit();
	}


	public static String getLanguage(Context context) {
		String language = null;
		if ( context == null )
			return language;

		createPreference(context);

		language = preferences.getString(KEY_LANGUAGE, null);
		
		// v3 값이 남아있으면 전달한다.
		if ( language == null ) {
			// Same one-time move as for the custom configuration: a v3 language "ko" is deleted
			// from "ZalvovanS.Auth", written here and returned, and later reads find it in this
			// file.
			language = getV3Language(context);
			setLanguage(context, language);
		}
		
		return language;
	}
	
	/**
	 * @param defaultLanguage  null 이면 preference 에서 삭제한다. 
	 */
	public static void setDefaultLanguage(Context context, String defaultLanguage) {
		if ( context == null )
			return ;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		if ( TextUtils.isEmpty(defaultLanguage) ) {
			editor.remove(KEY_DEFAULT_LANGUAGE);
		} else {
			editor.putString(KEY_DEFAULT_LANGUAGE, defaultLanguage);
		}	
		
		editor.commit();
	}


	public static String getDefaultLanguage(Context context) {
		String defaultLanguage = null;
		if ( context == null )
			return defaultLanguage;

		createPreference(context);

		defaultLanguage = preferences.getString(KEY_DEFAULT_LANGUAGE, null);
		
		// v3 값이 남아있으면 전달한다.
		if ( defaultLanguage == null ) {
			// Same one-time move as getLanguage, keyed by KEY_DEFAULT_LANGUAGE.
			defaultLanguage = getV3DefaultLanguage(context);
			setDefaultLanguage(context, defaultLanguage);
		}
		
		return defaultLanguage;
	}
	
	//////////////////////// v3 ////////////////////////
	
	public static final String V3_SETTING_FILENAME = "ZalvovanS.Auth"; 

	/**
	 * Opens the file name SessionDataManager writes, so removals through this handle delete keys
	 * from that file.
	 */
	private static SharedPreferences v3Preferences = null;
	
	static void createV3Preference(Context context) {
		if ( v3Preferences == null ) {
			v3Preferences = context.getSharedPreferences(V3_SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}
	
	public static String getV3CustomConfiguration(Context context) {
		String customConfiguration = null;
		if ( context == null )
			return customConfiguration;
		
		createV3Preference(context);
		
		customConfiguration = v3Preferences.getString(KEY_CUSTOM_CONFIGURATION, null);
		
		// The key is removed only when it was present, so after this read the caller's copy is the
		// only one left.
		if ( customConfiguration != null) 
			v3Preferences.edit().remove(KEY_CUSTOM_CONFIGURATION).commit();
		
		return customConfiguration;
	}
	
	public static String getV3Language(Context context) {
		String language = null;
		if ( context == null )
			return language;
		
		createV3Preference(context);
		
		language = v3Preferences.getString(KEY_LANGUAGE, null);
		
		if ( language != null) 
			v3Preferences.edit().remove(KEY_LANGUAGE).commit();
		
		return language;
	}
	
	public static String getV3DefaultLanguage(Context context) {
		String defaultLanguage = null;
		if ( context == null )
			return defaultLanguage;
		
		createV3Preference(context);
		
		defaultLanguage = v3Preferences.getString(KEY_DEFAULT_LANGUAGE, null);
		
		if ( defaultLanguage != null) 
			v3Preferences.edit().remove(KEY_DEFAULT_LANGUAGE).commit();
		
		return defaultLanguage;
	}
	
	
}
