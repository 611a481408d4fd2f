/*
 * Registers this app install for server push messages and schedules local notifications. Session
 * lifecycle callbacks drive everything: creating a session runs initialize, which checks manifest
 * permissions, the sender id, the push URL and Play Services. It then loads a stored GCM token or
 * fetches one in the background, and on success posts the device record through updatePush. The
 * request methods share the pushUrl and registrationId fields, so they report "Not initialized" or
 * a missing token until that setup has run. Per-player and per-world allow settings are encoded as
 * 1000000 plus three decimal digits and persisted through PushDataManager. Local notifications are
 * alarms that start a service through a PendingIntent keyed by a persisted counter.
 */
package com.zalvovan.push.impl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.zalvovan.Log;
import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.push.LocalPushService;
import com.zalvovan.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance whose IRequest callbacks are invoked by the session layer; resume, pause,
 * stop, destroy, permission and activity-result callbacks deliberately do nothing.
 */
public class PushImpl implements IRequest {

	/**
	 * Compared against the stored player-level allow flag in isCanUseNotification; only a stored
	 * value of exactly 1 turns notifications off there.
	 */
	private static final int PUSH_CONFIG_OFF = 1;

	public static final String TAG = "ZalvovanS.Push";

	/**
	 * Operation codes sent with the device post; "U" also records the player in the current world
	 * locally, "D" marks that world with -1.
	 */
	static final String NM_PUSH_OPERATE_TYPE_UPDATE = "U";
	static final String NM_PUSH_OPERATE_TYPE_DELETE = "D";

	/**
	 * When true, updatePushInfo skips its unchanged-data shortcut and always posts to the server.
	 */
	private boolean isForceUpdate = false;
	/**
	 * Only stored and returned here; no code in this class reads it for its own decisions.
	 */
	private boolean isUsePushUi = true;

	/**
	 * Ignore-window hours, kept within 0..24 by setIgnoreTime and otherwise only exposed through
	 * getters.
	 */
	private int ignoreStartHour = 0;
	private int ignoreEndHour = 0;

	/**
	 * Filled once from the google_app_id string resource and then reused; it is the scope passed
	 * to InstanceID.getToken.
	 */
	String senderId;
	/**
	 * Either loaded from PushDataManager or fetched in the background; update and set requests
	 * refuse to run while it is empty.
	 */
	String registrationId;
	/**
	 * Assigned by init from the session's "pushUrl" entry; its non-emptiness is the "initialized"
	 * test used by most request methods.
	 */
	private String pushUrl;

	/**
	 * World the last device post targeted; refreshed from the session for "U" operations and after
	 * each post, cleared when the session is reset.
	 */
	String worldID = null;
	/**
	 * Locale string captured by the last updatePushInfo; stays null until one runs, which keeps
	 * onConfigurationChanged from posting early.
	 */
	private String language= null;

	/**
	 * One-shot receiver of the initialize result; initialize returns silently when it is null, and
	 * it is reset after a successful registration.
	 */
	InitializeListener initializeListener;

	public interface InitializeListener {
		void onInitialized(Result result);
	}

	public interface UpdatePushListener {
		void onUpdated(Result result);
	}

	public interface GetRegistedDataListener {
		void onReceived(Result result, JSONObject deviceInfo);
	}

	public interface MigratePushListener {
		void onMigrated();
	}

	/**
	 * Holder idiom: the JVM creates the instance on first access to this class, so getInstance is
	 * lazily and atomically initialized without locking.
	 */
	static class PushImplHolder {
		static final PushImpl instance = new PushImpl();

		private PushImplHolder() {
		}
	}

	PushImpl() {
	}

	public static PushImpl getInstance() {
		return PushImplHolder.instance;
	}

	/**
	 * Despite the name, this nulls the listener, so later initialize calls return early and later
	 * background results are not delivered to anyone.
	 */
	public void setDefaultInitializeListener() {
		this.initializeListener = null;
	}

	public InitializeListener getInitializeListener() {
		return this.initializeListener;
	}

	@Override
	public void onCreatedSession() {
		Log.d(TAG, "Push initialize");

		final Context applicationContext = ActivityManager.getInstance().getApplicationContext();

		this.initializeListener = new InitializeListener() {
			@Override
			public void onInitialized(Result result) {
				if (result.isSuccess()) {
					updatePush(applicationContext, NM_PUSH_OPERATE_TYPE_UPDATE);
				}
			}
		};

		initialize(applicationContext);
	}

	@Override
	public void onInitializedSession() {
		worldID = null;
		language= null;
	}

	@Override
	public void onSignedSession() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
	}

	@Override
	public void onUpdatedSession(int type) {
		Context context = ActivityManager.getInstance().getApplicationContext();

		if (type == 2) {
			updatePush(context, NM_PUSH_OPERATE_TYPE_DELETE);
		} else {
			updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if ( language != null ) {
			if ( false == language.equals( Locale.getDefault().toString() ) ) {
				Context context = ActivityManager.getInstance().getApplicationContext();
				updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Runs the remaining setup checks in order; each failure reports its result code to
	 * initializeListener and stops, and only a full pass reaches gcmRegister. The listener is
	 * called without a null check because initialize only calls this after verifying it is set.
	 */
	private void init(Context context) {
		ApplicationInfo applicationInfo = null;
		try {
			// GET_META_DATA lookup; a NameNotFoundException leaves applicationInfo null, which is
			// reported as a failure just below.
			applicationInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (applicationInfo == null) {
			Log.e(TAG, "applicationInfo is null");

			Result result = new Result(65537, "applicationInfo is null");
			this.initializeListener.onInitialized(result);
		} else {
			// The sender id is resolved only on the first initialization; later calls keep the
			// value already in the field.
			if ( true == TextUtils.isEmpty(this.senderId) ) {
				this.senderId = context.getString( Utils.getResourceId(context, "string", "google_app_id") );
				if ( true == TextUtils.isEmpty(this.senderId) ) {
					StringBuffer temp = new StringBuffer();
					temp.append("senderId is null\n");
					temp.append("please check your strings.xml\n");
					temp.append("<string ");
					temp.append("name=\"google_app_id\">");

					Log.e(TAG, temp.toString());
					Log.e(TAG, "Initialize failure - senderId is null");

					Result result = new Result(65537, "Initialize failure - senderId is null");
					this.initializeListener.onInitialized(result);
					return;
				}
			}

			// Depends on the session having loaded its URL table; an empty value stops
			// initialization before the token step.
			this.pushUrl = SessionImpl.getInstance().getUrl("pushUrl");
			if ( true == TextUtils.isEmpty(this.pushUrl) ) {
				Log.e(TAG, "push_url is null");

				Result result = new Result(65537, "push_url is null");
				this.initializeListener.onInitialized(result);
				return;
			}

			// pushUrl is already assigned at this point, so a Play Services failure still leaves
			// isExistPushUrl returning true.
			if ( false == this.checkPlayServices(context) ) {
				Log.e(TAG, "Initialize failure - google play service is wrong");

				Result result = new Result(196611, "Initialize failure - google play service is wrong");
				this.initializeListener.onInitialized(result);
				return;
			}

			gcmRegister(context);
		}
	}

	/**
	 * Returns true only when a context is given, the Plus class is on the classpath and
	 * GoogleApiAvailability reports 0 (success); a missing class returns false before any
	 * availability call.
	 */
	private boolean checkPlayServices(Context context) {
		if ( null == context ) {
			Log.w(TAG, "context is null");
			return false;
		}

		if ( false == Utils.containsClass("com.google.android.gms.plus.Plus") ) {
			Log.w(TAG, "google play service not included");
			return false;
		}

		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if ( 0 != resultCode ) {
			Log.w(TAG, GoogleApiAvailability.getInstance().getErrorString(resultCode));
			return false;
		}

		return true;
	}

	private void gcmRegister(Context context) {
		// A stored token is reused and success is reported synchronously on the caller's thread;
		// only an empty stored token starts the background fetch.
		PushDataManager manager = new PushDataManager(context);
		this.registrationId = manager.loadRegistrationId();

		if ( true == TextUtils.isEmpty(this.registrationId) ) {
			gcmRegisterInBackground(context);
		} else {
			if ( this.initializeListener != null ) {
				Result result = new Result(0, "Success");
				this.initializeListener.onInitialized(result);
			}

			setDefaultInitializeListener();
			return;
		}
	}

	private void gcmRegisterInBackground(final Context context) {
		Log.i(TAG, "gcm register in background");
		// AsyncTask must be created and executed on the main thread, hence the post to the main
		// looper; the listener then runs on the worker thread, and so does the chained updatePush.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						if ( null == senderId ) {
							Log.e(TAG, "SenderId is null");

							if ( initializeListener != null ) {
								Result result = new Result(65537, "SenderId is null");
								initializeListener.onInitialized(result);
							}
						} else {
							try {
								InstanceID instanceID = InstanceID.getInstance(context);
								// getToken blocks on the network; if it throws, registrationId
								// keeps its previous value and the listener is kept, so a later
								// initialize can try again.
								registrationId = instanceID.getToken(senderId, "GCM", null);

								Log.i(TAG, "registrationId: " + registrationId);

								PushDataManager pushDataManager = new PushDataManager(context);
								pushDataManager.saveRegistrationId(registrationId);

								if ( initializeListener != null ) {
									Result result = new Result(0, "Success");
									initializeListener.onInitialized(result);
								}

								setDefaultInitializeListener();
							} catch (IOException e) {
								e.printStackTrace();

								Log.e(TAG, "exception occured");

								if ( initializeListener != null ) {
									Result result = new Result(65537, "exception occured");
									initializeListener.onInitialized(result);
								}
							}
						}

						return null;
					}
				}.execute();
			}
		});
	}

	/**
	 * Collects every missing permission into one log message rather than stopping at the first.
	 * SYSTEM_ALERT_WINDOW is only mentioned in the message and never makes the check fail; the
	 * other five do.
	 */
	private boolean checkPermission(Context context) {
		boolean result = true;
		StringBuffer temp = new StringBuffer();
		temp.append("You are not setting uses-permission\n");
		temp.append("please check your AndroidManifest.xml\n");

		if ( false == Utils.checkPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE) ) {
			temp.append("<uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />\n");
			result = false;
		}

		if ( false == Utils.checkPermission(context, android.Manifest.permission.INTERNET) ) {
			temp.append("<uses-permission android:name=\"android.permission.INTERNET\" />\n");
			result = false;
		}

		if ( false == Utils.checkPermission(context, android.Manifest.permission.WAKE_LOCK) ) {
			temp.append("<uses-permission android:name=\"android.permission.WAKE_LOCK\" />\n");
			result = false;
		}

		if ( false == Utils.checkPermission(context, android.Manifest.permission.SYSTEM_ALERT_WINDOW) ) {
			temp.append("<uses-permission android:name=\"android.permission.SYSTEM_ALERT_WINDOW\" />\n");
		}

		final String GCM_PERMISSION = "com.google.android.c2dm.permission.RECEIVE";
		if ( false == Utils.checkPermission(context, GCM_PERMISSION) ) {
			temp.append("<uses-permission android:name=\"" + GCM_PERMISSION + "\" />\n");
			result = false;
		}

		String C2D_MESSAGE = null;
		// The app-specific permission name is built from the package, e.g. "com.example.app" gives
		// "com.example.app.permission.C2D_MESSAGE".
		C2D_MESSAGE = new StringBuilder()
				.append(context.getPackageName())
				.append(".permission.C2D_MESSAGE")
				.toString();

		if ( false == Utils.checkPermission(context, C2D_MESSAGE) ) {
			temp.append("<uses-permission android:name=\"" + C2D_MESSAGE + "\" />\n");
			result = false;
		}

		if ( false == result ) {
			Log.e(TAG, temp.toString());
		}
		return result;
	}

	/**
	 * Entry point for setup: a null context reports 196610 if a listener exists, a null listener
	 * returns silently, and failing permissions report 196612; callers therefore have to set
	 * initializeListener before calling this.
	 */
	public void initialize(Context context) {
		if ( null == context ) {
			Log.e(TAG, "Context is null");

			if ( initializeListener != null ) {
				Result result = new Result(196610, "Context is null");
				initializeListener.onInitialized(result);
			}

			return;
		}

		if ( null == this.initializeListener ) {
			Log.e(TAG, "initializeListener is null");

			return;
		}

		if ( false == this.checkPermission(context) ) {
			Log.e(TAG, "Permission is required");

			if ( this.initializeListener != null ) {
				Result result = new Result(196612, "Permission is required");
				this.initializeListener.onInitialized(result);
			}

			return;
		}

		this.init(context);
	}

	final void updatePush(Context inputContext, final String operate) {
		// Silently skipped when push is disabled in configuration; no listener is involved in this
		// path.
		if ( com.zalvovan.Configuration.getUsePush() == false ) {
			Log.v(TAG, "try to updatePush. but usePush is false");
			return;
		}

		// Falls back to the session's device key when the Android ID is empty, so the server
		// record is still keyed to something stable.
		String tempDeviceKey = Utils.getAndroidID(inputContext);
		if ( true == TextUtils.isEmpty( tempDeviceKey ) ) {
			Log.w(PushImpl.TAG, "updatePush. AndroidID is null");
			tempDeviceKey = SessionImpl.getInstance().getDeviceKey();
		}

		// Player, token and device key are captured before migratePush, whose callback may run
		// later on a network thread after the session has changed.
		final Context context = inputContext;
		final String deviceKey = tempDeviceKey;
		final String playerID = SessionImpl.getInstance().getPlayerID();
		final String gameToken = SessionImpl.getInstance().getGameToken();

		migratePush(new MigratePushListener() {
			@Override
			public void onMigrated() {
				// Uses the player-level stored flag (no world), which migratePush may just have
				// written from the server's settings.
				int pushAllowFlag = new PushDataManager(context).loadPushAllowFlag(playerID);

				updatePushInfo(context, playerID, pushAllowFlag, deviceKey, gameToken, operate, new UpdatePushListener() {
					@Override
					public void onUpdated(Result result) {
						Log.v(TAG, "updatePushInfo " + result);
					}
				});
			}
		});
	}

	/**
	 * Delivers on the UI thread through the current activity when one exists, otherwise directly
	 * on the calling thread; a null listener means the result is discarded.
	 */
	final void responseOnUpdate(final UpdatePushListener listener, final Result result) {
		if ( null != listener ) {
			final Activity activity = ActivityManager.getInstance().getActivity();
			if ( activity == null ) {
				Log.e(TAG, "activity is null");
				listener.onUpdated(result);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onUpdated(result);
					}
				});
			}
		}
	}

	/**
	 * Guards run in order and each reports through listener, which is called without a null check,
	 * so callers must pass one. A request where notice, game and nightNotice are all NONE is
	 * rejected because nothing would change.
	 */
	public void requestUpdateAllowPush(Context context, final String playerID, final Push.AllowPushNotification notice, final Push.AllowPushNotification game, final Push.AllowPushNotification nightNotice, String gameToken, final Push.SetAllowPushNotificationListener listener) {
		if ( com.zalvovan.Configuration.getUsePush() == false ) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");
			listener.onSet(new Result(196611, "usePush is false. If you use this API, set usePush true first"));
			return;
		}

		if ( false == this.isExistPushUrl() ) {
			Log.e(TAG, "Not initialized");
			listener.onSet(new Result(65537, "Not initialized"));
			return;
		}

		if ( null == context ) {
			Log.e(TAG, "Context is null");
			listener.onSet(new Result(196610, "Context is null"));
			return;
		}

		if ( null == gameToken ) {
			Log.w(TAG, "gameToken is null");
			listener.onSet(new Result(196609, "gameToken is null"));
			return;
		}

		// The app version goes with the post, so the server can store it with the allow settings.
		String versionName = Utils.getAppVersion(context);

		if ( true == TextUtils.isEmpty(this.registrationId) ) {
			Log.e(TAG, "registrationId is null");
			listener.onSet(new Result(65538, "registrationId is null"));
			return;
		}

		if ( Push.AllowPushNotification.NONE == notice && Push.AllowPushNotification.NONE == game && Push.AllowPushNotification.NONE == nightNotice ) {
			Log.e(TAG, "Notice push, game push, night notice push is none");
			listener.onSet(new Result(65538, "Notice push, game push, night notice push is none"));
			return;
		}

		final Context tempContext = context;

		PushNetwork.postAllowPush(this.pushUrl, this.registrationId, notice, game, nightNotice, playerID, gameToken, versionName, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String data) {
				if ( result.isSuccess() ) {
					try {
						JSONObject root = new JSONObject(data);
						boolean success = root.optBoolean("success");
						if ( true == success ) {
							// Encodes with the player-level stored flag as the base, so NONE
							// entries keep their stored digit; the result is persisted only after
							// the server confirms.
							int val = generateAllowCode(notice, game, nightNotice);

							PushDataManager manager = new PushDataManager(tempContext.getApplicationContext());
							manager.savePushAllowFlag(playerID, val);

							listener.onSet(result);
						} else {
							// A response lacking errorCode reports -1 in the message.
							int errorCode = root.optInt("errorCode", -1);
							Result res = new Result(65538, "Push update error code : " + errorCode);
							listener.onSet(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result res = new Result(196613, e.getMessage());
						listener.onSet(res);
					}
				} else {
					Result res = new Result(65538, "Push update error " + result);
					listener.onSet(res);
				}
			}
		});
	}

	public int generateAllowCode(Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice) {
		// Player-level form: a null world makes generateAllowCode read and merge the flag stored
		// without a world.
		return generateAllowCode(null, notice, game, nightNotice);
	}

	/**
	 * Encodes the three settings as decimal digits: hundreds for notice, tens for game, ones for
	 * nightNotice, plus 1000000. ON sets the digit to 1, OFF leaves 0, and NONE copies the digit
	 * from the stored flag, or from 111 when nothing is stored. Example: stored 1000101, notice
	 * NONE, game ON, night OFF gives 100 + 10 + 0 + 1000000 = 1000110.
	 */
	public int generateAllowCode(String worldID, Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice) {
		int pushAllowFlag = 0;
		int curVal          = 111;
		int val             = 0;

		SessionImpl impl = SessionImpl.getInstance();
		Context context = ActivityManager.getInstance().getApplicationContext();
		PushDataManager manager = new PushDataManager(context);

		// An empty worldID selects the player-level flag; otherwise the flag stored for that
		// player and world is the base.
		if ( true == TextUtils.isEmpty(worldID) ) {
			if ( true == manager.isContainPushAllowFlag(impl.getPlayerID()) ) {
				curVal = (manager.loadPushAllowFlag(impl.getPlayerID())-1000000);
			}
		} else {
			if ( true == manager.isContainPushAllowFlag(impl.getPlayerID(), worldID) ) {
				curVal = (manager.loadPushAllowFlag(impl.getPlayerID(), worldID)-1000000);
			}
		}

		if ( Push.AllowPushNotification.NONE == notice ) {
			// Keeps the stored hundreds digit: 101 / 10 / 10 = 1, times 100 = 100.
			val = curVal;
			val = val / 10;
			val = val / 10;
			val = (val * 100);
			pushAllowFlag = pushAllowFlag + val;
		} else if ( Push.AllowPushNotification.ON == notice ) {
			pushAllowFlag = pushAllowFlag + 100;
		}

		if ( Push.AllowPushNotification.NONE == game ) {
			// Keeps the stored tens digit: 101 / 10 = 10, 10 % 10 = 0, so nothing is added.
			val = curVal;
			val = val / 10;
			val = val % 10;
			val = (val * 10);
			pushAllowFlag = pushAllowFlag + val;
		} else if ( Push.AllowPushNotification.ON  == game ) {
			pushAllowFlag = pushAllowFlag + 10;
		}

		if ( Push.AllowPushNotification.NONE == nightNotice ) {
			// Keeps the stored ones digit: 101 % 10 = 1.
			val = curVal;
			val = val % 10;
			pushAllowFlag = pushAllowFlag + val;
		} else if ( Push.AllowPushNotification.ON  == nightNotice ) {
			pushAllowFlag = pushAllowFlag + 1;
		}

		pushAllowFlag = pushAllowFlag + 1000000;

		return pushAllowFlag;
	}

	/**
	 * Guard failures report OFF for all three settings, but only if a listener was given; past the
	 * guards the listener is called unconditionally. registrationId is not checked here and is
	 * sent as it stands.
	 */
	public void requestAllowPush(final Context context, final String playerID, final Push.GetAllowPushNotificationListener listener) {
		if ( com.zalvovan.Configuration.getUsePush() == false ) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");

			if ( null != listener ) {
				listener.onGet(new Result(196611, "usePush is false. If you use this API, set usePush true first"),
						Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF);
			}

			return;
		}

		if ( false == this.isExistPushUrl() ) {
			Log.e(TAG, "Not initialized");

			if ( null != listener ) {
				listener.onGet(new Result(65537, "Not initialized"),
						Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF);
			}

			return;
		}

		if ( null == context ) {
			Log.e(TAG, "Context is null");

			if ( null != listener ) {
				listener.onGet(new Result(196610, "Context is null"),
						Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF);
			}

			return;
		}

		SessionImpl impl = SessionImpl.getInstance();

		if ( true == TextUtils.isEmpty( Utils.getAndroidID(context) ) ) {
			Log.w(PushImpl.TAG, "requestAllowPush. AndroidID is null");

			impl.getDeviceKey();
		}

		PushNetwork.getAllowPush(this.pushUrl, this.registrationId, playerID, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String data) {
				if ( true == result.isSuccess() ) {
					try {
						JSONObject root = new JSONObject(data);
						boolean success = root.optBoolean("success");
						if ( true == success ) {
							JSONObject resultData = root.optJSONObject("resultData");

							Push.AllowPushNotification notice;
							Push.AllowPushNotification game;
							Push.AllowPushNotification nightNotice;

							// Missing keys read as false and so as OFF; this path never reports
							// NONE.
							notice = resultData.optBoolean("allowNoticePush") ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF;
							game = resultData.optBoolean("allowGamePush") ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF;
							nightNotice = resultData.optBoolean("allowNightNoticePush") ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF;

							listener.onGet(result, notice, game, nightNotice);
						} else {
							// Without a default, optInt gives 0 when errorCode is absent.
							int errorCode = root.optInt("errorCode");
							Result res = new Result(65538, "get allow push server error. errorCode : " + errorCode);
							listener.onGet(res, Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result res = new Result(196613, e.getMessage());
						listener.onGet(res, Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF);
					}
				} else {
					listener.onGet(result, Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF, Push.AllowPushNotification.OFF);
				}
			}
		});
	}

	/**
	 * Uses the session's columbusPushUrl rather than pushUrl, so this works without init having
	 * stored pushUrl; the URL is read before the usePush check.
	 */
	public void requestWorldsAllowPush(final Context context, final Push.GetWorldsAllowPushNotificationListener listener) {
		SessionImpl impl = SessionImpl.getInstance();
		final String columbusPushUrl = impl.getUrl("columbusPushUrl");

		if ( false == com.zalvovan.Configuration.getUsePush() ) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");

			if ( null != listener ) {
				listener.onGet(new Result(196611, "usePush is false. If you use this API, set usePush true first"), null);
			}

			return;
		}

		if ( true == TextUtils.isEmpty(columbusPushUrl) ) {
			Log.e(TAG, "Not initialized");

			if ( null != listener ) {
				listener.onGet(new Result(65537, "Not initialized"), null);
			}

			return;
		}

		if ( null == context ) {
			Log.e(TAG, "Context is null");

			if ( null != listener ) {
				listener.onGet(new Result(196610, "Context is null"), null);
			}

			return;
		}

		final PushDataManager manager = new PushDataManager(context.getApplicationContext());
		PushNetwork.getWorldAllowPush(columbusPushUrl, this.registrationId, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String data) {
				if ( true == result.isSuccess() ) {
					try {
						JSONObject root = new JSONObject(data);
						boolean success = root.optBoolean("success");
						if ( true == success ) {
							JSONObject resultData = root.optJSONObject("resultData");

							Map<String, Object> worldsAllowPushData = Utils.toMap(resultData);
							List<Push.WorldAllowPushNotification> worldAllowPushNotificationList = new ArrayList<Push.WorldAllowPushNotification>();

							Iterator<String> iter = worldsAllowPushData.keySet().iterator();
							while ( iter.hasNext() ) {
								String worldID = iter.next();

								// Each world starts from the player-level flag and is overridden
								// only by a nonzero server value, so a 0 or null entry inherits
								// the player's setting.
								int pushAllowFlag = manager.loadPushAllowFlag( SessionImpl.getInstance().getPlayerID() );

								if ( null != worldsAllowPushData.get(worldID) ) {
									if ( 0 != ((Integer)worldsAllowPushData.get(worldID)).intValue() ) {
										pushAllowFlag = ((Integer)worldsAllowPushData.get(worldID)).intValue();
									}
								}

								Push.WorldAllowPushNotification worldAllowPushNotification = createWorldAllowPushNotification( worldID, pushAllowFlag );
								worldAllowPushNotificationList.add( worldAllowPushNotification );

								// Writes the resolved flag back per world, so later
								// generateAllowCode calls for that world merge NONE against it.
								manager.savePushAllowFlag( SessionImpl.getInstance().getPlayerID(), worldID, pushAllowFlag );
							}

							listener.onGet(result, worldAllowPushNotificationList);
						} else {
							String errorMessage = root.optString("resultData");
							Result res = new Result(65538, errorMessage);
							listener.onGet(res, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result res = new Result(196613, e.getMessage());
						listener.onGet(res, null);
					}
				} else {
					Result res = new Result(65538, "Push request error " + result );
					listener.onGet(res, null);
				}
			}
		});
	}

	/**
	 * Decodes the digits written by generateAllowCode; any nonzero digit counts as ON. Example:
	 * 1000110 gives key 110, so notice 110/10/10 = 1 is ON, game 110/10%10 = 1 is ON and
	 * nightNotice 110%10 = 0 is OFF.
	 */
	final Push.WorldAllowPushNotification createWorldAllowPushNotification(String worldID, int pushAllowFlag) {
		Push.AllowPushNotification notice;
		Push.AllowPushNotification game;
		Push.AllowPushNotification nightNotice;

		int key = (pushAllowFlag-1000000);
		notice = ( (key)/10/10==0 ) ? Push.AllowPushNotification.OFF : Push.AllowPushNotification.ON;
		game = ( (key)/10%10==0 ) ? Push.AllowPushNotification.OFF : Push.AllowPushNotification.ON;
		nightNotice = ( (key)%10==0 ) ? Push.AllowPushNotification.OFF : Push.AllowPushNotification.ON;

		Push.WorldAllowPushNotification worldAllowPushNotification = new Push.WorldAllowPushNotification(worldID, notice, game, nightNotice);

		return worldAllowPushNotification;
	}

	/**
	 * Sends every world's encoded setting in one request and persists the whole map only when the
	 * server reports success. The usePush, context and token guards call listener without a null
	 * check.
	 */
	public void requestUpdateWorldsAllowPush(final Context context, final List<Push.WorldAllowPushNotification> worldAllowPushNotifications, final Push.SetWorldsAllowPushNotificationListener listener) {
		SessionImpl impl = SessionImpl.getInstance();
		String columbusPushUrl = impl.getUrl("columbusPushUrl");

		if ( false == com.zalvovan.Configuration.getUsePush() ) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");

			listener.onSet(new Result(196611, "usePush is false. If you use this API, set usePush true first"));

			return;
		}

		if ( true == TextUtils.isEmpty(columbusPushUrl) ) {
			Log.e(TAG, "Not initialized");

			if ( null != listener ) {
				listener.onSet(new Result(65537, "Not initialized"));
			}

			return;
		}

		if ( null == context ) {
			Log.e(TAG, "Context is null");

			listener.onSet(new Result(196610, "Context is null"));

			return;
		}

		if ( true == TextUtils.isEmpty(this.registrationId) ) {
			Log.e(TAG, "registrationId is null");

			listener.onSet(new Result(65538, "registrationId is null"));

			return;
		}

		if ( null == worldAllowPushNotifications || 0 == worldAllowPushNotifications.size() ) {
			Log.e(TAG, "worldAllowPushNotifications is null or empty");

			listener.onSet(new Result(196610, "worldAllowPushNotifications is null or empty"));

			return;
		}

		final Map<String, Object> worldsAllowPushData = new HashMap<String, Object>();

		Iterator<Push.WorldAllowPushNotification> iter = worldAllowPushNotifications.iterator();
		while ( iter.hasNext() ) {
			Push.WorldAllowPushNotification worldAllowPushNotification = iter.next();

			String worldID = worldAllowPushNotification.getWorldID();
			Push.AllowPushNotification notice = worldAllowPushNotification.getNotice();
			Push.AllowPushNotification game = worldAllowPushNotification.getGame();
			Push.AllowPushNotification nightNotice = worldAllowPushNotification.getNightNotice();

			// Entries without a world ID are skipped; if all are skipped, an empty map is still
			// posted.
			if ( true == TextUtils.isEmpty( worldID ) ) {
				Log.e(TAG, "worldID is null or empty. skip...");
				continue;
			}

			// Each world merges NONE against its own stored flag, not the player-level one.
			int worldsAllowPush = this.generateAllowCode(worldID, notice, game, nightNotice);
			worldsAllowPushData.put(worldID, worldsAllowPush);
		}

		final PushDataManager manager = new PushDataManager(context.getApplicationContext());
		PushNetwork.postWorldsAllowPush(columbusPushUrl, this.registrationId, worldsAllowPushData, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String data) {
				if ( true == result.isSuccess() ) {
					try {
						JSONObject root = new JSONObject(data);
						boolean success = root.optBoolean("success");
						if ( true == success ) {
							manager.savePushAllowFlag( SessionImpl.getInstance().getPlayerID(), worldsAllowPushData );

							listener.onSet(result);
						} else {
							String errorMessage = root.optString("resultData");
							Result res = new Result(65538, errorMessage);
							listener.onSet(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result res = new Result(196613, e.getMessage());
						listener.onSet(res);
					}
				} else {
					Result res = new Result(65538, "Push update error " + result );
					listener.onSet(res);
				}
			}
		});
	}

	public void updatePushInfo(Context context, final String playerID, final int pushAllowFlag, String deviceKey, String gameToken, final UpdatePushListener listener) {
		// Defaults the operation to "U".
		updatePushInfo(context, playerID, pushAllowFlag, deviceKey, gameToken, NM_PUSH_OPERATE_TYPE_UPDATE, listener);
	}

	/**
	 * Posts the device record unless nothing relevant changed. A summary string of SDK version,
	 * player, token, app version, locale, countries, region and time zone is compared with the one
	 * saved after the last successful post. Every guard and outcome is delivered through
	 * responseOnUpdate.
	 */
	public void updatePushInfo(Context context, final String playerID, final int pushAllowFlag, String deviceKey, String gameToken, final String operate, final UpdatePushListener listener) {
		if ( com.zalvovan.Configuration.getUsePush() == false ) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");

			responseOnUpdate(listener, new Result(196611, "usePush is false. If you use this API, set usePush true first"));

			return;
		}

		if ( false == this.isExistPushUrl() ) {
			Log.e(TAG, "Not initialized");

			responseOnUpdate(listener, new Result(65537, "Not initialized"));

			return;
		}

		if ( null == context ) {
			Log.e(TAG, "Context is null");

			responseOnUpdate(listener, new Result(196610, "Context is null"));

			return;
		}

		if ( null == gameToken ) {
			Log.e(TAG, "gameToken is null");

			responseOnUpdate(listener, new Result(196609, "gameToken is null"));

			return;
		}

		if ( true == TextUtils.isEmpty(this.registrationId) ) {
			Log.e(TAG, "registrationId is null");

			responseOnUpdate(listener, new Result(65538, "registrationId is null"));

			return;
		}

		// Recorded before the equality check, so even a skipped post counts as having seen this
		// locale for onConfigurationChanged.
		language = Locale.getDefault().toString();

		SessionImpl sessionImpl = SessionImpl.getInstance();
		final String appVersion = Utils.getAppVersion(context);
		StringBuffer pushInfoBuffer = new StringBuffer();
		pushInfoBuffer.append("SDKVersion=" + com.zalvovan.Configuration.getSDKVersion()).append(",");
		pushInfoBuffer.append("PlayerID=" + playerID).append(",");
		pushInfoBuffer.append("RegistrationID=" + this.registrationId).append(",");
		pushInfoBuffer.append("AppVersion=" + appVersion).append(",");
		pushInfoBuffer.append("Locale=" + language).append(",");
		pushInfoBuffer.append("CountryCode=" + sessionImpl.getCountryCode()).append(",");
		pushInfoBuffer.append("JoinedCountryCode=" + sessionImpl.getJoinedCountryCode()).append(",");
		pushInfoBuffer.append("Region=" + sessionImpl.getRegion()).append(",");
		pushInfoBuffer.append("TimeZone=" + Utils.getTimeZoneOnLog());

		final String pushInfo = pushInfoBuffer.toString();
		final PushDataManager manager = new PushDataManager(context.getApplicationContext());
		String prevPushInfo = manager.loadPushInfo();

		boolean isPushInfoEquals = false;
		if ( false == TextUtils.isEmpty(prevPushInfo) ) {
			if ( true == pushInfo.equals(prevPushInfo) ) {
				isPushInfoEquals = true;
			}
		}

		// Only "U" refreshes the world; "D" keeps the world held from the previous post, which is
		// the world being left.
		if (true == operate.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_UPDATE)) {
			worldID = sessionImpl.getWorld();
		}

		// Set to false to force a post: "U" for a player with no stored flag in this world, "D"
		// for one whose flag is still stored.
		boolean isSamePlayerwithWorld = true;

		if ( null != worldID ) {
			if (true == operate.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_UPDATE)) {
				if( false == manager.isContainPushAllowFlag(playerID, worldID) ){
					isSamePlayerwithWorld = false;
				}
			} else if (true == operate.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_DELETE)) {
				if( true == manager.isContainPushAllowFlag(playerID, worldID) ){
					isSamePlayerwithWorld = false;
				}
			}
		}

		// The shortcut still reports success (code 0), so callers cannot tell a skipped post from
		// a real one.
		if ( false == this.isForceUpdate && true == isPushInfoEquals && true == isSamePlayerwithWorld ) {
			Log.v(TAG, pushInfo + "\nall data is equals. not updated");

			Result res = new Result(0, "Success");
			responseOnUpdate(listener, res);
		} else {
			// Final copy for the callback, because worldID is reassigned right after the request
			// starts.
			final String targetWorldID = worldID;
			PushNetwork.postDevicesV3(this.pushUrl, this.registrationId, deviceKey, pushAllowFlag, playerID, gameToken, appVersion, operate, targetWorldID, new HttpAsyncTask.HttpAsyncTaskListener() {
				@Override
				public void onReceive(Result result, String data) {
					if ( result.isSuccess() ) {
						try {
							JSONObject root = new JSONObject(data);
							// Only an explicit errorCode of 0 counts as success; an absent field
							// reads as -1.
							int errorCode = root.optInt("errorCode", -1);
							if ( 0 == errorCode ) {
								manager.saveRegistrationId(registrationId);
								// Saving the summary after success is what lets the next identical
								// call take the shortcut.
								manager.savePushInfo(pushInfo);

								if (true == operate.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_UPDATE)) {
									if( false == manager.isContainPushAllowFlag(playerID, targetWorldID) ){
										// First registration in a world stores 1000110, which
										// createWorldAllowPushNotification reads as notice and
										// game ON and nightNotice OFF.
										manager.savePushAllowFlag(playerID, targetWorldID, 1000110);
									}
								} else if (true == operate.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_DELETE)) {
									if( true == manager.isContainPushAllowFlag(playerID, targetWorldID) ){
										// Deletion marks the world with -1 rather than dropping
										// the entry.
										manager.savePushAllowFlag( playerID, targetWorldID, -1 );
									}
								}

								responseOnUpdate(listener, result);
								// The log event is sent after the listener is notified.
								ZalvovanLog.updatePush();
							} else {
								Result res = new Result(65538, "Push update error code : " + errorCode);
								responseOnUpdate(listener, res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Result res = new Result(196613, e.getMessage());
							responseOnUpdate(listener, res);
						}
					} else {
						Result res = new Result(65538, "Push update error " + result);
						responseOnUpdate(listener, res);
					}
				}
			});

			// Runs right after the request is started. The response callback uses the copy taken
			// before the request, so it is not affected by this assignment.
			worldID = sessionImpl.getWorld();
		}
	}

	/**
	 * Fetches the server's device record for this install, keyed by the Android ID or the session
	 * device key. Past the guards the listener is called unconditionally; the record is null when
	 * the response has no "device" object.
	 */
	public void getPushInfo(Context context, final GetRegistedDataListener listener) {
		if ( false == com.zalvovan.Configuration.getUsePush() ) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");

			if ( null != listener ) {
				listener.onReceived(new Result(196611, "usePush is false. If you use this API, set usePush true first"), null);
			}

			return;
		}

		if ( false == this.isExistPushUrl() ) {
			Log.e(TAG, "Not initialized");

			if ( null != listener ) {
				listener.onReceived(new Result(65537, "Not initialized"), null);
			}

			return;
		}

		if ( null == context ) {
			Log.e(TAG, "Context is null");

			if ( null != listener ) {
				listener.onReceived(new Result(196610, "Context is null"), null);
			}

			return;
		}

		SessionImpl impl = SessionImpl.getInstance();

		String deviceKey = Utils.getAndroidID(context);
		if ( true == TextUtils.isEmpty( deviceKey ) ) {
			Log.w(PushImpl.TAG, "getPushInfo. AndroidID is null");

			deviceKey = impl.getDeviceKey();
		}

		PushNetwork.getDevicesV3(this.pushUrl, deviceKey, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String data) {
				if ( result.isSuccess() ) {
					try {
						JSONObject resultData = null;
						JSONObject root = new JSONObject(data);
						int errorCode = root.optInt("errorCode", -1);
						if ( 0 == errorCode ) {
							resultData = root.optJSONObject("device");
							Log.i(TAG, "pushInfo : " + resultData);

							listener.onReceived(result, resultData);
						} else {
							Result res = new Result(65538, "get push data server error. errorCode : " + errorCode);
							listener.onReceived(res, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result res = new Result(196613, e.getMessage());
						listener.onReceived(res, null);
					}
				} else {
					listener.onReceived(result, null);
				}
			}
		});
	}

	/**
	 * Sends a server-side push from the current player to other players. The message body is a
	 * JSON object whose "alert" is the text, plus custom keys; a custom "alert" key replaces the
	 * text because JSONObject.put overwrites.
	 */
	public void sendPush(Context context, String pushMessage, final List<String> toPlayerIDList, Map<String, Object> customData, final Push.SendPushNotificationListener listener) {
		if ( false == com.zalvovan.Configuration.getUsePush() ) {
			Log.e(TAG, "usePush is false. If you use this API, set usePush true first");

			if ( null != listener ) {
				listener.onSend(new Result(196611, "usePush is false. If you use this API, set usePush true first"));
			}

			return;
		}

		if ( false == this.isExistPushUrl() ) {
			Log.e(TAG, "Not initialized");

			if ( null != listener ) {
				listener.onSend(new Result(65537, "Not initialized"));
			}

			return;
		}

		if ( null == context ) {
			Log.e(TAG, "Context is null");

			if ( null != listener ) {
				listener.onSend(new Result(196610, "Context is null"));
			}

			return;
		}

		// Read from the session rather than passed in, so sending requires a session that already
		// holds a game token.
		String gameToken = SessionImpl.getInstance().getGameToken();
		if ( null == gameToken ) {
			Log.e(TAG, "gameToken is null");

			if ( null != listener ) {
				listener.onSend(new Result(196609, "gameToken is null"));
			}

			return;
		}

		if ( true == TextUtils.isEmpty(pushMessage) ) {
			Log.e(TAG, "pushMessage is null or size 0");

			if ( null != listener ) {
				listener.onSend(new Result(196610, "pushMessage is null or size 0"));
			}

			return;
		}

		if ( null == toPlayerIDList || 0 == toPlayerIDList.size() ) {
			Log.e(TAG, "toPlayerIDList is null or size 0");

			if ( null != listener ) {
				listener.onSend(new Result(196610, "toPlayerIDList is null or size 0"));
			}

			return;
		}

		final Map<String, Object> tempParam = new HashMap<String, Object>();

		JSONObject messageObj = new JSONObject();
		// A JSONException stops adding custom keys; the message is still sent with whatever was
		// added before it.
		try {
			messageObj.put("alert", pushMessage);

			if ( null != customData ) {
				Iterator<String> iter = customData.keySet().iterator();
				while ( iter.hasNext() ) {
					String key = iter.next();
					messageObj.put(key, customData.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringBuffer toPlayerIDs = new StringBuffer();
		Iterator<String> iter = toPlayerIDList.iterator();
		while ( iter.hasNext() ) {
			String toPlayerID = iter.next();

			// A comma goes only between entries, e.g. ["p1", "p2"] becomes "p1,p2".
			if ( 0 != toPlayerIDs.length() ) {
				toPlayerIDs.append(",");
			}

			toPlayerIDs.append(toPlayerID);
		}

		SessionImpl sessionImpl = SessionImpl.getInstance();
		// "userKey" identifies the sender and "to" the recipients.
		tempParam.put("userKey", sessionImpl.getPlayerID());
		tempParam.put("to", toPlayerIDs.toString());
		tempParam.put("message", messageObj.toString());

		PushNetwork.postMessagesInGame(this.pushUrl, com.zalvovan.Configuration.getGameCode(), tempParam, gameToken, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String data) {
				if ( result.isSuccess() ) {
					try {
						int errorCode = -1;
						String errorMessage = null;

						JSONObject root = new JSONObject(data);
						errorCode = root.optInt("errorCode", -1);
						// optString gives an empty string when errorMessage is absent.
						errorMessage = root.optString("errorMessage");
						if ( 0 == errorCode ) {
							listener.onSend(result);

							// send a log entry for each recipient
							String playerIDsString = (String) tempParam.get("to");
							// Spaces are stripped before splitting, so one log entry is sent per
							// listed ID with any spaces removed.
							playerIDsString = playerIDsString.replace(" ", "");
							String[] toPlayerIDList = playerIDsString.split(",");

							String toPlayerID = null;
							for ( int i = 0 ; i < toPlayerIDList.length ; i++ ) {
								toPlayerID = toPlayerIDList[i];
								ZalvovanLog.sendPush(toPlayerID);
							}
						} else {
							StringBuffer tmp = new StringBuffer();
							tmp.append("send push error. erorrCode : ").append(errorCode);
							tmp.append(", erorMessage : ").append(errorMessage);
							Result res = new Result(65538, tmp.toString());
							listener.onSend(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result res = new Result(196613, e.getMessage());
						listener.onSend(res);
					}
				} else {
					listener.onSend(result);
				}
			}
		});
	}

	/**
	 * Applies to every later updatePushInfo call until reset.
	 */
	public void setIsForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	public void setIsUsePushUi(boolean isUsePushUi) {
		this.isUsePushUi = isUsePushUi;
	}

	public boolean getIsUsePushUi(){
		return this.isUsePushUi;
	}

	public String getRegistrationId(){
		return registrationId;
	}

	/**
	 * Replaces the token used by later requests; this setter does not persist it.
	 */
	public void setRegistrationId(String registrationId){
		this.registrationId = registrationId;
	}

	/**
	 * Each hour is checked on its own and values outside 0..24 become 0, e.g. (22, 30) is stored
	 * as (22, 0).
	 */
	public void setIgnoreTime(int ignoreStartHour, int ignoreEndHour) {
		if ( ignoreStartHour < 0 || 24 < ignoreStartHour) {
			Log.e(TAG, "Wrong value ignoreStartHour : " + ignoreStartHour + "\nset ignoreStartHour 0");
			ignoreStartHour = 0;
		}

		if ( ignoreEndHour < 0 || 24 < ignoreEndHour) {
			Log.e(TAG, "Wrong value ignoreEndHour : " + ignoreEndHour + "\nset ignoreEndHour 0");
			ignoreEndHour = 0;
		}

		this.ignoreStartHour = ignoreStartHour;
		this.ignoreEndHour = ignoreEndHour;

		StringBuffer temp = new StringBuffer();
		temp.append("setIgnoreTime Called");
		temp.append("\nignoreStartHour : ").append(ignoreStartHour);
		temp.append("\nignoreEndHour : ").append(ignoreEndHour);

		Log.i(TAG, temp.toString());
	}

	public int getIgnoreStartHour() {
		return this.ignoreStartHour;
	}

	public int getIgnoreEndHour() {
		return this.ignoreEndHour;
	}

	/**
	 * True once init got past the URL check, even if a later init step failed.
	 */
	private boolean isExistPushUrl() {
		return ( false == TextUtils.isEmpty(this.pushUrl) );
	}

	/*-----------------------------------------------------------------
	 * For LocalPushNotification
	 *----------------------------------------------------------------*/
	private int generateLocalNotificationID(Context context) {
		// Persisted counter for alarm request codes. A stored Integer.MAX_VALUE restarts from 0,
		// so the next ID is 1 instead of overflowing. A stored 20140626 is moved to 20140627
		// before the increment, so the next ID is 20140628.
		PushDataManager manager = new PushDataManager(context);
		int currentNotificationID = manager.loadCurrentLocalNotificationID();

		if ( Integer.MAX_VALUE <= currentNotificationID ) {
			Log.d(TAG, "Saved current Local Notification ID is max value. set default");
			currentNotificationID = 0;
		}

		if ( 20140626 == currentNotificationID ) {
			StringBuffer temp = new StringBuffer();
			temp.append("Saved current Local Notification ID is already defined value. set another value.");
			temp.append("\ncurrent value : ").append(20140627);
			temp.append("\nchanged value : ").append(20140627);

			Log.d(TAG, temp.toString());
			currentNotificationID = 20140627;
		}

		currentNotificationID++;

		Log.d(TAG, "Generate localNotificationID : " + currentNotificationID);

		manager.saveCurrentLocalNotificationID(currentNotificationID);

		return currentNotificationID;
	}

	private static List<Push.UsePush> getUsePushList(Context context) {
		// Stored as a JSON array of {isUse, notificationID} objects; a parse error stops reading,
		// keeping the entries read so far, and nothing stored yields an empty list.
		PushDataManager manager = new PushDataManager(context);
		String useLocalNotifications = manager.loadUseLocalNotifications();

		List<Push.UsePush> usePushList = new ArrayList<Push.UsePush>();

		if ( false == TextUtils.isEmpty(useLocalNotifications) ) {
			try {
				JSONArray localNotificationList = new JSONArray(useLocalNotifications);
				for ( int i = 0 ; i < localNotificationList.length() ; i++ ) {
					JSONObject localNotification = localNotificationList.getJSONObject(i);
					boolean isUse = localNotification.getBoolean("isUse");
					int notificationID = localNotification.getInt("notificationID");

					usePushList.add( new Push.UsePush(notificationID, isUse) );
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return usePushList;
	}

	/**
	 * Allowed unless some stored entry with the same ID has isUse false; with no entries, or
	 * duplicates that are all true, it returns true.
	 */
	public static boolean isCanUseLocalNotification(Context context, int notificationID) {
		boolean result = true;
		List<Push.UsePush> usePushList = getUsePushList(context);
		Iterator<Push.UsePush> iter = usePushList.iterator();
		while( iter.hasNext() ) {
			Push.UsePush usePush = iter.next();

			if ( usePush.getNotificationID() == notificationID && false == usePush.isUse() ) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Only a stored player-level flag of exactly 1 disables notifications; any other value,
	 * including encoded allow codes, allows them.
	 */
	public static boolean isCanUseNotification(Context context) {
		boolean result = true;

		PushDataManager manager = new PushDataManager(context);
		int pushAllowFlag = manager.loadPushAllowFlag( SessionImpl.getInstance().getPlayerID() );

		if ( PUSH_CONFIG_OFF == pushAllowFlag ) {
			result = false;
		}

		return result;
	}

	/**
	 * Returns the alarm's request code, or -1 when the ID is disabled, the trigger time is before
	 * now, or the alarm service throws SecurityException.
	 */
	public int setLocalNotification(Context context, int endSec, String message, int notificationID, String soundFileName, Map<String, Object> customData) {
		int localNotificationID = -1;

		// check use push
		if ( false == isCanUseLocalNotification(context, notificationID) ) {
			StringBuffer temp = new StringBuffer();
			temp.append("Can not excute setLocalNotification. cause of setting.");
			temp.append("\nnotificationId=").append(notificationID);
			temp.append(", isUse=false");

			Log.d(TAG, temp.toString());
			return localNotificationID;
		}

		Intent intent = null;

		// A class named in the manifest meta-data replaces LocalPushService as the alarm target; a
		// name that cannot be loaded falls back to LocalPushService.
		String custom = Utils.getMetaDataString(context, "net.zalvovan.local.push.custom");
		if( TextUtils.isEmpty(custom) ) {
			intent = new Intent(context, LocalPushService.class);
		} else {
			Class<?> cls = null;
			try {
				cls = Class.forName(custom);
				intent = new Intent(context, cls);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG, "set Zalvovan LocalPushService");
				intent = new Intent(context, LocalPushService.class);
			}
		}

		intent.putExtra("message", message);
		intent.putExtra("notificationId", notificationID);
		intent.putExtra("soundFileName", soundFileName);

		if ( null != customData )
		{
			Iterator<String> iter = customData.keySet().iterator();
			while ( iter.hasNext() ) {
				String key = iter.next();
				Object value = customData.get(key);

				// Strings, Integers, Longs and Booleans keep their types as extras; anything else,
				// including null, is sent as its String.valueOf text.
				if ( value instanceof String ) {
					intent.putExtra(key, (String) value);
				} else if ( value instanceof Integer ) {
					intent.putExtra(key, ((Integer)value).intValue());
				} else if ( value instanceof Long ) {
					intent.putExtra(key, ((Long)value).longValue());
				} else if ( value instanceof Boolean ) {
					intent.putExtra(key, ((Boolean)value).booleanValue());
				} else {
					intent.putExtra(key, String.valueOf(value));
				}
			}
		}

		// The ID is generated before the time check, so the counter advances even when the request
		// is rejected below.
		localNotificationID = generateLocalNotificationID(context);
		// The generated ID is the request code, so each alarm gets its own PendingIntent and
		// cancelLocalNotification can rebuild it from the same ID and target class.
		PendingIntent pendingIntent = PendingIntent.getService(context, localNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long currenttime = System.currentTimeMillis();
		// The multiply is done in long, so it cannot overflow; the trigger is before now only for
		// a negative endSec, e.g. -5 gives now - 5000 ms and is rejected.
		long triggertime = currenttime + (endSec*1000L);

		if(currenttime > triggertime) {
			Log.e(TAG, "Can not excute setLocalNotification. cause of paramter[sec]. sec is too big.");
			localNotificationID = -1;
			return localNotificationID;
		}

		try
		{
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggertime, pendingIntent);

			StringBuffer tmp = new StringBuffer();
			tmp.append("alarmManager setting.");
			tmp.append("\ncurrentTimeMillis : ").append(currenttime);
			tmp.append("\ntriggerAtMillis : ").append(triggertime);
			tmp.append("\nlocalNotificationID : ").append(localNotificationID);

			Log.d(TAG, tmp.toString());

		} catch(SecurityException e) {
			e.printStackTrace();
			localNotificationID = -1;
		}

		return localNotificationID;
	}

	/**
	 * Rebuilds a PendingIntent with the same target class and request code, which is enough to
	 * match because PendingIntent matching ignores extras; it returns true whether or not an alarm
	 * was pending.
	 */
	public boolean cancelLocalNotification(Context context, int id) {
		boolean result = false;
		Intent intent = new Intent(context, LocalPushService.class);
		String custom = Utils.getMetaDataString(context, "net.zalvovan.local.push.custom");
		if( false == TextUtils.isEmpty(custom) ) {
			try {
				intent = new Intent(context, Class.forName(custom));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		result = true;
		Log.v(TAG, "Cancel local notification success");

		return result;
	}

	public void deleteAllNotification(Context context) {
		// Removes every notification this app currently shows, whether local or remote.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();;
	}

	public void setUseLocalPushNotification(Context context, boolean isUse, int notificationID, Push.SetUsePushNotificationListener listener) {
		// The setting is checked by isCanUseLocalNotification when an alarm is scheduled, not when
		// it fires; listener is required and always gets success.
		PushDataManager manager = new PushDataManager(context);
		manager.saveUseLocalNotifications(isUse, notificationID);

		StringBuffer temp = new StringBuffer();
		temp.append("Saved usePushNotification ");
		temp.append("use : ").append(isUse);
		temp.append(", notificationID : ").append(notificationID);

		Log.d(TAG, temp.toString());

		listener.onSet(new Result(0, "Success"));
	}

	public void getUseLocalPushNotificationList(Context context, Push.GetUsePushNotificationListListener listener) {
		// Returns an empty list when nothing has been stored.
		List<Push.UsePush> usePushList = getUsePushList(context);
		listener.onGet(new Result(0, "Success"), usePushList);
	}

	/*-----------------------------------------------------------------
	 * For Migrate
	 *----------------------------------------------------------------*/
	private void migratePush(final MigratePushListener listener) {
		// One-time migration run before each device post: once the migrate flag is set it passes
		// straight through. With no stored token there is nothing to migrate and the flag is set.
		// Otherwise the server's allow settings are encoded, saved as the player-level flag and
		// the flag is set. Each branch ends in onMigrated; a failed fetch leaves the flag unset,
		// so it is tried again on the next update.
		Context context = ActivityManager.getInstance().getApplicationContext();
		final PushDataManager manager = new PushDataManager(context);
		final boolean result = manager.loadMigrate();
		if( true == result ){
			listener.onMigrated();
		} else {
			String registrationID = manager.loadRegistrationId();
			if( true == TextUtils.isEmpty(registrationID) ) {
				manager.saveMigrate(true);
				listener.onMigrated();
			} else {
				final String playerID = SessionImpl.getInstance().getPlayerID();
				requestAllowPush(context, playerID, new Push.GetAllowPushNotificationListener() {
					@Override
					public void onGet(Result result, Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice) {
						if( true == result.isSuccess() ) {
							int pushAllowFlag = generateAllowCode(notice, game, nightNotice);

							manager.savePushAllowFlag( playerID, pushAllowFlag );
							manager.saveMigrate(true);
							listener.onMigrated();
						} else {
							listener.onMigrated();
						}
					}
				});
			}
		}
	}
}
