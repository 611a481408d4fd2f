/*
 * Bridges Unity calls to the GooglePlus class using the same handler convention as the Facebook
 * bridge. A handler number of zero registers no listener. Any other number installs one that wraps
 * the Result and profile data in an NMGMessage tagged with that number and sends it through
 * NMGUnityPlayer. Each profile is flattened to a map with playerId, googleId, nickname and
 * profileImageUrl.
 */
package com.zalvovan.unity;

import com.zalvovan.GooglePlus;
import com.zalvovan.GooglePlus.GooglePlusProfile;
import com.zalvovan.Log;
import com.zalvovan.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NMGGoogleUnity {
	private static final String TAG = NMGGoogleUnity.class.getSimpleName();
	public static final String VERSION = "1.0.0.4000";
	
	/**
	 * The flag goes straight to GooglePlus.setAddPlusScope, and nmg_google_getAddPlusScope returns
	 * GooglePlus.getAddPlusScope with no copy kept here.
	 */
	public static void nmg_google_setAddPlusScope(boolean add) {
		Log.i(TAG, "nmg_google_setAddPlusScope (add: " + add + ")");
		GooglePlus.setAddPlusScope(add);
	}
	
	public static boolean nmg_google_getAddPlusScope() {
		Log.i(TAG, "nmg_google_getAddPlusScope");
		return GooglePlus.getAddPlusScope();
	}
	
	/**
	 * A null profile leaves googleProfile out of the reply, because NMGMessage.put skips null
	 * values.
	 */
	public static void nmg_google_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nmg_google_requestMyProfile");
		
		if (handlerNum == 0) {
			GooglePlus.requestMyProfile(null);
		} else {
			GooglePlus.requestMyProfile(new GooglePlus.RequestMyProfileListener() {
				@Override
				public void onReceived(Result result, GooglePlusProfile googlePlusProfile) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					
					Map<String, Object> googlePlusProfileMap = null;
					if (googlePlusProfile != null) {
						googlePlusProfileMap = new HashMap<>();
						googlePlusProfileMap.put("playerId", googlePlusProfile.getPlayerID());
						googlePlusProfileMap.put("googleId", googlePlusProfile.getGooglePlusID());
						googlePlusProfileMap.put("nickname", googlePlusProfile.getNickname());
						googlePlusProfileMap.put("profileImageUrl", googlePlusProfile.getProfileImageURL());
					}
					message.put("googleProfile", googlePlusProfileMap);
					
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * The listener gets two lists and serialises each on its own, so one can be present while the
	 * other is missing. For example, two app friends and a null non-app list give
	 * appFriendProfileList with two objects and no nonAppFriendProfileList key.
	 */
	public static void nmg_google_requestFriends(final int handlerNum) {
		Log.i(TAG, "nmg_google_requestFriends");
		if (handlerNum == 0) {
			GooglePlus.requestFriends(null);
		} else {
			GooglePlus.requestFriends(new GooglePlus.RequestFriendsListener() {
				@Override
				public void onReceived(Result result, List<GooglePlusProfile> appFriendGoogleProfiles, List<GooglePlusProfile> nonAppFriendGoogleProfiles) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					
					List<Map<String, Object>> appFriendGoogleProfileListMap = null;
					if (appFriendGoogleProfiles != null) {
						appFriendGoogleProfileListMap = new ArrayList<>();
						for (GooglePlusProfile googlePlusProfile : appFriendGoogleProfiles) {
							Map<String, Object> googlePlusProfileMap = new HashMap<String, Object>();
							googlePlusProfileMap.put("playerId", googlePlusProfile.getPlayerID());
							googlePlusProfileMap.put("googleId", googlePlusProfile.getGooglePlusID());
							googlePlusProfileMap.put("nickname", googlePlusProfile.getNickname());
							googlePlusProfileMap.put("profileImageUrl", googlePlusProfile.getProfileImageURL());
							appFriendGoogleProfileListMap.add(googlePlusProfileMap);
						}
					}
					message.put("appFriendProfileList", appFriendGoogleProfileListMap);
					
					// Uses the same four-key flattening as the app-friend loop. A field added to
					// one loop must also be added to the other for both lists to keep the same
					// shape.
					List<Map<String, Object>> nonAppFriendGoogleProfileListMap = null;
					if (nonAppFriendGoogleProfiles != null) {
						nonAppFriendGoogleProfileListMap = new ArrayList<>();
						for (GooglePlusProfile googlePlusProfile : nonAppFriendGoogleProfiles) {
							Map<String, Object> googlePlusProfileMap = new HashMap<>();
							googlePlusProfileMap.put("playerId", googlePlusProfile.getPlayerID());
							googlePlusProfileMap.put("googleId", googlePlusProfile.getGooglePlusID());
							googlePlusProfileMap.put("nickname", googlePlusProfile.getNickname());
							googlePlusProfileMap.put("profileImageUrl", googlePlusProfile.getProfileImageURL());
							nonAppFriendGoogleProfileListMap.add(googlePlusProfileMap);
						}
					}
					message.put("nonAppFriendProfileList", nonAppFriendGoogleProfileListMap);
					
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
}
