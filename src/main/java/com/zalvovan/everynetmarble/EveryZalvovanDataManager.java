/*
 * Persists a sign-in token and a version string in a private SharedPreferences file, which is
 * opened once and cached in a static field. Each setter does nothing when given a null context,
 * and each getter then returns null.
 */
package com.zalvovan.everynetmarble;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class EveryZalvovanDataManager {

	public static final String SETTING_FILENAME = "ZalvovanS.Auth";
    
	// token for application sign in
	public static final String KEY_EMA_PERSISTENT_TOKEN = "ZalvovanS.EveryZalvovan.persistentToken";
	public static final String KEY_VERSION = "ZalvovanS.EveryZalvovanVersion";
	private static SharedPreferences preferences = null;
	
	public static void createPreference(Context context) { 
		// Only the first call opens the file; later contexts reuse the cached preferences.
		if (preferences == null) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}
	
	public static void setPersistentToken(Context context, String token) {
		if(context != null) {
			createPreference(context);
			
			SharedPreferences.Editor editor = preferences.edit();
			// A null or empty token removes the key instead of storing an empty string, so
			// getPersistentToken then returns null.
			if(TextUtils.isEmpty(token)) {
				editor.remove(KEY_EMA_PERSISTENT_TOKEN);	
			} else {
				editor.putString(KEY_EMA_PERSISTENT_TOKEN, token);
			}
			// commit writes synchronously before returning.
			editor.commit();
		}		
	}
	
	public static String getPersistentToken(Context context) {
		String persistentToken = null;
		if(context != null) {
			createPreference(context);
			persistentToken = preferences.getString(KEY_EMA_PERSISTENT_TOKEN, null);
		}
		
		return persistentToken;
	}
	
	public static void setVersion(Context context, String version) {
		if(context != null) {
			createPreference(context);
			
			SharedPreferences.Editor editor = preferences.edit();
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
		if(context != null) {
			createPreference(context);
			// If no version was stored, or it was removed, "1.0.0" is returned.
			version = preferences.getString(KEY_VERSION, "1.0.0");
		}
		
		return version;
	}
	
}
