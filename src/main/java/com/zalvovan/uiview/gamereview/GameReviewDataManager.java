package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Configuration;

/**
 * Per-user review counters and a cached version, stored in the "customerSupport" preferences file.
 */
public class GameReviewDataManager {

	private static SharedPreferences preferences;

	public static final String REVIEW_COUNT = "reviewCount";
	public static final String REVIEW_STATUS = "reviewStatus";
	public static final String SETTING_FILENAME = "customerSupport";
	
	public static final String KEY_VERSION = "ZalvovanS.CustomerSupportVersion";
	
	public static void createPreference(Context context) {
        // The first non-null context fixes the preferences instance for the rest of the process.
        if (preferences == null)
        {
        	preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }
	
	/**
	 * 리뷰 상태 저장
	 * @param context
	 * @param pinId
	 * @param reviewStatus
	 */
	public static void saveReviewStatus(Context context, String pinId, int reviewStatus){
		if (context == null) {
    		return;
    	}
		
		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		
		// The key is "reviewStatus.<zone>.<pinId>", so each zone and user counts separately. A
		// null pinId becomes the literal "null".
		editor.putInt(REVIEW_STATUS+"."+Configuration.getZone()+"."+pinId, reviewStatus);
		
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}
	
	/**
	 * 리뷰 상태 값 가져오기
	 * @param context
	 * @param pinId
	 */
	public static int loadReviewStatus(Context context, String pinId) {
		// A null context returns 0, the same as when nothing is stored.
		if (context == null) {
			return 0;
		}
		
		createPreference(context);
		return preferences.getInt(REVIEW_STATUS+"."+Configuration.getZone()+"."+pinId, 0);
	}
	
	/**
	 * 리뷰 횟수 저장
	 * @param context
	 * @param pinId
	 * @param reviewCount
	 */
	public static void saveReviewCount(Context context, String pinId, int reviewCount) {
		if (context == null) {
    		return;
    	}
		
		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		
		// Uses the same key scheme as the review status, with the "reviewCount" prefix.
		editor.putInt(REVIEW_COUNT+"."+Configuration.getZone()+"."+pinId, reviewCount);
		
		editor.commit();
	}
	
	/**
	 * 리뷰 횟수 가져오기
	 * @param context
	 * @param pinId
	 */
	public static int loadReviewCount(Context context, String pinId) {
		if (context == null) {
			return 0;
		}
		
		createPreference(context);
		return preferences.getInt(REVIEW_COUNT+"."+Configuration.getZone()+"."+pinId, 0);
	}
	
	/**
	 * 고객센터 버전을 로컬에 저장한다. 빈 값이면 저장된 버전을 지운다.
	 * @param context app context
	 * @param version 저장할 버전 정보
	 */
	public static void setVersion(final Context context, String version) {
		if (context == null) {
    		return;
    	}
		
		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		if (TextUtils.isEmpty(version)) {
			editor.remove(KEY_VERSION);
		} else {
			editor.putString(KEY_VERSION, version);
		}
		
		editor.commit();
	}
	
	/**
	 * 캐쉬된 고객센터 버전 정보를 내려준다.
	 * @param context app context
	 * @return 저장된 버전, 없으면 "1.0.0.4000", context 가 null 이면 null
	 */
	public static String getVersion(final Context context) {
		if (context == null) {
        	return null;
        }
		
		createPreference(context);
		return preferences.getString(KEY_VERSION, "1.0.0.4000");
	}
	
}
