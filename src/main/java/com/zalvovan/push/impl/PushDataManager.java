/*
 * Keeps push-related state in a single private SharedPreferences store that is chosen once, in the
 * constructor. Each load method reads one key and falls back to a fixed default. Each save method
 * edits and commits. When preference is null, loads return that same default and saves do nothing.
 * Allow flags are kept per game code, or per game code and user key. Local notification IDs are
 * kept as one JSON array string, which saveUseLocalNotifications parses, updates and writes back
 * whole.
 */
package com.zalvovan.push.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDataManager {
	
	private final String TAG = "PushDataManager";
	private SharedPreferences preference;
	
	public PushDataManager(Context context)
	{
		// The store name joins the prefix, a fixed locale segment and the zone. With zone X the
		// name is "marblePush.ko_Kr.X", so values saved under one zone are not seen under another.
		String prefName = "marblePush." + "ko_Kr";
		prefName += "." + Configuration.getZone();
		
		preference = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	// GCM migration을 이미 하였는가
	public boolean loadMigrate() {
		if (preference != null) {
			boolean isAlreadyGcmRegistrationMigrate = preference.getBoolean("gcmMigration", false);
			return isAlreadyGcmRegistrationMigrate;
		}
		return false;
	}
	
	public void saveMigrate(boolean isAlreadyGcmRegistrationMigrate) {
		if (preference != null) {
			Editor editor = preference.edit();
			editor.putBoolean("gcmMigration", isAlreadyGcmRegistrationMigrate);
			// commit writes synchronously on the calling thread before it returns.
			editor.commit();
		}
	}
	
	public String loadPushInfo() {
		if (preference != null) {
			String pushInfo = preference.getString("pushInfo", null);
			return pushInfo;
		}
		return null;
	}
	
	public void savePushInfo(String pushInfo) {
		if (preference != null) {
			Editor editor = preference.edit();
			editor.putString("pushInfo", pushInfo);
			editor.commit();
		}
	}
		
	// 푸시 Registration ID 
	public String loadRegistrationId() {
		if (preference != null) {
			String gcmRegistrationId = preference.getString("gcmRegistrationId", null);
			return gcmRegistrationId;
		}
		return null;
	}
	
	public void saveRegistrationId(String gcmRegistrationId) {
		if (preference != null) {
			Editor editor = preference.edit();
			// A null ID removes the key, so loadRegistrationId afterwards returns its null
			// default.
			if (gcmRegistrationId == null) {
				editor.remove("gcmRegistrationId");
			} else {
				editor.putString("gcmRegistrationId", gcmRegistrationId);
			}
			editor.commit();
		}
	}
	
	// 최초로 push 등록을 했는가
	public boolean isFirstPushRegistration() {
		if (preference != null) {
			// Defaults to true, so the store counts as a first registration until
			// saveIsFirstPushRegistration(false) is called.
			boolean isFistPushRegistration = preference.getBoolean("isFirstPushRegistration", true);
			return isFistPushRegistration;
		}
		return true;
	}
	
	public void saveIsFirstPushRegistration(boolean isFirst) {
		if (preference != null) {
			Editor editor = preference.edit();
			editor.putBoolean("isFirstPushRegistration", isFirst);
			editor.commit();
		}
	}
	
	public boolean isContainPushAllowFlag(String gameCode) {
		// Keys are "pushAllowFlag_" plus the game code, with "_" and the user key added in the
		// per-user form; game code g1 and user key u7 give "pushAllowFlag_g1_u7". Checking
		// presence is how a stored flag is told apart from the default the load methods return.
		return preference.contains("pushAllowFlag" + "_" + gameCode);
	}
	
	public boolean isContainPushAllowFlag(String gameCode, String userKey) {
		return preference.contains("pushAllowFlag" + "_" + gameCode + "_" + userKey);
	}
	
	// push 수신 허용 플래그
	public int loadPushAllowFlag(String gameCode) {
		if (preference != null) {
			// A missing key yields 1000110, the same value that is returned when preference is
			// null.
			int flag = preference.getInt("pushAllowFlag" + "_" + gameCode, 1000110);
			return flag;
		}
		return 1000110;
	}
	
	// push 수신 허용 플래그
	public int loadPushAllowFlag(String gameCode, String userKey) {
		if (preference != null) {
			int flag = preference.getInt("pushAllowFlag" + "_" + gameCode + "_" + userKey, 1000110);
			return flag;
		}
		return 1000110;
	}
	
	public void savePushAllowFlag(String gameCode, int flag) {
		if (preference != null) {
			Editor editor = preference.edit();
			editor.putInt("pushAllowFlag" + "_" + gameCode, flag);
			editor.commit();
		}
	}
	
	public void savePushAllowFlag(String gameCode, String userKey, int flag) {
		if (preference != null) {
			Editor editor = preference.edit();
			// A negative flag deletes the per-user entry instead of storing it, so the load then
			// returns the default and isContainPushAllowFlag reports false.
			if(flag < 0) {
				editor.remove("pushAllowFlag" + "_" + gameCode + "_" + userKey);
			} else {
				editor.putInt("pushAllowFlag" + "_" + gameCode + "_" + userKey, flag);	
			}
			editor.commit();
		}
	}
	
	public void savePushAllowFlag(String gameCode, Map<String, Object> flagMap) {
		if (preference != null) {
			Editor editor = preference.edit();
			
			// All entries go out in one commit under the per-user key format. Unlike the
			// three-argument overload, negative values are stored here, not removed.
			Set<String> userKeys = flagMap.keySet();
			Iterator<String> iterator = userKeys.iterator();
			while (iterator.hasNext()) {
				String userKey = iterator.next();
				// Each value must be an Integer. A null or any other type throws before commit,
				// and then none of the entries are saved.
				int flag = (Integer)flagMap.get(userKey);
				editor.putInt("pushAllowFlag" + "_" + gameCode + "_" + userKey, flag);	
			}
			editor.commit();
		}
	}
	
	// 현재 local notification ID
	public int loadCurrentLocalNotificationID() {
		if (preference != null)
		{
			int localNotificationID = preference.getInt("localNotificationID", 0);
			return localNotificationID;			
			
		}
		return 0;
	}
	
	public void saveCurrentLocalNotificationID(int localNotificationId) {
		if (preference != null)
		{
			Editor editor = preference.edit();
			editor.putInt("localNotificationID", localNotificationId);
			editor.commit();
		}
	}
	
	// 저장된 NotificationID 목록 (JSON 문자열)
	public String loadUseLocalNotifications() {
		if (preference != null)
		{
			String localNotificationID = preference.getString("useNotificationIDs", null);
			return localNotificationID;			
		}
		return null;
	}
	
	/**
	 * Updates the array in place and returns it. The first entry whose notificationID matches gets
	 * the given isUse; if none matches, a new entry is appended. For
	 * [{notificationID:3,isUse:true}], arguments false and 3 set isUse to false, while true and 5
	 * append a new entry. An entry that lacks either key throws JSONException, which is printed,
	 * and the array is returned unchanged from that point.
	 */
	private JSONArray checkExistNotificationID(JSONArray notifications, boolean isUse, int notificationId) {
		try {
			final String KEY_NOTIFICATION_ID = "notificationID";  
			final String KEY_IS_USE = "isUse";
			final String TAG = "PushDataManager";
			
			boolean isNewNotificationID = true;
			int length = notifications.length();
			for ( int index=0;index<length;index++ ) {
				JSONObject jsonObject = notifications.getJSONObject(index);
				int savedNotificationId = jsonObject.getInt(KEY_NOTIFICATION_ID);
				if (savedNotificationId == notificationId) {
					Log.v(TAG, "Already saved notifitionID : " + notificationId);
					boolean savedFlagIsUse = jsonObject.getBoolean(KEY_IS_USE);
					if (savedFlagIsUse == isUse) {
						Log.v(TAG, "Same value : " + isUse);
					} else {
						jsonObject.put(KEY_IS_USE, isUse);
					}
					isNewNotificationID = false;
					break;
				}
			}
			
			if (isNewNotificationID) {
				JSONObject notification = new JSONObject();
				notification.put(KEY_IS_USE, isUse);
				notification.put(KEY_NOTIFICATION_ID, notificationId);
				notifications.put(notification);
				Log.v(TAG, "New notificationID saved. notificationID : " + notificationId);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return notifications;
	}
	
	private JSONArray makeJSonArray(String useNotificationIDs) {
		final String TAG = "PushDataManager";
		JSONArray notifications = new JSONArray();
		// Null or empty input gives an empty array. Unparseable input is logged and also replaced
		// by an empty array, so the next save overwrites it.
		if (TextUtils.isEmpty(useNotificationIDs)) {
			notifications = new JSONArray();
		} else {
			try {
				notifications = new JSONArray(useNotificationIDs);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "wrong data format delete data");
				notifications = new JSONArray();
			}
		}
		return notifications;
	}
	
	public void saveUseLocalNotifications(boolean isUse, int notificationID) {
		if (preference != null) {
			// Read-modify-write: the stored string is parsed, the entry for notificationID is
			// added or updated, and the whole array is stored back as a string.
			String useNotificationIDs = loadUseLocalNotifications();
			
			JSONArray notifications = checkExistNotificationID(makeJSonArray(useNotificationIDs), isUse, notificationID);
			
			Editor editor = preference.edit();
			editor.putString("useNotificationIDs", notifications.toString());
			editor.commit();
		}
	}
}
