/*
 * Static push-notification API. Each public method logs its parameters, gets the current Activity
 * from ActivityManager, checks its arguments and, for server calls, the game token from
 * SessionImpl. It then hands the work to the PushImpl singleton along with the application
 * context. Callback methods wrap the caller's listener in a local listener that logs the result
 * and reposts it to the UI thread through the captured Activity. The local-notification methods
 * return their result directly instead of calling a listener. An Activity must already be
 * registered with ActivityManager, which the error log ties to Session.createSession. The nested
 * interfaces and value classes carry results back to callers.
 */
package com.zalvovan;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.push.impl.PushImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push 관련 기능을 담당하는 클래스
 */
public class Push {
	
	/**
	 * Log tag shared by every Log call in the class; it is the fully qualified class name.
	 */
	final static String TAG = Push.class.getName();
	

	/**
	 * 공지 Push의 알림 ID 값이며 0이다. 이 값 이하의 알림 ID는 사용할 수 없다.
	 */
	private static int NOTICE_PUSH = 0;

	/**
	 * 클라이언트에서 게임 유저에게 Push 알림을 발송한다.
	 *
	 * @param message 상대에게 전달할 메시지
	 * @param playerIDList 상대 플레이어 아이디 목록.
	 * @param listener 콜백 리스너
	 */
	public static void sendPushNotification(String message, List<String> playerIDList, final Push.SendPushNotificationListener listener) {
		// Built before any check, so even rejected calls record their inputs; the same text goes
		// to both the API-call log and the debug log.
		final String paramText = "Parameters" +
				"\nmessage : " + message +
				"\nplayerIDList : " + playerIDList +
				"\nlistener : " + listener;
		Log.APICalled("void Push.sendPushNotification()", paramText);
		Log.d(TAG, paramText);
		
		// Checked first because each later path needs the Activity, both to post callbacks with
		// runOnUiThread and to get the application context handed to PushImpl.
		final Activity activity = ActivityManager.getInstance().getActivity();
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			final Result result = new Result(196610, "Activity is null");
			final String message2 = result.toString();
			Log.d(TAG, "sendPushNotification_callback " + message2);
			Log.APICallback("void Push.sendPushNotification()", message2);
			// Without an Activity there is nothing to post to, so this one failure calls the
			// listener synchronously on the caller's thread, before the method returns; every
			// other outcome is delivered through runOnUiThread.
			if(listener != null) {
				listener.onSend(result);
			}
			return;
		}

		// TextUtils.isEmpty treats null and "" alike, so both are rejected with error code 196610.
		if(TextUtils.isEmpty(message)) {
			Log.e(TAG, "message is null");
			final Result result = new Result(196610, "message is null");
			final String message3 = result.toString();
			Log.d(TAG, "sendPushNotification_callback " + message3);
			Log.APICallback("void Push.sendPushNotification()", message3);
			if(listener != null) {
				// runOnUiThread runs the Runnable at once when the caller is already on the UI
				// thread, and otherwise queues it, so the listener may fire before or after this
				// method returns.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onSend(result);
					}
				});
			}
			return;
		}
				
		// Only the list itself is checked; its entries are not, so a list holding null or empty
		// IDs still reaches PushImpl.
		if(playerIDList == null || playerIDList.size() == 0) {
			Log.e(TAG, "playerIDList is null or empty");
			final Result result = new Result(196610, "playerIDList is null or empty");
			final String message2 = result.toString();
			Log.d(TAG, "sendPushNotification_callback " + message2);
			Log.APICallback("void Push.sendPushNotification()", message2);
			if(listener != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onSend(result);
					}
				});
			}
			return;
		}
		// The token check comes after the local argument checks and uses its own code, 196609, so
		// callers can tell a missing login from bad arguments or a missing Activity, which use
		// 196610.
		if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
			Log.e(TAG, "Not authenticated");
			final Result result = new Result(196609, "Not authenticated");
			final String message2 = result.toString();
			Log.d(TAG, "sendPushNotification_callback " + message2);
			Log.APICallback("void Push.sendPushNotification()", message2);
			if(listener != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onSend(result);
					}
				});
			}
			return;
		}

		// Wraps the caller's listener so that each PushImpl result is logged once and then handed
		// to the caller on the UI thread, whatever thread PushImpl reports on. The caller's
		// listener may be null; the result is still logged.
		Push.SendPushNotificationListener listener_ = new Push.SendPushNotificationListener() {
					@Override
					public void onSend(final Result result) {
						final String message = result.toString();
						Log.d(TAG, "sendPushNotification_callback " + message);
						Log.APICallback("void Push.sendPushNotification()", message);
						if(listener != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onSend(result);
								}
							});
						}
					}
				};
		// Passes the application context rather than the Activity. This overload passes null
		// extras, so no notification ID goes with the push.
		PushImpl.getInstance().sendPush(activity.getApplicationContext(), message, playerIDList, null, listener_);
	}

	/**
	 * 클라이언트에서 게임 유저에게 Push 알림을 발송한다.
	 *
	 * @param message 상대에게 전달할 메시지
	 * @param notificationID 알림 아이디
	 * @param playerIDList 상대 플레이어 아이디 목록.
	 * @param listener 콜백 리스너
	 */
	public static void sendPushNotification(String message, int notificationID, List<String> playerIDList, final Push.SendPushNotificationListener listener) {
		// Same flow as the overload without an ID, with one more check: notificationID must pass
		// the NOTICE_PUSH bound before the list and the token are checked.
		final String paramText = "Parameters" +
				"\nmessage : " + message +
				"\nnotificationID : " + notificationID +
				"\nplayerIDList : " + playerIDList +
				"\nlistener : " + listener;
		Log.APICalled("void Push.sendPushNotification()", paramText);
		Log.d(TAG, paramText);

		final Activity activity = ActivityManager.getInstance().getActivity();
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			final Result result = new Result(196610, "Activity is null");
			final String message2 = result.toString();
			Log.d(TAG, "sendPushNotification_callback " + message2);
			Log.APICallback("void Push.sendPushNotification()", message2);
			if(listener != null) {
				listener.onSend(result);
			}
			return;
		}

		if(TextUtils.isEmpty(message)) {
			Log.e(TAG, "message is null");
			final Result result = new Result(196610, "message is null");
			final String message3 = result.toString();
			Log.d(TAG, "sendPushNotification_callback " + message3);
			Log.APICallback("void Push.sendPushNotification()", message3);
			if(listener != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onSend(result);
					}
				});
			}
			return;
		}

		// The order of checks decides which error is reported: with an empty message and id 0, the
		// caller gets "message is null", because the message is checked first.
		if(NOTICE_PUSH >= notificationID) {
			Log.e(TAG, "notificationId is wrong.\n" +
					" 0 : notice push\n" +
					" can not be less than 0.\n" +
					" notificationId : "  +notificationID);
			final Result result = new Result(196610, "notificationID is wrong");
			final String message3 = result.toString();
			Log.d(TAG, "sendPushNotification_callback " + message3);
			Log.APICallback("void Push.sendPushNotification()", message3);
			if(listener != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onSend(result);
					}
				});
			}
			return;
		}

		if(playerIDList == null || playerIDList.size() == 0) {
			Log.e(TAG, "playerIDList is null or empty");
			final Result result = new Result(196610, "playerIDList is null or empty");
			final String message2 = result.toString();
			Log.d(TAG, "sendPushNotification_callback " + message2);
			Log.APICallback("void Push.sendPushNotification()", message2);
			if(listener != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onSend(result);
					}
				});
			}
			return;
		}
		if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
			Log.e(TAG, "Not authenticated");
			final Result result = new Result(196609, "Not authenticated");
			final String message2 = result.toString();
			Log.d(TAG, "sendPushNotification_callback " + message2);
			Log.APICallback("void Push.sendPushNotification()", message2);
			if(listener != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onSend(result);
					}
				});
			}
			return;
		}

		Push.SendPushNotificationListener listener_ = new Push.SendPushNotificationListener() {
					@Override
					public void onSend(final Result result) {
						final String message = result.toString();
						Log.d(TAG, "sendPushNotification_callback " + message);
						Log.APICallback("void Push.sendPushNotification()", message);
						if(listener != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onSend(result);
								}
							});
						}
					}
				};
		// The ID travels to PushImpl as a boxed Integer under the key "notificationID"; for
		// example, id 7 becomes the single entry {"notificationID"=7}.
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("notificationID", notificationID);
		PushImpl.getInstance().sendPush(activity.getApplicationContext(), message, playerIDList, extras, listener_);
	}
	
	/**
	 * 로컬에서 수신할 Push 알림을 설정한다.
	 *
	 * @param use Push 알림 수신 여부
	 * @param notificationID 알림 아이디
	 * @param listener 콜백 리스너
	 */
	public static void setUseLocalPushNotification(boolean use, int notificationID, final Push.SetUsePushNotificationListener listener) {
		// Purely local setting: there is no game-token check, only the Activity and notificationID
		// checks.
		final String paramText = "Parameters" +
				"\nuse : " + use +
				"\nnotificationID : " + notificationID +
				"\nlistener : " + listener;
		Log.APICalled("void Push.setUsePushNotification()", paramText);
		Log.d(TAG, paramText);
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			final Result result = new Result(196610, "Activity is null");
			final String message = result.toString();
			Log.d(TAG, "setUsePushNotification_callback " + message);
			Log.APICallback("void Push.setUsePushNotification()", message);
			if(listener != null) {
				listener.onSet(result);
			}
			return;
		}

		// Unlike the other methods, here the error Result is built inside the Runnable, and both
		// logs record the plain text "notificationID <= 0" rather than a Result string.
		if(NOTICE_PUSH >= notificationID) {
			StringBuffer msg = new StringBuffer();
			msg.append("notificationId is wrong.")
					.append("\n 0 : notice push")
					.append("\n can not be less than 1.")
					.append("\n notificationId : " + notificationID);
			Log.e(TAG, msg.toString());
			Log.d(TAG, "setUsePushNotification_callback notificationID <= 0");
			Log.APICallback("void Push.setUsePushNotification()", "notificationID <= 0");
			if(listener != null) {
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						Result result = new Result(196610, "notificationID <= 0");
						listener.onSet(result);
					}
				});
			}
			return;
		}

			// Logs PushImpl's result and forwards it to the caller's listener on the UI thread; if
			// the listener is null, the result is only logged.
			Push.SetUsePushNotificationListener listener_ = new Push.SetUsePushNotificationListener() {					
					@Override
					public void onSet(final Result result) {
						final String message = result.toString();
						Log.d(TAG, "setUsePushNotification_callback " + message);
						Log.APICallback("void Push.setUsePushNotification()", message);
						if(listener != null) {
							activity.runOnUiThread(new Runnable() {					
								@Override
								public void run() {
									listener.onSet(result);
								}
							});
						}
					}
				};
			// The use flag and ID are passed through unchanged; whether a flag is stored per ID is
			// decided inside PushImpl.
			PushImpl.getInstance().setUseLocalPushNotification(activity.getApplicationContext(), use, notificationID, listener_);
	}

	/**
	 * 로컬에서 설정된 Push 알림 정보를 반환한다.
	 *
	 * @param listener 콜백 리스너
	 */
	public static void getUseLocalPushNotificationList(final Push.GetUsePushNotificationListListener listener) {
		// Takes no arguments apart from the listener, so the only early failure is a missing
		// Activity.
		final String paramText = "Parameters" + "\nlistener : " + listener;
		Log.APICalled("void Push.getUsePushNotificationList()", paramText);
		Log.d(TAG, paramText);

		final Activity activity = ActivityManager.getInstance().getActivity();
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result err = new Result(196610, "Activity is null");
			// On failure the listener gets an empty, non-null list, so callers can iterate it
			// without a null check.
			ArrayList<Push.UsePush> usePushList = new ArrayList<Push.UsePush>();
			final String message = err + "\n" + "usePushList : " + usePushList;
			Log.d(TAG, "getUsePushNotificationList_callback " + message);
			Log.APICallback("void Push.getUsePushNotificationList()", message);
			if(listener != null) {
				listener.onGet(err, usePushList);
			}
			return;
		}
		// Forwards the list object PushImpl supplies as is, without copying or filtering it.
		Push.GetUsePushNotificationListListener listener_ = new Push.GetUsePushNotificationListListener() {
					@Override
					public void onGet(final Result result, final List<Push.UsePush> usePushList) {
						final String message = result + "\n" + "usePushList : " + usePushList;
						Log.d(TAG, "getUsePushNotificationList_callback " + message);
						Log.APICallback("void Push.getUsePushNotificationList()", message);
						if(listener != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onGet(result, usePushList);
								}
							});
						}
					}
				};
			PushImpl.getInstance().getUseLocalPushNotificationList(activity.getApplicationContext(), listener_);
	}

	/**
	 * 로컬 Push 알림을 등록한다.
	 *
	 * @param sec 등록할 로컬 Push 알림 지속(지연)시간
	 * @param message 등록할 로컬 Push 알림 메시지
	 * @param notificationID 등록할 로컬 Push 알림 아이디
	 * @param soundFileName 등록할 로컬 Push 알림 사운드
	 * @param extras 확장 정보
	 * @returns 등록된 로컬 Push 알림 아이디, 실패 시 -1
	 */
	public static int setLocalNotification(int sec, String message, int notificationID, String soundFileName, Map<String, Object> extras) {
		// Synchronous: there is no listener, and the outcome is the returned ID.
		final String paramText = "Parameters" +
				"\nsec : " + sec +
				"\nmessage : " + message +
				"\nnotificationID : " + notificationID +
				"\nsoundFileName: " + soundFileName +
				"\nextras: " + extras;
		Log.APICalled("void Push.setLocalNotification()", paramText);
		Log.d(TAG, paramText);
		
		// Starts at -1 and is returned unchanged from every early exit, so -1 marks any check
		// failure; only PushImpl's return value replaces it.
		int localPushId = -1;
		Activity activity = ActivityManager.getInstance().getActivity();
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			final String strlocalPushId = "Activity is null" + "\n" + "localNotificationID : " + localPushId;;
			Log.d(TAG, strlocalPushId);
			Log.APIReturn("void Push.setLocalNotification()", strlocalPushId);
			return localPushId;
		} 

		// The delay must be at least 1 second; sec = 0 gives 1 > 0, true, and the method returns
		// -1 without scheduling anything.
		if(1 > sec) {
			Log.e(TAG, "sec is less than 1");			
			final String strlocalPushId = "sec is less than 1" + "\n" + "localNotificationID : " + localPushId;;
			Log.d(TAG, strlocalPushId);
			Log.APIReturn("void Push.setLocalNotification()", strlocalPushId);
			return localPushId;
		}
				
		if(TextUtils.isEmpty(message)) {
			Log.e(TAG, "message is null or empty");
			final String strlocalPushId = "message is null or empty" + "\n" + "localNotificationID : " + localPushId;;
			Log.d(TAG, strlocalPushId);
			Log.APIReturn("void Push.setLocalNotification()", strlocalPushId);
			return localPushId;
		}

		// Same ID bound as elsewhere: notificationID 5 passes, while 0 or -3 returns -1.
		if(NOTICE_PUSH >= notificationID) {
			StringBuffer msg = new StringBuffer();
			msg.append("notificationId is wrong.")
					.append("\n 0 : notice push")
					.append("\n can not be less than 1.")
					.append("\n notificationId : " + notificationID);
			Log.e(TAG, msg.toString());
			final String strlocalPushId = "notificationID is less than 0" + "\n" + "localNotificationID: " + localPushId;;
			Log.d(TAG, strlocalPushId);
			Log.APIReturn("void Push.setLocalNotification()", strlocalPushId);
			return localPushId;
		}
		// soundFileName and extras are not checked and may be null when passed on; the returned
		// value is whatever PushImpl gives back.
		localPushId = PushImpl.getInstance().setLocalNotification(activity.getApplicationContext(), sec, message, notificationID, soundFileName, extras);
		final String strlocalPushId = "localNotificationID : " + localPushId;;
		Log.d(TAG, strlocalPushId);
		Log.APIReturn("void Push.setLocalNotification()", strlocalPushId);
		return localPushId;
	}

	/**
	 * 로컬 Push 알림을 해제한다.
	 *
	 * @param localPushID 해제할 알림 아이디
	 * @returns 성공 여부
	 */
	public static boolean cancelLocalNotification(int localPushID) {
		// Synchronous like setLocalNotification; the boolean returned is the only outcome.
		final String paramText = "Parameters" + "\nlocalPushID : " + localPushID;
		Log.APICalled("boolean Push.cancelLocalNotification()", paramText);
		Log.d(TAG, paramText);
		
		// Stays false on each early exit, so false covers both a failed check and an unsuccessful
		// cancel in PushImpl.
		boolean result = false;
		Activity activity = ActivityManager.getInstance().getActivity();
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called.\n" +
					" activity is null");
			Log.d(TAG, "Activity is null\nreturn : " + result);
			Log.APIReturn("boolean Push.cancelLocalNotification()", "Activity is null\nreturn : " + result);
			return result;
		}

		// ID 0 belongs to the notice push, so it and any lower value cannot be cancelled through
		// this method.
		if(NOTICE_PUSH >= localPushID) {
			StringBuffer msg = new StringBuffer();
			msg.append("localNotificationID is wrong.")
					.append("\n 0 : notice push")
					.append("\n can not be less than 1.")
					.append("\n localNotificationID : " + localPushID);
			Log.e(TAG, msg.toString());
			Log.d(TAG, "localPushID less than 1\nreturn : " + result);
			Log.APIReturn("boolean Push.cancelLocalNotification()", "localPushID less than 1\nreturn : " + result);
			return result;
		}

		// The method returns PushImpl's answer as is, after logging it.
		result = PushImpl.getInstance().cancelLocalNotification(activity.getApplicationContext(), localPushID);
		Log.d(TAG, "return : " + result);
		Log.APIReturn("boolean Push.cancelLocalNotification()", "return : " + result);

		return result;
	}

	/**
	 * 등록된 모든 로컬 Push 알림을 해제한다.
	 */
	public static void deleteAllNotification() {
		// Logs null as its parameter text, and it has no return or callback log, because there is
		// no result to report.
		Log.APICalled("void Push.deleteAllNotification()", null);
		
		Activity activity = ActivityManager.getInstance().getActivity();
		// With no Activity the method only logs an error and returns; the caller gets no signal
		// that nothing was cleared.
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called.\n" +
					" activity is null");
			return;
		}
		
		// Clears through the application context, so this does not depend on the Activity staying
		// alive.
		PushImpl.getInstance().deleteAllNotification(activity.getApplicationContext());
	}

	/**
	 * 게임 Push 알림수신여부를 설정한다.
	 *
	 * @param notice 알림 수신 여부
	 * @param game 알림 수신 여부
	 * @param nightNotice 알림 수신 여부
	 * @param listener 콜백 리스너
	 */
	public static void setAllowPushNotification(Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice, final Push.SetAllowPushNotificationListener listener) {
		// The three settings are not checked here; null values reach PushImpl unchanged.
		final String paramText = "Parameters" +
				"\nnotice : " + notice +
				"\ngame" + game +
				"\nnightNotice" + nightNotice +
				"\nlistener : " + listener;
		Log.APICalled("void Push.setAllowPushNotification()", paramText);
		Log.d(TAG, paramText);
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result err = new Result(196610, "Activity is null");
			final String message = err.toString();
			Log.d(TAG, "setAllowPushNotification_callback " + message);
			Log.APICallback("void Push.setAllowPushNotification()", message);
			if(listener != null) {
				listener.onSet(err);
			}
			return;
		}
		// The token is read once, and the same value is both checked and sent, so a session change
		// between the two steps cannot split them.
		String gameToken = SessionImpl.getInstance().getGameToken();
		if (TextUtils.isEmpty(gameToken)) {
			Log.e(TAG, "Not authenticated");
			Result err = new Result(196609, "Not authenticated");
			final String message = err.toString();
			Log.d(TAG, "setAllowPushNotification_callback " + message);
			Log.APICallback("void Push.setAllowPushNotification()", message);
			if(listener != null) {
				// Copies err into a final local so that the anonymous Runnable can capture it.
				final Result result = err;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onSet(result);
					}
				});
			}
			return;
		}
		Push.SetAllowPushNotificationListener listener_ = new Push.SetAllowPushNotificationListener() {
					@Override
					public void onSet(final Result result) {
						final String message = result.toString();
						Log.d(TAG, "setAllowPushNotification_callback " + message);
						Log.APICallback("void Push.setAllowPushNotification()", message);
						if(listener != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onSet(result);
								}
							});
						}
					}
				};
			// The player ID is read from SessionImpl after the token check and is not checked for
			// emptiness.
			String userId = SessionImpl.getInstance().getPlayerID();
			PushImpl.getInstance().requestUpdateAllowPush(activity.getApplicationContext(), userId, notice, game, nightNotice, gameToken, listener_);
	}

	/**
	 * 게임 Push 알림수신여부를 반환한다.
	 *
	 * @param listener 콜백 리스너
	 */
	public static void getAllowPushNotification(final Push.GetAllowPushNotificationListener listener) {
		// Unlike the setter, this read path checks no game token; it sends only the player ID.
		final String paramText = "Parameters" + "\nlistener : " + listener;
		Log.APICalled("void Push.getAllowPushNotification()", paramText);
		Log.d(TAG, paramText);
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result err = new Result(196610, "Activity is null");
			// With no Activity, all three settings are reported as OFF alongside the error Result.
			Push.AllowPushNotification tmp = Push.AllowPushNotification.OFF;
			final String message = err + "\n" + "Notice : " + tmp + "\n" + "Game : " + tmp + "\n" + "NightNotice : " + tmp;
			Log.d(TAG, "getAllowPushNotification_callback " + message);
			Log.APICallback("void Push.getAllowPushNotification()", message);
			if(listener != null) {
				listener.onGet(err, tmp, tmp, tmp);
			}
			return;
		}
		Push.GetAllowPushNotificationListener listener_ = new Push.GetAllowPushNotificationListener() {
					@Override
					public void onGet(final Result result, final Push.AllowPushNotification notice, final Push.AllowPushNotification game, final Push.AllowPushNotification nightnotice) {
						final String message = result + "\n" + "Notice : " + notice + "\n" + "Game : " + game + "\n" + "NightNotice : " + nightnotice;
						Log.d(TAG, "getAllowPushNotification_callback " + message);
						Log.APICallback("void Push.getAllowPushNotification()", message);
						if(listener != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onGet(result, notice, game, nightnotice);
								}
							});
						}
					}
				};
				// Player ID only; the token is not read or passed on this path.
				String userId = SessionImpl.getInstance().getPlayerID();
			PushImpl.getInstance().requestAllowPush(activity.getApplicationContext(), userId, listener_);
	}

	/**
	 * 월드Push 알림 수신 여부를 설정한다.
	 *
	 * @param worldAllowPushNotifications 월드Push 알림 수신여부 데이터
	 * @param listener 콜백 리스너
	 */
	public static void setWorldsAllowPushNotification(List<Push.WorldAllowPushNotification> worldAllowPushNotifications, final Push.SetWorldsAllowPushNotificationListener listener) {
		// Server update; it needs a non-empty game token, as setAllowPushNotification does.
		final String paramText = "Parameters" +
				"\nworldAllowPushNotifications : " + worldAllowPushNotifications +
				"\nlistener" + listener;
		Log.APICalled("void Push.setWorldsAllowPushNotification()", paramText);
		Log.d(TAG, paramText);
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result err = new Result(196610, "Activity is null");
			final String message = err.toString();
			Log.d(TAG, "setWorldsAllowPushNotification_callback " + message);
			Log.APICallback("void Push.setWorldsAllowPushNotification()", message);
			if(listener != null) {
				listener.onSet(err);
			}
			return;
		}
		// The token is only checked here: requestUpdateWorldsAllowPush receives the context, the
		// list and the listener, not the token.
		String gameToken = SessionImpl.getInstance().getGameToken();
		if (TextUtils.isEmpty(gameToken)) {
			Log.e(TAG, "Not authenticated");
			Result err = new Result(196609, "Not authenticated");
			final String message = err.toString();
			Log.d(TAG, "setWorldsAllowPushNotification_callback " + message);
			Log.APICallback("void Push.setWorldsAllowPushNotification()", message);
			if(listener != null) {
				final Result result = err;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onSet(result);
					}
				});
			}
			return;
		}
		Push.SetWorldsAllowPushNotificationListener listener_ = new Push.SetWorldsAllowPushNotificationListener() {
					@Override
					public void onSet(final Result result) {
						final String message = result.toString();
						Log.d(TAG, "setWorldsAllowPushNotification_callback " + message);
						Log.APICallback("void Push.setWorldsAllowPushNotification()", message);
						if(listener != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onSet(result);
								}
							});
						}
					}
				};
		// The list is passed as given; a null or empty list is not rejected here.
		PushImpl.getInstance().requestUpdateWorldsAllowPush(activity.getApplicationContext(), worldAllowPushNotifications, listener_);
	}

	/**
	 * 월드Push 알림 수신 여부를 반환한다.
	 *
	 * @param listener 콜백 리스너
	 */
	public static void getWorldsAllowPushNotification(final Push.GetWorldsAllowPushNotificationListener listener) {
		// The only early failure is a missing Activity; there is no token check.
		final String paramText = "Parameters" + "\nlistener : " + listener;
		Log.APICalled("void Push.getWorldsAllowPushNotification()", paramText);
		Log.d(TAG, paramText);
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result err = new Result(196610, "Activity is null");
			final String message = err.toString();
			Log.d(TAG, "getWorldsAllowPushNotification_callback " + message);
			Log.APICallback("void Push.getWorldsAllowPushNotification()", message);
			if(listener != null) {
				// Here the missing-Activity failure passes a null list, unlike
				// getUseLocalPushNotificationList, which passes an empty one, so listeners must
				// handle null.
				listener.onGet(err, null);
			}
			return;
		}
		Push.GetWorldsAllowPushNotificationListener listener_ = new Push.GetWorldsAllowPushNotificationListener() {
					@Override
					public void onGet(final Result result, final List<Push.WorldAllowPushNotification> worldAllowPushNotificationList) {
						final String message = result + "\n" + "worldAllowPushNotification : " + worldAllowPushNotificationList;
						Log.d(TAG, "getWorldsAllowPushNotification_callback " + message);
						Log.APICallback("void Push.getWorldsAllowPushNotification()", message);
						if(listener != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listener.onGet(result, worldAllowPushNotificationList);
								}
							});
						}
					}
				};
		PushImpl.getInstance().requestWorldsAllowPush(activity.getApplicationContext(), listener_);
	}

    /**
    * Push 수신 여부 설정값.
    */
    public enum AllowPushNotification {
    	/**
    	 * 설정되지 않음
    	 */
    	NONE,
    	/**
    	 * 수신 허용
    	 */
    	ON,
    	/**
    	 * 수신 거부
    	 */
    	OFF, 
    	AllowPushNotification
    }

    /**
     * {@link Push#getAllowPushNotification(Push.GetAllowPushNotificationListener)} 호출 후 결과를 받기 위한 인터페이스
     *
     */
    public interface GetAllowPushNotificationListener {

    	/**
    	 * Push 수신 여부가 반환된 경우 호출되는 메서드
    	 *
    	 * @param result 명령어 수행 결과
    	 * @param notice 공지 푸시 수신 여부 
    	 * @param game 게임 진행 푸시 수신 여부
    	 * @param nightNotice 야간 공지 푸시 수신 여부
    	 */
    	void onGet(Result result, Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice);
    }

    /**
     * {@link Push#getUseLocalPushNotificationList(Push.GetUsePushNotificationListListener)} 호출 후 결과를 받기 위한 인터페이스
     *
     */
    public interface GetUsePushNotificationListListener {

    	/**
    	 * Receives the Result and one UsePush per local notification ID; on the missing-Activity
    	 * path the list is empty.
    	 */
    	void onGet(Result result, List<Push.UsePush> usePushlist);
    }

    public interface GetUsePushNotificationListener {

    	/**
    	 * Reports a single on/off state instead of a list of Push.UsePush.
    	 */
    	void onGet(Result result, boolean isUse);
    }

    /**
     * {@link Push#getWorldsAllowPushNotification(Push.GetWorldsAllowPushNotificationListener)} 호출 후 결과를 받기 위한 인터페이스
     *
     */
    public interface GetWorldsAllowPushNotificationListener {

    	/**
    	 * 월드 푸쉬 수신 여부가 반환된 경우 호출되는 메서드
    	 *
    	 * @param result 명령어 수행 결과
    	 * @param worldAllowPushNotificationList 월드 푸시 수신 여부 
    	 */
    	void onGet(Result result, List<Push.WorldAllowPushNotification> worldAllowPushNotificationList);
    }

    /**
     * {@link Push#sendPushNotification(String, int, java.util.List, Push.SendPushNotificationListener)} 호출 후 결과를 받기 위한 인터페이스
     *
     */
    public interface SendPushNotificationListener {

    	/**
    	 * Each early exit of either sendPushNotification overload calls this once with an error
    	 * Result; after delegation it is called whenever PushImpl reports through the wrapper.
    	 */
    	void onSend(Result result);
    }

    /**
     * {@link Push#setAllowPushNotification(Push.AllowPushNotification, Push.AllowPushNotification, Push.AllowPushNotification, Push.SetAllowPushNotificationListener)} 호출 후 결과를 받기 위한 인터페이스
     *
     */
    public interface SetAllowPushNotificationListener {

    	/**
    	 * Push 수신 여부 설정 요청이 끝난 경우 호출되는 메서드
    	 *
    	 * @param result 명령어 수행 결과
    	 */
    	void onSet(Result result);
    }

    /**
     * {@link Push#setUseLocalPushNotification(boolean, int, Push.SetUsePushNotificationListener)} 호출 후 결과를 받기 위한 인터페이스
     *
     */
    public interface SetUsePushNotificationListener {

    	/**
    	 * On a failed check the Result carries code 196610; otherwise it carries whatever PushImpl
    	 * reports.
    	 */
    	void onSet(Result result);
    }

    /**
     * {@link Push#setWorldsAllowPushNotification(java.util.List, Push.SetWorldsAllowPushNotificationListener)} 호출 후 결과를 받기 위한 인터페이스
     *
     */
    public interface SetWorldsAllowPushNotificationListener {

    	/**
    	 * 월드별 Push 수신 여부 설정 요청이 끝난 경우 호출되는 메서드
    	 *
    	 * @param result 명령어 수행 결과
    	 */
    	void onSet(Result result);
    }

    /**
    * 푸시 정보 클래스
    */
    public static class UsePush {

    	/**
    	 * Local notification ID this entry describes; the default constructor leaves it at 0.
    	 */
    	private int notificationID;
    	/**
    	 * Whether the notification with this ID is enabled.
    	 */
    	private boolean isUse;

    	/**
    	 * Defaults to ID 0 and enabled, so an entry that is never filled in reads as enabled.
    	 */
    	public UsePush() {
    		notificationID = 0;
    		isUse = true;
    	}

    	/**
    	 * Stores both values as given, with no ID bound check.
    	 */
    	public UsePush(int notificationID, boolean isUse) {
    		this.notificationID = notificationID;
    		this.isUse = isUse;
    	}

    	public boolean isUse() {
    		return isUse;
    	}

    	public void setUse(boolean isUse) {
    		this.isUse = isUse;
    	}

    	public int getNotificationID() {
    		return notificationID;
    	}

    	public void setNotificationID(int notificationID) {
    		this.notificationID = notificationID;
    	}

    	/**
    	 * Gives, for example, UsePush{notificationID=3, isUse=false}.
    	 */
    	public String toString() {
    		StringBuffer builder = new StringBuffer();
    		builder.append("UsePush{")
    				.append("notificationID=").append(notificationID)
    				.append(", isUse=").append(isUse)
    				.append("}");
    		return builder.toString();
    	}
    }

    /**
    * 월드별 푸시 정보 클래스
    */
    public static class WorldAllowPushNotification {
        /**
         * World identifier paired with its three settings; stored without checks.
         */
        private String worldID;
        private Push.AllowPushNotification notice;
        private Push.AllowPushNotification game;
        private Push.AllowPushNotification nightNotice;

        /**
         * Stores all four values as given, with no null or empty checks.
         */
        public WorldAllowPushNotification(String worldID, Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice) {
            this.worldID = worldID;
            this.notice = notice;
            this.game = game;
            this.nightNotice = nightNotice;
        }

        public String getWorldID() {
            return worldID;
        }

        public void setWorldID(String worldID) {
            this.worldID = worldID;
        }

        public Push.AllowPushNotification getNotice() {
            return notice;
        }

        public void setNotice(Push.AllowPushNotification notice) {
            this.notice = notice;
        }

        public Push.AllowPushNotification getGame() {
            return game;
        }

        public void setGame(Push.AllowPushNotification game) {
            this.game = game;
        }

        public Push.AllowPushNotification getNightNotice() {
            return nightNotice;
        }

        public void setNightNotice(Push.AllowPushNotification nightNotice) {
            this.nightNotice = nightNotice;
        }

        /**
         * Calls name() on each setting, so notice, game and nightNotice must be non-null before
         * this is used, including in the log lines that print the list; a full example is
         * WorldAllowPushNotification{worldID=w1, notice=ON, game=OFF, nightNotice=NONE}.
         */
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("WorldAllowPushNotification{")
                    .append("worldID=").append(worldID)
                    .append(", notice=").append(notice.name())
                    .append(", game=").append(game.name())
                    .append(", nightNotice=").append(nightNotice.name())
                    .append("}");
                    return buffer.toString();
        }
    }
}
