/*
 * Static bridge that Unity calls into to drive Push. Each entry point takes plain values or JSON
 * strings, converts them to Push's types and calls Push. When handlerNum is nonzero, an anonymous
 * listener wraps Push's Result in an NMGMessage tagged with handlerNum, adds any returned data as
 * ints, lists and maps, and hands it to NMGUnityPlayer.sendMessage; when handlerNum is 0, a null
 * listener is passed and nothing is sent back. Allow settings cross the boundary as the ints 0, 1
 * and 2 through the two helpers at the end.
 */
package com.zalvovan.unity;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Push;
import com.zalvovan.Push.AllowPushNotification;
import com.zalvovan.Push.GetAllowPushNotificationListener;
import com.zalvovan.Push.GetUsePushNotificationListListener;
import com.zalvovan.Push.GetWorldsAllowPushNotificationListener;
import com.zalvovan.Push.SendPushNotificationListener;
import com.zalvovan.Push.SetAllowPushNotificationListener;
import com.zalvovan.Push.SetUsePushNotificationListener;
import com.zalvovan.Push.SetWorldsAllowPushNotificationListener;
import com.zalvovan.Push.UsePush;
import com.zalvovan.Push.WorldAllowPushNotification;
import com.zalvovan.Result;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGPushUnity {

	private static final String TAG = NMGPushUnity.class.getSimpleName();

	/**
	 * pPlayerIdList is a JSON array of id strings, so ["a","b"] becomes the list [a, b]. A null or
	 * empty string leaves players null, as does a string that is not a JSON array; the send still
	 * goes ahead with that null list.
	 */
	public static void nmg_push_sendPushNotification(String pMessage, String pPlayerIdList, final int handlerNum) {
		Log.i(TAG, "nmg_push_sendPushNotification (message: " + pMessage + ", playerIdJson: " + pPlayerIdList + ")");

		List<String> players = null;
		if(!TextUtils.isEmpty(pPlayerIdList)) {
			try {
				JSONArray ids = new JSONArray(pPlayerIdList);
				players = new ArrayList<String>();
				for (int i = 0; i < ids.length(); i++)
					players.add(ids.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A handlerNum of 0 means the caller wants no reply. The cast fixes which listener type
		// the null argument is passed as when the overload is chosen.
		if(handlerNum == 0) {
			Push.sendPushNotification(pMessage, players, (SendPushNotificationListener) null);
		} else {
			// handlerNum is final so this listener can capture it; the reply carries it so Unity
			// can match the result to its request.
			Push.sendPushNotification(pMessage, players, new SendPushNotificationListener() {
				@Override
				public void onSend(Result pResult) {
					NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, pResult));
				}
			});
		}
	}

	/**
	 * Parses the player list the same way as nmg_push_sendPushNotification, and passes pID through
	 * to the overload that takes a notification id.
	 */
	public static void nmg_push_sendPushNotificationWithNotificationId(String pMessage, int pID, String pPlayerIdList, final int handlerNum) {
		Log.i(TAG, "nmg_push_sendPushNotificationWithNotificationId (message: " + pMessage + ", notificationId: " + pID + ", playerIdJson: " + pPlayerIdList + ")");

		List<String> players = null;
		if(!TextUtils.isEmpty(pPlayerIdList)) {
			try {
				JSONArray ids = new JSONArray(pPlayerIdList);
				players = new ArrayList<String>();
				for (int i = 0; i < ids.length(); i++)
					players.add(ids.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(handlerNum == 0) {
			Push.sendPushNotification(pMessage, pID, players, (SendPushNotificationListener) null);
		} else {
			Push.sendPushNotification(pMessage, pID, players, new SendPushNotificationListener() {
				@Override
				public void onSend(Result pResult) {
					NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, pResult));
				}
			});
		}
	}

	/**
	 * Runs synchronously with no handler, returning Push's int result directly. pExtras is a JSON
	 * object turned into a map by Utils.toMap; an empty or unparseable string gives null extras
	 * rather than an error.
	 */
	public static int nmg_push_setLocalNotification(int pSec, String pMassage, int pNotificationID, String pSoundFileName, String pExtras) {
		Log.i(TAG, "nmg_push_setLocalNotification(sec: " + pSec + ", message: " + pMassage + ", notificationId: " + pNotificationID + ", soundFileName: " + pSoundFileName + ", extrasJson: " + pExtras + ")");

		Map<String, Object> extras = null;
		if(!TextUtils.isEmpty(pExtras)) {
			try {
				extras = Utils.toMap(new JSONObject(pExtras));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return Push.setLocalNotification(pSec, pMassage, pNotificationID, pSoundFileName, extras);
	}

	/**
	 * Synchronous: Push's boolean goes straight back to the caller, with no message through
	 * NMGUnityPlayer.
	 */
	public static boolean nmg_push_cancelLocalNotification(int pLocalPushID) {
		Log.i(TAG, "nmg_push_cancleLocalNotification (localPushId: " + pLocalPushID + ")");
		return Push.cancelLocalNotification(pLocalPushID);
	}

	public static void nmg_push_setUseLocalPushNotification(boolean pUse, int notificationId, final int handlerNum) {
		Log.i(TAG, "nmg_push_cancleLocalNotification (use: " + pUse + ", notificationId: " + notificationId + ")");
		// Only the Result is sent back; no data beyond it is added to the message.
		if(handlerNum == 0) {
			Push.setUseLocalPushNotification(pUse, notificationId, (SetUsePushNotificationListener) null);
		} else {
			Push.setUseLocalPushNotification(pUse, notificationId, new SetUsePushNotificationListener() {
				@Override
				public void onSet(Result pResult) {
					NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, pResult));
				}
			});
		}
	}

	public static void nmg_push_getUseLocalPushNotificationList(final int handlerNum) {
		Log.i(TAG, "nmg_push_getUseLocalPushNotificationList");
		// Unlike the other entry points, null is passed here without a cast.
		if(handlerNum == 0) {
			Push.getUseLocalPushNotificationList(null);
		} else {
			Push.getUseLocalPushNotificationList(new GetUsePushNotificationListListener() {
				@Override
				public void onGet(Result pResult, List<UsePush> pUsePushList) {
					NMGMessage nmgMessage = new NMGMessage(handlerNum, pResult);
					// A null list from Push stays null in the message. Otherwise each UsePush
					// becomes a map, so an entry with id 3 that is in use gives {notificationId:
					// 3, isUse: true}.
					List<Map<String, Object>> usePushList = null;
					if(pUsePushList != null) {
						usePushList = new ArrayList<Map<String, Object>>();
						for(UsePush ui : pUsePushList) {
							Map<String, Object> usePush = new HashMap<String, Object>();
							usePush.put("notificationId", ui.getNotificationID());
							usePush.put("isUse", ui.isUse());
							usePushList.add(usePush);
						}
					}
					// The key is put even when the list is null, so Unity gets the usePushList
					// entry in either case.
					nmgMessage.put("usePushList", usePushList);
					NMGUnityPlayer.sendMessage(nmgMessage);
				}
			});
		}
	}

	/**
	 * Each int goes through getAllowPushNotification, so the arguments (1, 2, 0) become ON, OFF
	 * and NONE for notice, game and night notice.
	 */
	public static void nmg_push_setAllowPushNotification(int noticeNum, int gameNum, int nightNotice, final int handlerNum) {
		Log.i(TAG, "nmg_push_setAllowPushNotification (noticeNum: " + noticeNum + ", gameNum: " + gameNum + ", nightNotice: " + nightNotice + ")");
		if(handlerNum == 0) {
			Push.setAllowPushNotification(getAllowPushNotification(noticeNum), getAllowPushNotification(gameNum), getAllowPushNotification(nightNotice), (SetAllowPushNotificationListener) null);
		} else {
			Push.setAllowPushNotification(getAllowPushNotification(noticeNum), getAllowPushNotification(gameNum), getAllowPushNotification(nightNotice), new SetAllowPushNotificationListener() {
				@Override
				public void onSet(Result pResult) {
					NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, pResult));
				}
			});
		}
	}

	public static void nmg_push_getAllowPushNotification(final int handlerNum) {
		Log.i(TAG, "nmg_push_getAllowPushNotification");

		if(handlerNum == 0) {
			Push.getAllowPushNotification(null);
		} else {
			Push.getAllowPushNotification(new GetAllowPushNotificationListener() {
				@Override
				public void onGet(Result pResult, AllowPushNotification pNotice, AllowPushNotification pGame, AllowPushNotification pNightNotice) {
					NMGMessage nmgMessage = new NMGMessage(handlerNum, pResult);
					// Each setting is turned back into 0, 1 or 2 so Unity gets plain numbers.
					nmgMessage.put("notice", getAllowPushNotificationNum(pNotice));
					nmgMessage.put("game", getAllowPushNotificationNum(pGame));
					nmgMessage.put("nightNotice", getAllowPushNotificationNum(pNightNotice));
					NMGUnityPlayer.sendMessage(nmgMessage);
				}
			});
		}
	}

	/**
	 * Expects a JSON array of objects with the keys WorldID, Notice, Game and NightNotice. For
	 * example, [{"WorldID":"w1","Notice":1,"Game":2,"NightNotice":0}] yields one entry for w1 with
	 * ON, OFF and NONE.
	 */
	public static void nmg_push_setWorldsAllowPushNotification(String pWorldAllowsJson, final int handlerNum) {
		Log.i(TAG, "nmg_push_setWorldsAllowPushNotification (worldAllowsJson: " + pWorldAllowsJson + ")");

		List<WorldAllowPushNotification> worldAllows = null;
		if(!TextUtils.isEmpty(pWorldAllowsJson)) {
			try {
				// If any element fails to parse, the catch sets worldAllows back to null, so Push
				// never receives a partial list. An empty or null input string also gives null.
				JSONArray jsonArray = new JSONArray(pWorldAllowsJson);
				worldAllows = new ArrayList<WorldAllowPushNotification>();
				for(int i = 0; i < jsonArray.length(); i++) {
					// Each element must be a JSON object; any other element makes the cast throw
					// ClassCastException, which the JSONException catch below does not handle.
					JSONObject worldAllowJson = (JSONObject) jsonArray.get(i);

					// A missing key or a non-integer value makes these getters throw
					// JSONException, which lands in the catch below.
					String worldId = worldAllowJson.getString("WorldID");
					AllowPushNotification notice = getAllowPushNotification(worldAllowJson.getInt("Notice"));
					AllowPushNotification game = getAllowPushNotification(worldAllowJson.getInt("Game"));
					AllowPushNotification nightNotice = getAllowPushNotification(worldAllowJson.getInt("NightNotice"));
					worldAllows.add(new WorldAllowPushNotification(worldId, notice, game, nightNotice));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				worldAllows = null;
			}
		}
		if(handlerNum == 0) {
			Push.setWorldsAllowPushNotification(worldAllows, (SetWorldsAllowPushNotificationListener) null);
		} else {
			Push.setWorldsAllowPushNotification(worldAllows, new SetWorldsAllowPushNotificationListener() {
				@Override
				public void onSet(Result pResult) {
					NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, pResult));
				}
			});
		}
	}

	public static void nmg_push_getWorldsAllowPushNotification(final int handlerNum) {
		Log.i(TAG, "nmg_push_getWorldsAllowPushNotification");

		if(handlerNum == 0) {
			Push.getWorldsAllowPushNotification(null);
		} else {
			Push.getWorldsAllowPushNotification(new GetWorldsAllowPushNotificationListener() {
				@Override
				public void onGet(Result pResult, List<WorldAllowPushNotification> pWorldAllowPushNotificationList) {
					NMGMessage nmgMessage = new NMGMessage(handlerNum, pResult);
					// Mirrors the input format of nmg_push_setWorldsAllowPushNotification but with
					// lower-camel keys (worldId, notice, game, nightNotice). A null list from Push
					// stays null in the message.
					List<Map<String, Object>> worldAllowPushNotificationList = null;
					if(pWorldAllowPushNotificationList != null) {
						worldAllowPushNotificationList = new ArrayList<Map<String, Object>>();
						for(WorldAllowPushNotification wapn : pWorldAllowPushNotificationList) {
							Map<String, Object> worldAllowPushNotification = new HashMap<String, Object>();
							worldAllowPushNotification.put("worldId", wapn.getWorldID());
							worldAllowPushNotification.put("notice", getAllowPushNotificationNum(wapn.getNotice()));
							worldAllowPushNotification.put("game", getAllowPushNotificationNum(wapn.getGame()));
							worldAllowPushNotification.put("nightNotice", getAllowPushNotificationNum(wapn.getNightNotice()));
							worldAllowPushNotificationList.add(worldAllowPushNotification);
						}
					}
					// Put even when null, the same as usePushList above.
					nmgMessage.put("worldAllowPushNotificationList", worldAllowPushNotificationList);

					NMGUnityPlayer.sendMessage(nmgMessage);
				}
			});
		}
	}

	// Maps the setting to the number used on the Unity side: 0 = NONE, 1 = ON, 2 = OFF
	static int getAllowPushNotificationNum(AllowPushNotification pAllowPushNotification) {
		// A null setting, or NONE, falls through both checks and yields 0.
		int ret = 0;
		if(pAllowPushNotification == AllowPushNotification.ON) {
			ret = 1;
		} else if(pAllowPushNotification == AllowPushNotification.OFF) {
			ret = 2;
		}
		return ret;
	}

	/**
	 * Inverse of getAllowPushNotificationNum: 1 gives ON, 2 gives OFF, and any other number, such
	 * as 0, -1 or 5, gives NONE. The values 0, 1 and 2 survive a round trip through both helpers
	 * unchanged.
	 */
	private static AllowPushNotification getAllowPushNotification(int pNum) {
		AllowPushNotification ret = AllowPushNotification.NONE;
		if(pNum == 1) {
			ret = AllowPushNotification.ON;
		} else if(pNum == 2) {
			ret = AllowPushNotification.OFF;
		}
		return ret;
	}
}
