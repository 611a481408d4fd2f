/*
 * Builds one key-value map per platform event and passes it, with a log type constant and an
 * action number, to LogImpl.sendPlatformLog. receivedPushExecute instead passes its map to
 * savePlatformLog together with a Context. The type constants group events into core, community,
 * promotion, push, latency and attribution, and the action number picks the event within a type.
 * Most maps carry GameCode from Configuration. popupTime is shared static state: showPopupView has
 * to run before closePopupView for RemainTime to cover the open popup. The attribution methods
 * build and send their map only inside the advertising-id callback.
 */
package com.zalvovan.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.util.Utils;
import com.zalvovan.util.Utils.AdvertisingIdCallback;

import java.util.HashMap;
import java.util.Map;

public class ZalvovanLog {
    public static final String TAG = "ZalvovanLog";

	// Log types
	/* Core */
	public static final int ACCOUNT = 1;
	public static final int GAME_START = 3;
	public static final int APP_STATUS = 4;
	public static final int SDK_VERSION = 6;
	public static final int FACEBOOK_DEEP_LINK = 7777;

	/* Community */
	public static final int COMMUNITY = 101;

	/* Promotion */
	public static final int PROMOTION = 102;

	/* Push */
	public static final int PUSH = 103;

	/* Attribution */
	public static final int ATTRIBUTION = 104;

	/* Latency Log */
	public static final int Latency = 201;

	/*********** Time the popup was shown ***********/
	private static long popupTime = 0;
	/************************************************/

    public static void signIn(Context context) {
		// GameCode here comes from the ConfigurationImpl instance rather than Configuration.
		// PlatformADID is the direct return value of getAdvertisingId called with no callback.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ChannelCode", 100);
		map.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
		map.put("PlatformADID", Utils.getAdvertisingId(context, null));

		// Within ACCOUNT, this class uses action numbers 2, 8, 9, 20 and 21.
		LogImpl.getInstance().sendPlatformLog(ACCOUNT, 2, map);
	}

	public static void connectToChannel(
		String actionChannelType,
		String actionChannelUserId
		) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ActionChannelType", actionChannelType);
		map.put("ActionChannelUserId", actionChannelUserId);
        map.put("GameCode", Configuration.getGameCode());

		LogImpl.getInstance().sendPlatformLog(ACCOUNT, 8, map);
	}

	public static void disconnecToChannel(
		String actionChannelType,
		String actionChannelUserId
		) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ActionChannelType", actionChannelType);
		map.put("ActionChannelUserId", actionChannelUserId);
        map.put("GameCode", Configuration.getGameCode());

		LogImpl.getInstance().sendPlatformLog(ACCOUNT, 9, map);
	}

	public static void gameStart() {
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("GameCode", Configuration.getGameCode());
		// ChannelCode is the Integer 100 here and in signIn, while the community methods put a
		// caller-supplied String under the same key.
		map.put("ChannelCode", 100);

		LogImpl.getInstance().sendPlatformLog(GAME_START, 1, map);
	}

	public static void backGround() {
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("GameCode", Configuration.getGameCode());

		LogImpl.getInstance().sendPlatformLog(APP_STATUS, 1, map);
	}

	public static void foreGround() {
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("GameCode", Configuration.getGameCode());

		LogImpl.getInstance().sendPlatformLog(APP_STATUS, 2, map);
	}

	public static void sendNewVersion(String kitName, String version,
			String gameCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		// These keys are lower camel case (kitName, version, gameCode), unlike the GameCode key
		// used elsewhere. The game code comes from the argument, not from Configuration.
		map.put("kitName", kitName);
		map.put("version", version);
		map.put("gameCode", gameCode);

		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, map);
	}

	public static void getBuddyList(
		int playBuddyCount,
		int unplayBuddyCount,
		String channelCode
		) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Counts go in as boxed Integers next to the String GameCode and ChannelCode.
		map.put("PlayBuddy_CNT", playBuddyCount);
		map.put("UnplayBuddy_CNT", unplayBuddyCount);
		map.put("GameCode", Configuration.getGameCode());
		map.put("ChannelCode", channelCode);

		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 1, map);
	}

	public static void postStory(String channelCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
		map.put("ChannelCode", channelCode);

		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 3, map);
	}

	public static void getInviteList(
		String channelCode,
		int inviteCount
		) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Invite_CNT", inviteCount);
		map.put("GameCode", Configuration.getGameCode());
		map.put("ChannelCode", channelCode);

		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 6, map);
	}

	public static void getMyProfile(String channelCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
		map.put("ChannelCode", channelCode);

		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, map);
	}

	public static void getInviterList(String channelCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
		map.put("ChannelCode", channelCode);

		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 8, map);
	}

	public static void deleteInviters(String channelCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
		map.put("ChannelCode", channelCode);

		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 9, map);
	}

	/**
	 * Overwrites any earlier time, so only the latest show is measured. Nothing clears it after a
	 * close.
	 */
	public static void showPopupView() {
		/*********** Time the popup was shown ***********/
		popupTime = System.currentTimeMillis();
		/************************************************/
	}

	@SuppressLint("SimpleDateFormat")
    public static void closePopupView(
		int location,
		int popupKey,
		int crossSegmentId,
		long historyId,
		long segmentId
		) {
		/*********** How long the popup stayed open ***********/
		long closeTime = System.currentTimeMillis();
		long opentime = popupTime;

		// RemainTime is in milliseconds: a popup shown at 1,000 and closed at 4,500 gives 3,500. A
		// second close without a new show measures from the same start time.
		long remainTime = closeTime - opentime;
		/******************************************************/

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
		map.put("RemainTime", remainTime);
		map.put("Location", location);
		map.put("PopupKey", popupKey);
		map.put("CrossSegmentId", crossSegmentId);
		map.put("HistoryId", historyId);
		map.put("SegmentId", segmentId);

		LogImpl.getInstance().sendPlatformLog(PROMOTION, 15, map);
	}

	public static void clickPopupView(
		int location,
		int popupKey,
		int crossSegmentId,
		long historyId,
		long segmentId
		) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Carries the same fields as closePopupView except RemainTime, and it is sent as action 16
		// instead of 15. It does not read popupTime.
		map.put("GameCode", Configuration.getGameCode());
		map.put("Location", location);
		map.put("PopupKey", popupKey);
		map.put("CrossSegmentId", crossSegmentId);
		map.put("HistoryId", historyId);
		map.put("SegmentId", segmentId);

		LogImpl.getInstance().sendPlatformLog(PROMOTION, 16, map);
	}

	public static void updatePush() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());

		LogImpl.getInstance().sendPlatformLog(PUSH, 1, map);
	}

	public static void sendPush(String receiverId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
		map.put("ReceiverId", receiverId);

		LogImpl.getInstance().sendPlatformLog(PUSH, 2, map);
	}

	public static void receivePush(
		String senderId,
		int pushType,
		int crossSegmentId,
		long historyId,
		long segmentId
		) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
		// A digit-only sender id is sent as a number: "12345" becomes the Long 12345. Null, empty
		// or non-digit ids such as "ab12" are sent as given. A digit string past the long range
		// makes Long.valueOf throw NumberFormatException.
		if(!TextUtils.isEmpty(senderId) && TextUtils.isDigitsOnly(senderId)) {
			map.put("SenderId", Long.valueOf(senderId));
		} else {
			map.put("SenderId", senderId);
		}
		map.put("PushType", pushType);
		map.put("CrossSegmentId", crossSegmentId);
		map.put("HistoryId", historyId);
		map.put("SegmentId", segmentId);

		LogImpl.getInstance().sendPlatformLog(PUSH, 3, map);
	}

	public static void receivedPushExecute(
		Context context,
		String gameCode,
		String senderId,
		long crossSegmentId,
		long historyId,
		long segmentId
		) {
		Map<String, Object> map = new HashMap<String, Object>();
		// GameCode comes from the argument rather than Configuration, since the caller supplies it
		// along with the context used by savePlatformLog.
		map.put("GameCode", gameCode);
		// Uses the same numeric conversion as receivePush. Here crossSegmentId is a long rather
		// than an int.
		if(!TextUtils.isEmpty(senderId) && TextUtils.isDigitsOnly(senderId)) {
			map.put("SenderId", Long.valueOf(senderId));
		} else {
			map.put("SenderId", senderId);
		}
		map.put("CrossSegmentId", crossSegmentId);
		map.put("HistoryId", historyId);
		map.put("SegmentId", segmentId);

		LogImpl.getInstance().savePlatformLog(context, PUSH, 4, map);
	}

	public static void sendLatency(int action, Map<String, Object> map) {
		// Removes Type from the caller's own map in place, so the caller sees the change. The sent
		// entry carries no caller Type key.
		if(map.containsKey("Type"))
			map.remove("Type");
		LogImpl.getInstance().sendPlatformLog(Latency, action, map);
	}

	public static void sendFacebookDeepLinkLog(Map<String, Object> map) {
		// The caller's map is passed on unchanged, with no GameCode added.
		LogImpl.getInstance().sendPlatformLog(FACEBOOK_DEEP_LINK, 1, map);
    }

    public static void sendSetWorldLog(String worldId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
		map.put("WorldId", worldId);

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 20, map);
    }

    public static void sendRemoveWorldLog(String worldId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
		map.put("WorldId", worldId);

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 21, map);
    }

    static Map<String, Object> makeAttributionLog(
		Context context,
		int adKey,
		String targetGameCode,
		String userId
		) {
        Map<String, Object> map = new HashMap<String, Object>();
		map.put("GameCode", Configuration.getGameCode());
        // An adKey of 0 leaves ADKey out of the map entirely. launch always passes 0, so launch
        // logs never carry ADKey.
        if(adKey != 0)
            map.put("ADKey", adKey);
        map.put("TargetGameCode", targetGameCode);
        map.put("UserID", userId);
		// DeviceKey and PlatformADID are read again here, and PlatformADID uses a call with a null
		// callback.
		map.put("DeviceKey", Utils.getAndroidID(context));
		map.put("PlatformADID", Utils.getAdvertisingId(context, null));

        return map;
	}

	public static synchronized void impression(
		final Context context,
		final int adKey,
		final String targetGameCode,
		final String userId
		) {
        // The map is built and sent only when onReceived runs. If Utils never calls it back,
        // nothing is logged for this impression.
        Utils.getAdvertisingId(context, new AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                Map<String, Object> map = makeAttributionLog(context, adKey, targetGameCode, userId);

				LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 1, map);
            }
        });
	}

	public static void install(
		final Context context,
		final int adKey,
		final String targetGameCode,
		final String userId
		) {
        Utils.getAdvertisingId(context, new AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                Map<String, Object> map = makeAttributionLog(context, adKey, targetGameCode, userId);

				// Attribution actions used here are 1 for impression, 3 for install and 4 for
				// launch.
				LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 3, map);
            }
        });
	}

	public static void launch(
		final Context context,
		final String targetGameCode,
		final String userId
		) {
        Utils.getAdvertisingId(context, new AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                Map<String, Object> map = makeAttributionLog(context, 0, targetGameCode, userId);

				LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 4, map);
            }
        });
	}
}
