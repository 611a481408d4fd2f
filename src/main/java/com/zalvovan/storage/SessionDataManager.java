/*
 * Stores session values in "ZalvovanS.Auth" through one static SharedPreferences handle opened
 * from the first Context. The getters that take only a Context return null when it is null, except
 * getSendLaunch, which returns true. Some setters treat an empty value as a removal, while others
 * ignore it and keep the stored value. Constants are kept as one JSON string per country, language
 * and app version. They are read back as a key-value map and checked with a SHA-256 checksum
 * computed from the stored string. Every write calls commit.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session values kept in "ZalvovanS.Auth". ChannelDataManager and ConfigurationDataManager read
 * this same file as their v3 source and delete the keys they move out of it. Terms-of-service
 * flags go to the default shared preferences instead.
 */
public class SessionDataManager {

	public static final String SETTING_FILENAME = "ZalvovanS.Auth";
	
	final public static String KEY_PLAYER_ID = "ZalvovanS.PlayerID";
	final public static String KEY_DEVICEKEY = "ZalvovanS.DeviceKey";
	final public static String KEY_TRACKING_ID = "ZalvovanS.TrackingID";
	final public static String KEY_COUNTRYCODE = "ZalvovanS.CountryCode";
	final public static String KEY_CITY = "ZalvovanS.City";
	final public static String KEY_JOINED_COUNTRYCODE = "ZalvovanS.JoinedCountryCode";
	final public static String KEY_CLIENT_IP = "ZalvovanS.ClientIP";
	final public static String KEY_REGION = "ZalvovanS.Region";
	final public static String KEY_WORLD = "ZalvovanS.World";
	final public static String KEY_ATTRIBUTION_LAUNCH = "ZalvovanS.Launch";
	final public static String KEY_ATTROBUTION_AD_KEY = "ZalvovanS.Attribution.Adkey";
	final public static String KEY_CORE_VERSION = "ZalvovanS.CoreVersion";
	
	/**
	 * Null until createPreference runs; each method that touches "ZalvovanS.Auth" calls
	 * createPreference before using it.
	 */
	private static SharedPreferences preferences = null;

	final static String TAG = "SessionDataManager";

	static void createPreference(Context context) {
		if ( preferences == null ) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}
	
	
	public static void setPlayerID(Context context, String playerID) {
		if ( context == null )
			return ;

		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		// An empty or null playerID removes the key instead of storing it.
		if ( TextUtils.isEmpty(playerID) ) { 
			editor.remove(KEY_PLAYER_ID);
		} else {
			editor.putString(KEY_PLAYER_ID, playerID);
		}

		editor.commit();

	}

	public static String getPlayerID(Context context) {
		String playerID = null;
		if ( context == null )
			return playerID;

		createPreference(context);

		// Returns null both when the key was never set and when setPlayerID removed it.
		if ( preferences.contains(KEY_PLAYER_ID) ) {
			playerID = preferences.getString(KEY_PLAYER_ID, null);
		}

		return playerID;
	}
	
	
	/**
	 * 비어있지 않은 deviceKey 를 저장한다.
	 * @param context
	 * @param deviceKey
	 */
	public static void setDeviceKey(Context context, String deviceKey) {
		// Unlike setPlayerID, an empty deviceKey is ignored and the stored key stays, so this
		// setter cannot clear it.
		if ( context == null || TextUtils.isEmpty(deviceKey) ) 
			return ;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_DEVICEKEY, deviceKey);
		editor.commit();
	}
	
	
	public static String getDeviceKey(Context context) {
		String deviceKey = null;
		if ( context == null )
			return deviceKey;
		
		createPreference(context);
		deviceKey = preferences.getString(KEY_DEVICEKEY, null);
		
		return deviceKey;
	}
	
	
	/**
	 * @param context
	 * @param trackingID 
	 */
	public static void setTrackingID(Context context, String trackingID) {
		// Empty input is ignored, as in setDeviceKey, and the stored tracking ID stays.
		if ( context == null || TextUtils.isEmpty(trackingID) ) 
			return ;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_TRACKING_ID, trackingID);
		editor.commit();
	}
	
	
	public static String getTrackingID(Context context) {
		String trackingID = null;
		if ( context == null )
			return trackingID;
		
		createPreference(context);
		trackingID = preferences.getString(KEY_TRACKING_ID, null);
		
		return trackingID;
	}
	
	/**
	 * @param context
	 * @param countryCode 
	 */
	public static void setCountryCode(Context context, String countryCode) {
		if ( context == null || TextUtils.isEmpty(countryCode) ) 
			return ;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		// An incoming "A1", in any letter case, only replaces an empty or absent value. For
		// example, stored "KR" plus "a1" leaves "KR" and logs a warning, while an absent value
		// plus "A1" stores "A1". Any other code overwrites the stored one.
		if ( countryCode.equalsIgnoreCase("A1") ) {
			String currentValue = preferences.getString(KEY_COUNTRYCODE, null);
			if ( TextUtils.isEmpty(currentValue) == false ) {
				Log.w(TAG, "countryCode is A1. keep " + currentValue);
				return;
			}
		}
		
		editor.putString(KEY_COUNTRYCODE, countryCode);
		editor.commit();
	}
	
	
	public static String getCountryCode(Context context) {
		String countryCode = null;
		if ( context == null ) 
			return countryCode;
		
		createPreference(context);
		countryCode = preferences.getString(KEY_COUNTRYCODE, null);
		
		return countryCode;
	}
	
	
	/**
	 * @param context
	 * @param city 
	 */
	public static void setCity(Context context, String city) {
		if ( context == null || TextUtils.isEmpty(city) ) 
			return ;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		// Same rule as setCountryCode, applied to the stored city.
		if ( city.equalsIgnoreCase("A1") ) {
			String currentValue = preferences.getString(KEY_CITY, null);
			if ( TextUtils.isEmpty(currentValue) == false ) {
				Log.w(TAG, "city is A1. keep " + currentValue);
				return;
			}
		}
		
		editor.putString(KEY_CITY, city);
		editor.commit();
	}
	
	
	public static String getCity(Context context) {
		String city = null;
		if ( context == null ) 
			return city;
		
		createPreference(context);
		city = preferences.getString(KEY_CITY, null);
		
		return city;
	}
	
	
	/**
	 * @param context
	 * @param joinedCountryCode 
	 */
	public static void setJoinedCountryCode(Context context, String joinedCountryCode) {
		if ( context == null ) 
			return ;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		// There is no emptiness check here. SharedPreferences treats putString with null as a
		// removal, so null clears the key, while "" is stored as given.
		editor.putString(KEY_JOINED_COUNTRYCODE, joinedCountryCode);
		editor.commit();
	}
	
	
	public static String getJoinedCountryCode(Context context) {
		String joinedCountryCode = null;
		if ( context == null ) 
			return joinedCountryCode;
		
		createPreference(context);
		joinedCountryCode = preferences.getString(KEY_JOINED_COUNTRYCODE, null);
		
		return joinedCountryCode;
	}
	
	/**
	 * @param context
	 * @param clientIP 
	 */
	public static void setClientIP(Context context, String clientIP) {
		if ( context == null || TextUtils.isEmpty(clientIP) ) 
			return ;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_CLIENT_IP, clientIP);
		editor.commit();
	}
	
	
	public static String getClientIP(Context context) {
		String clientIP = null;
		if ( context == null ) 
			return clientIP;
		
		createPreference(context);
		clientIP = preferences.getString(KEY_CLIENT_IP, null);
		
		return clientIP;
	}

	public static void setRegion(Context context, String region) {
		if(context == null) {
			return ;
		}
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		// An empty or null region removes the key; setCountryCode instead ignores empty input.
		if(TextUtils.isEmpty(region)) {
			editor.remove(KEY_REGION);
			Log.v(TAG, "region is removed");
		} else {
			editor.putString(KEY_REGION, region);
			Log.v(TAG, "region was set : " + region);
		}
		
		editor.commit();
	}
	
	public static String getRegion(Context context) {
		String region = null;
		if(context == null) {
			return region;
		}
		
		createPreference(context);
		region = preferences.getString(KEY_REGION, null);
		
		return region;
	}

	public static void setWorld(Context context, String world) {
		if(context == null) {
			return ;
		}
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		if(TextUtils.isEmpty(world)) {
			editor.remove(KEY_WORLD);
			Log.v(TAG, "world is removed");
		} else {
			editor.putString(KEY_WORLD, world);
			Log.v(TAG, "world was set : " + world);
		}
		
		editor.commit();
	}
	
	public static String getWorld(Context context) {
		String world = null;
		
		if(context == null) {
			return world;
		}
		
		createPreference(context);
		world = preferences.getString(KEY_WORLD, null);
		
		return world;
	}
	
	/////////////////////////////
	private static final String TERMS_OF_SERVICE = "TERMS_OF_SERVICE";
	
	/**
	 * 약관 동의 정보 저장
	 * @param context
	 * @param playerId 
	 */
	public static void setAgreeTermsOfService(Context context, String playerId) {
		// Default shared preferences, not "ZalvovanS.Auth", keyed by "TERMS_OF_SERVICE" followed
		// by the player ID, e.g. "TERMS_OF_SERVICEp1". Nothing in this class clears the flag.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		String key = TERMS_OF_SERVICE + playerId;
		SharedPreferences.Editor e = p.edit();
		e.putString(key, "TRUE");
		e.commit();
	}
	
	/**
	 * 약관 동의 정보 확인
	 * @param context
	 * @param playerId
	 * @return boolean
	 */
	public static boolean getAgreeTermsOfService(Context context, String playerId) {
		// Any non-empty stored string counts as agreement, not only "TRUE"; a missing key gives
		// false.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		String key = TERMS_OF_SERVICE + playerId;
		String agree = p.getString(key, null);
		if (TextUtils.isEmpty(agree) == false)
			return true;
		return false;
	}
	
	public static void setSendLaunch(Context context, boolean value) {
		if ( context == null ) 
			return ;
			
		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_ATTRIBUTION_LAUNCH, value);
        editor.commit();	
	}
		
	public static boolean getSendLaunch(Context context) {
		// true is returned only for a null context; with a context, a flag that was never written
		// reads as false.
		boolean value = true;
		if ( context == null ) 
			return value;
			
		createPreference(context);
		value = preferences.getBoolean(KEY_ATTRIBUTION_LAUNCH, false);
		return value;
	}

	
	/**
	 * adkey 값을 저장한다. 비어 있으면 삭제한다.
	 * 
	 * @param context
	 * @param value adkey 값
	 */
	public static void setAdKey(Context context, String value) {
		if ( context == null ) 
			return ;
			
		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		if ( TextUtils.isEmpty(value) )
			editor.remove(KEY_ATTROBUTION_AD_KEY);
		else
			editor.putString(KEY_ATTROBUTION_AD_KEY, value);
        editor.commit();	
	}
	
	/**
	 * 
	 * @param context
	 * @return 저장된 adkey 값
	 */
	public static String getAdKey(Context context) {
		String value = null;
		if ( context == null ) 
			return value;
			
		createPreference(context);
		value = preferences.getString(KEY_ATTROBUTION_AD_KEY, null);
		return value;
	}
	
	/**
	 * Returned by getCoreVersion when the key is unset or was removed by setCoreVersion with an
	 * empty value, so that getter gives null only for a null context.
	 */
	private static final String KEY_CORE_VERSION_DEFAULT = "4.0.0";
	
	public static void setCoreVersion(Context context, String value) {
		if ( context == null ) 
			return ;
			
		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		if ( TextUtils.isEmpty(value) )
			editor.remove(KEY_CORE_VERSION);
		else
			editor.putString(KEY_CORE_VERSION, value);
        editor.commit();	
	}
	
	public static String getCoreVersion(Context context) {
		String value = null;
		if ( context == null ) 
			return value;
			
		createPreference(context);
		value = preferences.getString(KEY_CORE_VERSION, KEY_CORE_VERSION_DEFAULT);
		return value;
	}
	
	
	/**
	 * The key is countryCode, language and appVer concatenated with no separator, e.g. "KR", "ko",
	 * "1.2" give "KRko1.2". A missing entry reads as "" instead of null.
	 */
	private static String loadConstantsJSONString(Context context, String countryCode, String language, String appVer){
		createPreference(context);
		
		return preferences.getString(countryCode + language + appVer, "");
	}
	
	
	/**
	 * Parses the stored string as a JSON array of objects with "key" and "value" fields and builds
	 * a map from them. An absent or empty entry gives an empty map.
	 */
	public static Map<String, String> loadConstants(Context context, String countryCode, String language, String appVer){
		createPreference(context);
		
		Map<String, String> result = new HashMap<String, String>();
		String constants = loadConstantsJSONString(context, countryCode, language, appVer);
		if(TextUtils.isEmpty(constants) == false){
			try {
				JSONArray jsonArray = new JSONArray(constants);
				
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String key = jsonObj.optString("key", "");
					// Entries without a non-empty "key" are skipped. A missing "value" becomes "",
					// and a repeated key keeps its last value.
					if(key.length() == 0)
						continue;
					
					String value = jsonObj.optString("value", "");
					result.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return result;
	}
	
	/**
	 * json string 형태의 값들을 저장한다.
	 * @param context
	 * @param countryCode
	 * @param language
	 * @param appVer
	 * @param constants
	 */
	public static void saveConstants(Context context, String countryCode, String language, String appVer, String constants){
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		// Stored as given, with no parsing, under the same concatenated key
		// loadConstantsJSONString reads; a null constants removes the key under putString's null
		// rule.
		editor.putString(countryCode + language + appVer, constants);
		editor.commit();
	}
	
	
	/**
	 * Appends the fixed suffix "CheckSumGenerate" to the constants, hashes the UTF-8 bytes with
	 * SHA-256 and returns lowercase hex. Returns null if the digest or encoding is unavailable.
	 */
	private static String makeChecksum(String constants){
		String checksum = null;
		String plainText = constants + "CheckSumGenerate";
		
		byte[] mdResult;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(plainText.getBytes("UTF-8"));
	        mdResult = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return checksum;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return checksum;
		}
        
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0 ; i < mdResult.length ; i++) {
          // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two, with a
          // leading zero when needed. For example, byte 0x0A gives 10+256=266, "10a", then "0a",
          // and a 32-byte digest yields 64 characters.
          strBuf.append( Integer.toString( ( mdResult[i] & 0xff ) + 0x100, 16).substring( 1 ) );
        }
        checksum = strBuf.toString();
        
        return checksum;
	}
	
	
	/**
	 * Recomputes the checksum from whatever is stored under the same key. An absent entry is read
	 * as "", so a checksum of the suffix alone is still returned rather than null.
	 */
	public static String loadChecksum(Context context, String countryCode, String language, String appVer){
		String checksum = null;
		String constants = loadConstantsJSONString(context, countryCode, language, appVer);
		checksum = makeChecksum(constants);

		return checksum;
	}
}
