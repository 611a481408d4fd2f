/*
 * Exposes static entry points that take plain strings and an integer handler number, turn
 * JSON-encoded arguments into lists or maps, and forward them to the Facebook class. A handler
 * number of zero passes a null listener, so no reply is built here. Any other value installs a
 * listener that wraps the returned Result and payload in an NMGMessage tagged with that number and
 * hands it to NMGUnityPlayer.sendMessage. Profiles are flattened into maps keyed playerId,
 * facebookId and name, which NMGMessage then turns into JSON objects.
 */
package com.zalvovan.unity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zalvovan.Facebook;
import com.zalvovan.Facebook.FacebookProfile;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.util.Utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGFacebookUnity {
	private static final String TAG = NMGFacebookUnity.class.getSimpleName();
	public static final String VERSION = "1.0.0.4000";
	
	/**
	 * When a listener is installed and the profile comes back null, facebookProfileMap stays null.
	 * NMGMessage.put then leaves out the facebookProfile key, so the reply holds only handlerNum
	 * and result.
	 */
	public static void nmg_facebook_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nmg_facebook_requestMyProfile");
		// Zero means the caller wants no reply, so no listener is registered and nothing is sent
		// back.
		if (handlerNum == 0) {
			Facebook.requestMyProfile(null);
		} else {
			Facebook.requestMyProfile(new Facebook.RequestMyProfileListener() {
				@Override
				public void onReceived(Result result, FacebookProfile facebookProfile) {
					// handlerNum is captured by the anonymous listener and echoed in the reply, so
					// the receiving side can match it to its request.
					NMGMessage message = new NMGMessage(handlerNum, result);
					
					Map<String, Object> facebookProfileMap = null;
					if (facebookProfile != null) {
						facebookProfileMap = new HashMap<>();
						facebookProfileMap.put("playerId", facebookProfile.getPlayerID());
						facebookProfileMap.put("facebookId", facebookProfile.getFacebookID());
						facebookProfileMap.put("name", facebookProfile.getName());
					}
					message.put("facebookProfile", facebookProfileMap);
					
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * Each friend becomes one map in a list. An empty friend list yields an empty JSON array under
	 * facebookProfileList, while a null list leaves that key out of the reply.
	 */
	public static void nmg_facebook_requestFriends(final int handlerNum) {
		Log.i(TAG, "nmg_facebook_requestFriends");
		if (handlerNum == 0) {
			Facebook.requestFriends(null);
		} else {
			Facebook.requestFriends(new Facebook.RequestFriendsListener() {
				@Override
				public void onReceived(Result result, List<FacebookProfile> facebookProfiles) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					
					List<Map<String, Object>> facebookProfileListMap = null;
					if (facebookProfiles != null) {
						facebookProfileListMap = new ArrayList<>();
						for (FacebookProfile facebookProfile : facebookProfiles) {
							Map<String, Object> facebookProfileMap = new HashMap<>();
							facebookProfileMap.put("playerId", facebookProfile.getPlayerID());
							facebookProfileMap.put("facebookId", facebookProfile.getFacebookID());
							facebookProfileMap.put("name", facebookProfile.getName());
							facebookProfileListMap.add(facebookProfileMap);
						}
					}
					message.put("facebookProfileList", facebookProfileListMap);
					
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * The returned Facebook IDs are passed through without flattening, and NMGMessage converts the
	 * List of strings into a JSON array such as ["1","2"].
	 */
	public static void nmg_facebook_inviteFriends(String message, String title, final int handlerNum) {
		Log.i(TAG, "nmg_facebook_inviteFriends (message: " + message + ", title: " + title + ")");
		if (handlerNum == 0) {
			Facebook.inviteFriends(message, title, null);
		} else {
			Facebook.inviteFriends(message, title, new Facebook.InviteFriendsListener() {
				@Override
				public void onInvite(Result result, List<String> facebookIds) {
					// This local NMGMessage shadows the String parameter named message inside the
					// listener body.
					NMGMessage message = new NMGMessage(handlerNum, result);
					message.put("facebookIdList", facebookIds);
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * Builds facebookProfileList with the same key and the same per-profile shape as
	 * nmg_facebook_requestFriends.
	 */
	public static void nmg_facebook_requestInviters(final int handlerNum) {
		Log.i(TAG, "nmg_facebook_requestInviters");
		if (handlerNum == 0) {
			Facebook.requestInviters(null);
		} else {
			Facebook.requestInviters(new Facebook.RequestInvitersListener() {
				@Override
				public void onReceived(Result result, List<FacebookProfile> facebookProfiles) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					
					List<Map<String, Object>> facebookProfileListMap = null;
					if (facebookProfiles != null) {
						facebookProfileListMap = new ArrayList<>();
						for (FacebookProfile facebookProfile : facebookProfiles) {
							Map<String, Object> facebookProfileMap = new HashMap<>();
							facebookProfileMap.put("playerId", facebookProfile.getPlayerID());
							facebookProfileMap.put("facebookId", facebookProfile.getFacebookID());
							facebookProfileMap.put("name", facebookProfile.getName());
							facebookProfileListMap.add(facebookProfileMap);
						}
					}
					message.put("facebookProfileList", facebookProfileListMap);
					
					NMGUnityPlayer.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * playerIdJson must be a JSON array, so "[\"a\",\"b\"]" becomes a two-element list via
	 * Utils.toList. A null, empty or unparsable string leaves playerIds null, and that null is
	 * still forwarded to Facebook.deleteInviters.
	 */
	public static void nmg_facebook_deleteInviters(String playerIdJson, final int handlerNum) {	
		Log.i(TAG, "nmg_facebook_deleteInviters (playerIdJson: " + playerIdJson + ")");
		
		List playerIds = null;
		if (!TextUtils.isEmpty(playerIdJson)) {
			try {
				playerIds = Utils.toList(new JSONArray(playerIdJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (handlerNum == 0) {
			Facebook.deleteInviters(playerIds, null);
		} else {
			Facebook.deleteInviters(playerIds, new Facebook.DeleteInvitersListener() {
				@Override
				public void onDelete(Result result) {
					// The reply carries only handlerNum and result, with no extra payload.
					NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
				}
			});
		}
	}
	
	/**
	 * Decodes the file at imagePath into a Bitmap before posting. If opening the file throws, the
	 * stack trace is printed; if decodeStream cannot decode it, it returns null. Either way photo
	 * stays null and is still passed to Facebook.postPhoto.
	 */
	public static void nmg_facebook_postPhoto(String message, String imagePath, final int handlerNum) {
		Log.i(TAG, "nmg_facebook_postPhoto (message: " + message + ", imagePath: " + imagePath + ")");
		
		Bitmap photo = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(imagePath);
			BufferedInputStream bis = new BufferedInputStream(fis);
			photo = BitmapFactory.decodeStream(bis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the file stream in finally releases the file handle whether decoding
			// succeeded or threw.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if (handlerNum == 0) {
			Facebook.postPhoto(message, photo, null);
		} else {
			Facebook.postPhoto(message, photo, new Facebook.PostPhotoListener() {
				@Override
				public void onPost(Result result) {
					NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
				}
			});
		}
	}
	
	/**
	 * All six strings are forwarded unchanged, and the reply holds only handlerNum and result.
	 */
	public static void nmg_facebook_postStatusUpdateWithMessage(String message, String name, String picture, String link, String caption, String description, final int handlerNum) {
		Log.i(TAG, "nmg_facebook_postStatusUpdateWithMessage (message: " + message + ", name: " + name + ", picture: " + picture + ", link: " + link + ", caption: " + caption + ", description: " + description + ")");	
		if (handlerNum == 0) {
			Facebook.postStatusUpdate(message, name, picture, link, caption, description, null);
		} else {
			Facebook.postStatusUpdate(message, name, picture, link, caption, description, new Facebook.PostStatusUpdateListener() {
				@Override
				public void onPost(Result result) {
					NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
				}
			});
		}
	}
	
	/**
	 * Takes extra fields as a JSON object string, so "{\"k\":1}" becomes a map via Utils.toMap;
	 * empty or unparsable input leaves extra null. The Map argument selects a different
	 * Facebook.postStatusUpdate overload from the one used above, even though both calls take
	 * seven arguments.
	 */
	public static void nmg_facebook_postStatusUpdate(String name, String picture, String link, String caption, String description, String extraJson, final int handlerNum) {
		Log.i(TAG, "nmg_facebook_postStatusUpdate (name: " + name + ", picture: " + picture + ", link: " + link + ", caption: " + caption + ", description: " + description + ", extraJson: " + extraJson + ")");
		
		Map extra = null;
		if (!TextUtils.isEmpty(extraJson)) {
			try {
				extra = Utils.toMap(new JSONObject(extraJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (handlerNum == 0) {
			Facebook.postStatusUpdate(name, picture, link, caption, description, extra, null);
		} else {
			Facebook.postStatusUpdate(name, picture, link, caption, description, extra, new Facebook.PostStatusUpdateListener() {
				@Override
				public void onPost(Result result) {
					NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
				}
			});
		}
	}
	
	/**
	 * Has no handler number, so no reply is ever sent. A JSON array such as "[\"email\"]" becomes
	 * a list, and empty or malformed input forwards null.
	 */
	public static void nmg_facebook_addPermissions(String permissionsJson) {
		Log.i(TAG, "nmg_facebook_addPermissions (permissionsJson: " + permissionsJson + ")");	
		
		List permissions = null;
		if (!TextUtils.isEmpty(permissionsJson)) {
			try {
				permissions = Utils.toList(new JSONArray(permissionsJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Facebook.addPermissions(permissions);
	}
}
