package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Log;

/**
 * Keeps the channel ID and channel token per pid in "ZalvovanS.Channel". A key missing here is
 * moved once from the v3 file, which is the same "ZalvovanS.Auth" file SessionDataManager writes.
 */
public class ChannelDataManager {

	public static final String SETTING_FILENAME = "ZalvovanS.Channel"; 
	
	final public static String KEY_CHANNEL_ID = "ZalvovanS.ChannelID";
	final public static String KEY_CHANNEL_TOKEN = "ZalvovanS.ChannelToken";
	
	/**
	 * Filled from the first Context passed in and then reused for the whole process.
	 */
	private static SharedPreferences preferences = null;

	
	private final static String TAG = ChannelDataManager.class.getCanonicalName();
	
	//////////////////////// connected channel ////////////////////////
	
	static void createPreference(Context context) {
		if ( preferences == null ) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}
	
	
	/**
	 * @param channelID null 이면 preference 에서 삭제한다. 
	 */
	public static void setConnectedChannelID(Context context, String pid, String channelID) {
		if ( context == null || pid == null )
			return ;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		// The pid is appended with no separator, e.g. pid "123" gives "ZalvovanS.ChannelID123".
		String key = KEY_CHANNEL_ID + pid;
		// Null and "" both delete, so an empty ID is never stored.
		if ( TextUtils.isEmpty(channelID) ) {
			editor.remove(key);
		} else {
			editor.putString(key, channelID);
		}	
		
		editor.commit();
	}


	public static String getConnectedChannelID(Context context, String pid) {
		String channelID = null;
		if ( context == null || pid == null )
			return channelID;

		createPreference(context);

		String key = KEY_CHANNEL_ID + pid;
		channelID = preferences.getString(key, null);
		
		Log.d(TAG, "v4 "+pid+", channelID : "+channelID);

		// v3 값이 남아있으면 전달한다.
		if ( channelID == null ) {
			// The v3 getter deletes its copy while reading, so this set is what keeps the value.
			// Only a value v3 held is written back: a removal here could drop an ID that a connect
			// stored meanwhile. A v3 value of "" is returned once but not kept.
			channelID = getV3ChannelID(context, pid);
			if ( !TextUtils.isEmpty(channelID) )
				setConnectedChannelID(context, pid, channelID);
		}
		
		
		return channelID;
	}


	

	/**
	 * @param channelToken  null 이면 preference 에서 삭제한다. 
	 */
	public static void setChannelToken(Context context, String pid, String channelToken) {
		if ( context == null || pid == null ) 
			return ;
		
		createPreference(context);

		SharedPreferences.Editor editor = preferences.edit();
		
		String key = KEY_CHANNEL_TOKEN + pid;		
		if ( TextUtils.isEmpty(channelToken) ) {
			editor.remove(key);
		} else {
			editor.putString(key, channelToken);
		}
		
		editor.commit();
		
	}

	public static String getChannelToken(Context context, String pid) {
		String channelToken = null;
		if ( context == null || pid == null )
			return channelToken;
		
		createPreference(context);

		String key = KEY_CHANNEL_TOKEN + pid;		
		channelToken = preferences.getString(key, null);

		// v3 값이 남아있으면 전달한다.
		if ( channelToken == null ) {
			// Same one-time move as for the channel ID.
			channelToken = getV3ChannelToken(context, pid);
			if ( !TextUtils.isEmpty(channelToken) )
				setChannelToken(context, pid, channelToken);
		}
		
		return channelToken;
	}
	
	
	
	//////////////////////// v3 ////////////////////////
	
	public static final String V3_SETTING_FILENAME = "ZalvovanS.Auth"; 

	private static SharedPreferences v3Preferences = null;
	
	static void createV3Preference(Context context) {
		if ( v3Preferences == null ) {
			v3Preferences = context.getSharedPreferences(V3_SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}

	public static String getV3ChannelID(Context context, String pid) {
		String channelID = null;
		if ( context == null )
			return channelID;

		createV3Preference(context);

		String key = KEY_CHANNEL_ID + pid;
		channelID = v3Preferences.getString(key, null);
		
		if ( channelID != null ) {
			Log.d(TAG, "v3 "+pid+", channelID : "+channelID);
			// Deleted on read, so a second call for the same pid returns null.
			v3Preferences.edit().remove(key).commit();
		}
		
		
		return channelID;
	}
	
	public static String getV3ChannelToken(Context context, String pid) {
		String channelToken = null;
		if ( context == null )
			return channelToken;
		
		createV3Preference(context);
		
		String key = KEY_CHANNEL_TOKEN + pid;		
		channelToken = v3Preferences.getString(key, null);
		
		if ( channelToken != null) 
			v3Preferences.edit().remove(key).commit();
		
		return channelToken;
	}
	
	
}
