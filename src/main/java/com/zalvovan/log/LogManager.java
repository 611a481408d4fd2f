/*
 * Collects game log records, adds a shared block of session and device fields, and posts them
 * gzipped to the session's "logUrl". addGameLogData sends a record at once, and saveGameLogData
 * puts records straight into the QueueFile store. When a send fails, the callback stamps retry
 * fields on each record and appends it to that store. A daemon timer started by makeLogTimer reads
 * up to five queued records each minute, when memory allows, and sends them through the same path,
 * so failed records are queued again. All state lives in one lazily created singleton.
 */
package com.zalvovan.log;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * This class includes the sending game log data.
 */
public class LogManager {

	private static final String TAG = "LogManager";

	final static Object lock = new Object();
	/**
	 * Guards the replacement of the periodic task, so two makeLogTimer calls cannot cancel and
	 * rebuild it at the same time.
	 */
	final static Object timer_lock = new Object();

	// Constants
	public static final String PREFS_NAME = "GAME_LOG_DATA";
	public static final String PREFS_KEY = "GAME_LOG_DATA_KEY";
	public static final String PREFS_FAIL_COUNT = "GAME_LOG_FAIL_COUNT";

	// Maximum number of logs sent per timer tick
	private final int SEND_LOG_COUNT = 5;
	// Minimum remaining memory (MB) required to send saved logs
	private final long SEND_LOG_LIMIT_MEMORY = 2;

	/**
	 * A daemon timer created once per instance; its thread does not keep the process alive.
	 */
	private Timer timer;
	private TimerTask task;

	/**
	 * May be null before ActivityManager holds an application context, so callers check the
	 * result.
	 */
	final Context getContext() {
		return ActivityManager.getInstance().getApplicationContext();
	}

	/**
	 * Interface to return result of sending game log.
	 */
	static interface SendGameLogDataListener {
		/**
		 * Called after sending game log.
		 * 
		 * @param success
		 *            (required) True if success, else false.
		 * @param message
		 *            (required) The cause of failure sending game log.
		 */
		public void onSend(boolean success, String message);
	}

	/**
	 * Manage LogManager's instance.
	 */
	static class LogManagerHolder {
		/**
		 * Built on the first getInstance call, because the holder class is initialised only then;
		 * JVM class initialisation makes this single creation thread-safe.
		 */
		static final LogManager instance = new LogManager();

		private LogManagerHolder() {
		}
	}

	protected LogManager() {
		timer = new Timer("ZalvovanSLog", true);
	}

	/**
	 * Get LogManager instance.
	 * 
	 * @return LogManager instance.
	 */
	public static LogManager getInstance() {
		return LogManagerHolder.instance;
	}

	/**
	 * Make timer which is in charge of sending log data to server periodically.
	 */
	public void makeLogTimer() {
		synchronized (timer_lock) {
			if (task != null) {
				// Cancelling the earlier task first keeps repeated calls from stacking several
				// periodic sends on the same timer.
				task.cancel();
			}
			task = new TimerTask() {

				@Override
				public void run() {
					Context context = getContext();
					if (context == null) {
						Log.e(TAG, "It is the time to saved log. but context is null");
						return;
					}
					
					// The size is read once here and bounds the loop below.
					int gameLogSize = QueueFile.getInstance().size();
					if (gameLogSize == 0) {
						Log.v(TAG, "It is the time to saved log. but saved fail log is null or empty");
						return;
					}

					// Saved logs are sent only while enough memory remains.
					Runtime rt = Runtime.getRuntime();
					long totalMemory = rt.totalMemory();
					long maxMemory = rt.maxMemory();
					long freeMemory = rt.freeMemory();
					long useableMemory = maxMemory - totalMemory;
					// Remaining heap is the unallocated heap (max minus total) plus the free space
					// inside the allocated heap. Example: max 64 MB, total 40 MB and free 5 MB
					// give 29 MB, which passes the 2 MB floor.
					long remainMemory = useableMemory + freeMemory;
					long remainMemoryMB = (remainMemory / (1024 * 1024));
					if (SEND_LOG_LIMIT_MEMORY <= remainMemoryMB) {

						List<Map<String, Object>> gameLogDataList = new ArrayList<Map<String, Object>>();
						QueueFile queueFile = QueueFile.getInstance();
						for (int i = 0; i < gameLogSize; i++) {
							try {
								// Records whose peek returns null are skipped. Any read or
								// conversion error stops collecting, and whatever was gathered is
								// still sent.
								JSONObject queueData = queueFile.peek();
								if(queueData != null) {
									Map<String, Object> data = Utils.toMap(queueData);
									gameLogDataList.add(data);
								}
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}

							// Send up to 5,
							if (SEND_LOG_COUNT == gameLogDataList.size()) {
								// Stops once five records are gathered, even when more are queued.
								break;
							}
						}
						// A failed send queues these records again through the retry callback; an
						// empty batch is rejected inside this call.
						sendGameLogListToServer(context, gameLogDataList);
					} else {
						Log.v(TAG, "It is the time to saved log. but remainMemoryMB : " + remainMemoryMB);
					}
				}
			};
		}

		// Reset interval value
		int value = 1;
		Log.v(TAG, "getSendGameLogDataIntervalMin : " + value);
		// value is fixed at 1, so the interval is 60 * 1 * 1000 = 60000 ms: the first run comes
		// after one minute and then one every minute.
		long interval = (60 * value) * 1000;
		try {
			// Timer.schedule throws IllegalStateException if the timer was cancelled or the task
			// was already scheduled; here that is caught and only printed.
			timer.schedule(task, interval, interval);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add game log.
	 * 
	 * @param gameLogData
	 *            (required) A map data of game logs.
	 */
	public void addGameLogData(Map<String, Object> gameLogData) {
		Context context = getContext();
		if (context == null) {
			Log.e(TAG, "addGameLogData. context is null");
			return;
		}

		if (gameLogData == null) {
			Log.e(TAG, "addGameLogData. gameLogData is null");
			return;
		}

		Log.v(TAG, "addGameLogData . gameLogData : " + gameLogData);

		// The common fields are written into the caller's own map and overwrite any keys of the
		// same name it already had.
		gameLogData.putAll(getCommonLog());

		List<Map<String, Object>> gameLogDataList = new ArrayList<Map<String, Object>>();
		gameLogDataList.add(gameLogData);

		// Sent at once as a one-record batch rather than queued; the record reaches QueueFile only
		// if the send fails.
		sendGameLogListToServer(context, gameLogDataList);
	}

	/**
	 * Save game logs on temp storage.
	 * 
	 * @param gameLogDatas
	 *            (required) A list of game log data to add.
	 */
	synchronized final void addGameLogDataList(Context context, List<Map<String, Object>> gameLogDatas) {

		// Synchronized on this instance, as saveGameLogData is, so the two never append to the
		// queue at the same time.
		Log.v(TAG, "addGameLogDataList.");

		if (context == null) {
			Log.e(TAG, "addGameLogDataList. context is null");
			return;
		}

		if(gameLogDatas == null || gameLogDatas.size() == 0) {
			Log.v(TAG, "addGameLogDataList. gameLogDatas is null or empty");
			return;
		}

		QueueFile queueFile = QueueFile.getInstance();
		// Each record is converted and appended on its own, so a record that fails to convert is
		// skipped and the rest are still stored.
		for (Map<String, Object> gameLog : gameLogDatas) {
			try {
				JSONObject gameLogJSON = (JSONObject) Utils.toJSON(gameLog);				
				queueFile.add(gameLogJSON);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save game log data on storage.
	 * 
	 * @param context
	 *            (required)
	 * @param gameLogData
	 *            (required) A map data of game logs.
	 */
	public synchronized void saveGameLogData(Context context, Map<String, Object> gameLogData) {
		// There is no context check here, because storage goes through the QueueFile singleton.
		if (gameLogData == null || gameLogData.size() == 0) {
			Log.e(TAG, "saveGameLogData. gameLogData is null or empty");
			return;
		}

		// The common fields, including I_Now and a fresh I_LogKey, are fixed at save time, not
		// when the timer later sends the record.
		gameLogData.putAll(getCommonLog());
		try {
			JSONObject gameLogDataJSONObject = (JSONObject) Utils.toJSON(gameLogData);
			QueueFile queueFile = QueueFile.getInstance();
			queueFile.add(gameLogDataJSONObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the I_ChannelType data.
	 */
	private String getChannelTypeData() {
		StringBuffer channelType = new StringBuffer();
		Context context = ActivityManager.getInstance().getApplicationContext();
		ChannelManager channelManager = ChannelManager.getInstance();
		
		// Stays true only when no channel key has a connected ID.
		boolean isZalvovan = true;
		for (String channelKey : channelManager.getChannelKeys()) {
			String channelID = ChannelDataManager.getConnectedChannelID(context, channelKey);
			if (!TextUtils.isEmpty(channelID)) {
				isZalvovan = false;
				if (channelType.length() > 0) {
					channelType.append(",");
				}
				// Codes of connected channels are joined with commas; for example, connected
				// channels with codes X and Y give "X,Y".
				channelType.append(channelManager.getChannel(channelKey).getCode());
			}
		}
		
		if(isZalvovan) {
			// With no connected channel, the type is "100".
			channelType.append("100");
		}		

		return channelType.toString();
	}

	/**
	 * Get common game log data.
	 */
	private Map<String, Object> getCommonLog() {
		SessionImpl session = SessionImpl.getInstance();
		Map<String, Object> commonLogData = new HashMap<String, Object>();

		commonLogData.put("I_PID", session.getPlayerID());
		commonLogData.put("I_CountryCD", session.getCountryCode());
		commonLogData.put("I_LanguageCD", Locale.getDefault().toString());
		commonLogData.put("I_OS", "1");
		commonLogData.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
		commonLogData.put("I_DeviceModel", Utils.getDeviceModelName());
		commonLogData.put("I_TimeZone", Utils.getTimeZoneOnLog());
		commonLogData.put("I_SDKVersion", Configuration.getSDKVersion());
		commonLogData.put("I_ChannelType", getChannelTypeData());
		// A placeholder, replaced below by the session's client IP or by an empty string.
		commonLogData.put("I_ConnectIP", "0");
		commonLogData.put("I_TID", session.getTrackingID());

		// A random UUID with its hyphens removed and upper-cased gives a 32-character hex key on
		// each call.
		String uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
		commonLogData.put("I_LogKey", uuid);

		String city = session.getCity();
		if (TextUtils.isEmpty(city)) {
			// Missing optional values are stored as empty strings, so every record carries the
			// same set of keys.
			commonLogData.put("I_City", new String());
		} else {
			commonLogData.put("I_City", city);
		}

		String joinedCountryCode = session.getJoinedCountryCode();
		if (TextUtils.isEmpty(joinedCountryCode)) {
			commonLogData.put("I_JoinedCountryCode", new String());
		} else {
			commonLogData.put("I_JoinedCountryCode", joinedCountryCode);
		}

		Context appContext = ActivityManager.getInstance().getApplicationContext();
		// The null case is only logged; the null context is still passed to the ID and version
		// lookups below.
		if (appContext == null) {
			Log.e(TAG, "context is null");
		}

		String region = session.getRegion();
		if (TextUtils.isEmpty(region)) {
			commonLogData.put("I_Region", new String());
		} else {
			commonLogData.put("I_Region", region);
		}

		String udid = Utils.getAndroidID(appContext);
		if (TextUtils.isEmpty(udid)) {
			Log.e(TAG, "ANDROID_ID is null or empty");
			commonLogData.put("I_UDID", new String());
		} else {
			commonLogData.put("I_UDID", udid);
		}

		String connectIP = session.getClientIP();
		if (TextUtils.isEmpty(connectIP)) {
			commonLogData.put("I_ConnectIP", new String());
		} else {
			commonLogData.put("I_ConnectIP", connectIP);
		}

		String platformADID = Utils.getAdvertisingId(appContext, null);
		if (TextUtils.isEmpty(platformADID)) {
			commonLogData.put("I_PlatformADID", new String());
		} else {
			commonLogData.put("I_PlatformADID", platformADID);
		}


		// Default is empty
		String world = session.getWorld();
		if (TextUtils.isEmpty(world)) {
			commonLogData.put("I_World", new String());
		} else {
			commonLogData.put("I_World", world);
		}

		String gameVersion = Utils.getAppVersion(appContext);
		commonLogData.put("I_GameVersion", gameVersion);
		
		// Local time with milliseconds after a colon; Locale.US keeps the digits Western whatever
		// the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
		Calendar cal = Calendar.getInstance();
		String nowTime = sdf.format(cal.getTime());
		commonLogData.put("I_Now", nowTime);

		return commonLogData;
	}

	/**
	 * Send game log to server.
	 * 
	 * @param gameLogDataList
	 *            (required) A list of game log data to add.
	 */
	final void sendGameLogListToServer(final Context c, final List<Map<String, Object>> gameLogDataList) {
		if (gameLogDataList == null || gameLogDataList.size() == 0) {
			Log.e(TAG, "gameLogDataList is null");
			return;
		}

		// Wraps the batch in an envelope of fixed zero IDs, the player ID, the game code and the
		// request time, with the records themselves under I_LogDes.
		Map<String, Object> preparationGameLogData = new HashMap<String, Object>();
		preparationGameLogData.put("I_LogId", 0);
		preparationGameLogData.put("I_LogDetailId", 0);
		preparationGameLogData.put("I_PCSeq", 0);
		preparationGameLogData.put("I_PID", SessionImpl.getInstance().getPlayerID());
		preparationGameLogData.put("I_GameCode", "netmarbles");
		preparationGameLogData.put("I_ConnectIP", "0"); // Surely 0
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
		Calendar cal = Calendar.getInstance();
		String nowTime = sdf.format(cal.getTime());
		preparationGameLogData.put("I_RequestTime", nowTime);
		preparationGameLogData.put("I_LogDes", gameLogDataList);

		sendGameLog(preparationGameLogData, new SendGameLogDataListener() {

			@Override
			public void onSend(boolean success, String message) {
				if (success) {
					Log.d(TAG, "Send game log success");
				} else {
					// Send fail for log. Store data being tried retry.
					Log.d(TAG, "Send game log failed. add fail log");
					// The callback captures gameLogDataList, so the exact records of this batch
					// are queued again with retry fields.
					List<Map<String, Object>> retryGameLogDataList = getRetryGameLogDataList(gameLogDataList, message);
					addGameLogDataList(c, retryGameLogDataList);
				}
			}
		});
	}

	private void sendGameLog(Map<String, Object> preparationGameLogData,
			final SendGameLogDataListener listener) {
		// Without a "logUrl" in the session nothing is sent, and the listener gets the failure
		// "unavailableNetwork".
		final String logUrl = SessionImpl.getInstance().getUrl(
				"logUrl");
		if (logUrl == null) {
			if (listener == null) {
				Log.v(TAG, "sendGameLog. listener is null");
			} else {
				Activity activity = ActivityManager.getInstance().getActivity();
				if (activity == null) {
					Log.v(TAG, "sendGameLog. Activity is null");
					// With no activity, the listener runs on the current thread instead of the UI
					// thread.
					listener.onSend(false, "unavailableNetwork");
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onSend(false, "unavailableNetwork");
						}
					});
				}
			}
		} else {
			HttpAsyncTask httpAsyncTask = new HttpAsyncTask(logUrl, "POST");

			httpAsyncTask.addHeader("Content-Encoding", "gzip");
			httpAsyncTask.addHeader("Charset", "UTF-8");
			httpAsyncTask.addHeader("Content-type", "application/octet-stream");

			// The body is the text "body=" followed by the envelope JSON; it is gzipped below and
			// sent as octet-stream.
			String params = "body=" + ((JSONObject) Utils.toJSON(preparationGameLogData)).toString();

			Log.v(TAG, new StringBuffer().append("Request sendGameLog\n").append("body : ").append(params).toString());

			byte[] gzipData = encodeToGZip(params);
			httpAsyncTask.execute(gzipData, new HttpAsyncTaskListener() {
				@Override
				public void onReceive(Result result, String response) {
					if (result.isSuccess()) {
						if (TextUtils.isEmpty(response)) {
							if (listener != null) {
								listener.onSend(false, "responseNull");
							}
						} else if (response.equals("\"OK\"")) {
							if (listener != null) {
								listener.onSend(true, null);
							}
						} else if (response.equals("\"RETRY\"")) {
							if (listener != null) {
								listener.onSend(false, "responseRetry");
							}
						} else {
							// Any other non-empty reply is logged but reported as success, so
							// those records are not queued again.
							Log.w(TAG, "Unexpected result : " + response);
							if (listener != null) {
								listener.onSend(true, null);
							}
						}
					} else if (result.getHttpStatusCode() != 0) {
						if (listener != null) {
							// An HTTP failure passes its status code as the reason; for example,
							// 500 becomes "500".
							listener.onSend(false, Integer.toString(result.getHttpStatusCode()));
						}
					} else {
						// 65540: request timed out
						if (result.getCode() == 65540) {
							if (listener != null) {
								listener.onSend(false, "timeout");
							}
						} else {
							if (listener != null) {
								listener.onSend(false, "unavailableNetwork");
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Get game log data retried.
	 * @param gameLogDataList
	 *            (required) Game log data failed in the previous.
	 * @param failMessage
	 *            (option) Cause of previous failure.
	 */
	final List<Map<String, Object>> getRetryGameLogDataList(List<Map<String, Object>> gameLogDataList,
			String failMessage) {
		List<Map<String, Object>> gameLogDataListForRetry = new ArrayList<Map<String, Object>>();
		// A null input gives an empty list, which addGameLogDataList then ignores.
		if (gameLogDataList == null) {
			return gameLogDataListForRetry;
		}

		if (TextUtils.isEmpty(failMessage)) {
			// Without a reason, the same list object is returned unchanged, with no retry fields.
			return gameLogDataList;
		}

		for (Map<String, Object> gameLogData : gameLogDataList) {
			// Each record is copied, so the caller's maps are left unchanged.
			Map<String, Object> gameLogDataForRetry = new HashMap<String, Object>(gameLogData);
			int retryCount = 1;
			if (gameLogDataForRetry.containsKey("I_RetryCount")) {
				// Example: a record holding I_RetryCount 2 goes back with 3, and a record without
				// the key gets 1; the stored count is read as an Integer.
				retryCount = (Integer) gameLogDataForRetry.get("I_RetryCount");
				retryCount = (retryCount + 1);
			}

			gameLogDataForRetry.put("I_RetryCount", retryCount);
			gameLogDataForRetry.put("I_RetryReason", failMessage);

			gameLogDataListForRetry.add(gameLogDataForRetry);
		}
		return gameLogDataListForRetry;
	}

	/**
	 * Encode data to gzip.
	 */
	private byte[] encodeToGZip(String s) {
		ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
		GZIPOutputStream zipStream = null;
		try {
			zipStream = new GZIPOutputStream(arrayStream);
			zipStream.write(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipStream != null) {
				try {
					// Closing finishes the gzip stream and writes its trailer, so toByteArray must
					// come after it.
					zipStream.close();
				} catch (IOException e) {
				}
			}
		}

		// On an encoding or write error, the bytes written so far are returned.
		byte[] zipByte = arrayStream.toByteArray();
		return zipByte;
	}
}
