/*
 * Holds the process-wide client session: it resolves and stores the player ID, device key and
 * tracking ID, fetches server constants in initialize, signs in against the auth URL taken from
 * those constants, and runs the OTP issue, lookup and copy calls that need the game token that
 * sign-in returns. initialize moves the status from NONE to INITIALIZING, then to INITIALIZED on
 * success or back to NONE on failure. Sign-in requests that arrive before that point are queued as
 * runnables and replayed once the constants response arrives. Most values are cached in fields and
 * mirrored in SessionDataManager storage, and getters fill a field from storage the first time it
 * is null. Registered SessionCallbacks are told when the session is created, initialized, signed
 * in or updated.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.log.LogManager;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.AttributionNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance comes from getInstance, but the constructor is package-private, so
 * other classes in this package can still create separate instances that share no state with it.
 */
public class SessionImpl {
    static final String TAG = SessionImpl.class.getName();

    /**
     * Holds deferred signIn(listener, true) runnables that checkSessionStatus adds. The constants
     * callback in initialize drains it in FIFO order on both the success path and the failure
     * path, so no queued request is left waiting after one constants response.
     */
    volatile Queue<Runnable> queue = new LinkedList<Runnable>();

    /**
     * Read by checkSessionStatus to decide whether a sign-in runs now, is queued, or is refused.
     * initialize sets INITIALIZING before the network call, so a second sign-in in that window is
     * queued and does not start another initialize.
     */
    volatile SessionStatus sessionStatus = SessionStatus.NONE;
    /**
     * Guards against overlapping external sign-ins. checkSessionStatus sets it when it accepts a
     * call, and each terminal branch of doSignIn clears it again, as does the refusal of a queued
     * call when initialization has failed.
     */
    volatile boolean isCalledSignIn = false;

    String playerID;
    private String deviceKey;
    /**
     * Set only by a successful sign-in and cleared by resetSession or a successful OTP copy. Every
     * OTP method returns "Not authenticated" while it is null or empty, and setWorld skips its
     * update notification in that case.
     */
    String gameToken;
    /**
     * The sign-in response's cipherKeyList object. getCipherDataAtCipherKeyList reads its
     * "keyInfos" array to build a Cipher.
     */
    JSONObject cipherKeyList;
    JSONObject hmacInfoList;
    JSONObject player;

    private String clientIP;
    private String trackingID;
    private String countryCode;
    private String joinedCountryCode;
    private String city;
    String region;
    String world;

    /**
     * Server-provided constants keyed by name, such as authUrl, attributionUrl, localizedLevel,
     * latencyUrl and latencyUrlChance. The map is replaced as a whole when the constants fetch
     * succeeds, and getUrl and doSignIn read from it.
     */
    Map<String, String> gmc2Constants = new HashMap<String, String>();
    // Read on the HTTP threads that fire the session events while createSession adds to it.
    private List<SessionCallback> sessionCallbacks = new CopyOnWriteArrayList<SessionCallback>();

    /**
     * Lazy holder for the singleton: the JVM creates the instance when this nested class is first
     * initialized, which happens on the first getInstance call, and class initialization is
     * thread-safe.
     */
    private static class SessionImplHolder {
        static final SessionImpl instance = new SessionImpl();

        private SessionImplHolder() { }
    }

    SessionImpl() { }

    /**
     * Call order matters: the player ID is resolved and channels are initialized before the
     * constants fetch, so the callbacks that run afterwards can use them. The log timer is started
     * right after the fetch is issued and does not wait for the fetch result.
     */
    public void initialize() {
        playerID = checkPlayerID();

        ChannelManager.getInstance().initialize();

        initAdvertisingId();

        // initialize session
        final String gameCode = Configuration.getGameCode();
        final String zone = Configuration.getZone();
        final Context applicationContext = ActivityManager.getInstance().getApplicationContext();

        // Set before the asynchronous fetch starts, so sign-ins that arrive while it is in flight
        // take the queueing branch of checkSessionStatus and do not start initialize a second
        // time.
        sessionStatus = SessionStatus.INITIALIZING;
        SessionNetwork.getGMC2(applicationContext, gameCode, zone, new SessionNetwork.GetGMC2Listener() {
            @Override
            public void onGetGMC2(Result result, Map<String, String> gmc2Data) {
                Log.v(TAG, "onGetGMC2" + result);

                if (true == result.isSuccess()) {
                    gmc2Constants = gmc2Data;
                    Log.v(TAG, "get saved contants, check required urls");

                    // Success from the fetch alone is not enough: the constants must also pass
                    // checkConstants. If they do not, the status drops back to NONE and every
                    // queued sign-in is replayed at once, so each gets a failure response and is
                    // not left hanging.
                    if (false == SessionNetwork.checkConstants(gmc2Constants, "netmarbles")) {
                        Log.e(TAG, "Initialize fail. Required Url is not contained");
                        sessionStatus = SessionStatus.NONE;

                        // run the pending tasks
                        Runnable task = null;
                        // Replaying with status NONE makes each queued signIn(listener, true) hit
                        // the first branch of checkSessionStatus, which reports the constants
                        // failure and clears isCalledSignIn.
                        while (null != queue.peek()) {
                            Log.d(TAG, "queue poll...");
                            task = queue.poll();
                            if (null != task) {
                                task.run();
                            }
                        }

                        return;
                    }

                    // On success the order is: logs and attribution, then onCreated listeners,
                    // then the locale change and onInitialized listeners, then INITIALIZED, and
                    // finally the queued sign-ins.
                    ZalvovanLog.gameStart();

                    // sendInstall, sendAppLaunch and setLocalizedLevel all read playerID or
                    // gmc2Constants, so they must run after both have been filled in.
                    sendInstall();
                    sendAppLaunch();
                    notifySettingInfo();
                    setLocalizedLevel();

                    Log.v(TAG, "initialize succeed");

                    onCreated();

                    doInitialize();

                    // This is set after the onInitialized listeners, so no signIn (and its
                    // onSigned) runs before they reset their state, and before the queue drain
                    // below. Each queued signIn(listener, true) re-runs checkSessionStatus and
                    // reaches doSignIn only once the status is no longer before INITIALIZED.
                    sessionStatus = SessionStatus.INITIALIZED;

                } else {
                    // A failed fetch also falls through to the queue drain below, so waiting
                    // sign-ins are answered with the constants failure rather than kept queued.
                    sessionStatus = SessionStatus.NONE;
                    Log.e(TAG, "Fail to get zalvovanS constants");
                }

                // run the pending tasks
                Runnable task = null;
                // Polls until empty. Any runnable that adds a new entry while the loop runs is
                // also picked up in this same loop.
                while (null != queue.peek()) {
                    Log.d(TAG, "queue poll...");
                    task = queue.poll();
                    if (null != task) {
                        task.run();
                    }
                }
            }
        }, true);

        LogManager.getInstance().makeLogTimer();
    }

    /**
     * Entry point for external callers. coreQueue=false makes checkSessionStatus reject the call
     * when another sign-in is still in progress.
     */
    public void signIn(final Session.SignInListener listener) {
        signIn(listener, false);
    }

    /**
     * coreQueue=true marks a replay from the queue. Such a call skips the duplicate-call check,
     * because isCalledSignIn was already set when the original call was queued.
     */
    public void signIn(final Session.SignInListener listener, boolean coreQueue) {
        Log.v(TAG,"API called : signIn 1");

        if (true == checkSessionStatus(listener, coreQueue)) {
            doSignIn(listener);
        }
    }

    /**
     * Gives the device a new identity. The game token, cipher keys, HMAC info, player JSON, region
     * and world are all cleared, so a new sign-in is needed before authenticated calls work again.
     */
    public void resetSession() {
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();

        // In fixed-ID mode the "new" IDs are MD5 digests of the Android ID, a marker string and
        // the game code, so a reset gives back the same values as before on the same device and
        // game. If any of those inputs is missing, null is stored.
        if (true == Configuration.getUseFixedPlayerID()) {
            String newPlayerID = getFixedPlayerID(applicationContext);
            SessionDataManager.setPlayerID(applicationContext, newPlayerID);
            Log.d(TAG, "generate fixedPlayerID : " + newPlayerID);
            setPlayerID(newPlayerID);

            String newDeviceKey = getFixedDeviceKey(applicationContext);
            SessionDataManager.setDeviceKey(applicationContext, newDeviceKey);
            Log.d(TAG, "generate fixedDeviceKey : " + newDeviceKey);
            setDeviceKey(newDeviceKey);

        } else {
            // For example, a random UUID like 123e4567-e89b-12d3-a456-426614174000 becomes
            // 123E4567E89B12D3A456426614174000: 32 uppercase hex characters with no hyphens.
            String newPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            SessionDataManager.setPlayerID(applicationContext, newPlayerID);
            Log.d(TAG, "generate new PlayerID : " + newPlayerID);
            setPlayerID(newPlayerID);

            String newDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            SessionDataManager.setDeviceKey(applicationContext, newDeviceKey);
            setDeviceKey(newDeviceKey);
            Log.d(TAG, "generate new DeviceKey : " + newDeviceKey);
        }

        ChannelManager.getInstance().resetChannel();

        setGameToken(null);
        setCipherKeyList(null);
        setHmacInfoList(null);
        setPlayer(null);

        SessionDataManager.setRegion(applicationContext, null);
        region = null;

        SessionDataManager.setWorld(applicationContext, null);
        world = null;

        // Listeners are told to reset only once the session has been initialized. Before that
        // point, initialize will call onInitialized itself.
        if (SessionStatus.INITIALIZED == sessionStatus ||
                SessionStatus.SIGNIN_COMPLETE == sessionStatus) {
            onInitialized();
        }
    }

    /**
     * Checks the configured OTP parameters and the sign-in state locally before any network call.
     * Every outcome, local or remote, is reported through listener.onIssue with an empty code and
     * an empty history list unless the server returns code 200.
     */
    public void issueOTP(final Session.IssueOTPListener listener) {
        int nLength = Session.OTP_LENGTH;
        // OTP_LENGTH must lie between 8 and 16 inclusive: 8 and 16 pass, while 7 or 17 fail here.
        if (8 > nLength || 16 < nLength) {
            String errorMessage = "Session.OTP_LENGTH is invalid(8~16) : " + nLength;
            listener.onIssue(new Result(196610, errorMessage), new String(), new ArrayList<Session.OTPAuthenticationHistory>());
            return;
        }

        int nCycle = Session.OTP_LIFE_CYCLE;
        // The life cycle must lie between 180 and 86400 inclusive, so 180 passes and 179 fails.
        if (180 > nCycle || 86400 < nCycle) {
            String errorMessage = "Session.OTP_LIFE_CYCLE is invalid(180 ~ 86400) : " + nCycle;
            listener.onIssue(new Result(196610, errorMessage), new String(), new ArrayList<Session.OTPAuthenticationHistory>());
            return;
        }

        int nHistory = Session.OTP_HISTORY_PERIOD;
        if (1 > nHistory) {
            String errorMessage = "Session.OTP_HISTORY_PERIOD is invalid. use 0 < : " + nHistory;
            listener.onIssue(new Result(196610, errorMessage), new String(), new ArrayList<Session.OTPAuthenticationHistory>());
            return;
        }

        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            listener.onIssue(new Result(196609, "Not authenticated"), new String(), new ArrayList<Session.OTPAuthenticationHistory>());
            return;
        }

        final Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        String authURL = getUrl("authUrl");
        SessionNetwork.OTPIssueInfos infos = new SessionNetwork.OTPIssueInfos();
        infos.playerId = playerID;
        infos.deviceKey = getDeviceKey();
        infos.gameCode = ConfigurationImpl.getInstance().getGameCode();
        infos.gameToken = gameToken;
        infos.otpLength = Session.OTP_LENGTH;
        infos.otpLifeCycle = Session.OTP_LIFE_CYCLE;
        infos.period = Session.OTP_HISTORY_PERIOD;
        infos.nmDeviceKey = Utils.getAndroidID(applicationContext);

        // The HTTP result reports transport success only. The JSON body carries its own
        // resultCode, and only 200 counts as an issued OTP.
        SessionNetwork.otpIssue(authURL, infos, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.d(TAG, "OTPIssue onReceived" + result);

                if (false == result.isSuccess()) {
                    listener.onIssue(result, new String(), new ArrayList<Session.OTPAuthenticationHistory>());
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        int resultCode = json.optInt("resultCode", -1);
                        String resultMessage = json.optString("resultMessage");

                        switch (resultCode) {
                            case 200: {
                                // getJSONObject throws when resultData is missing, and the catch
                                // below turns that into the parse-error result. A missing history
                                // array only yields an empty list.
                                JSONObject joResultData = json.getJSONObject("resultData");
                                String otpCode = joResultData.optString("otpCode");

                                JSONArray jarrayOTPs = joResultData.optJSONArray("otpAuthenticationHistories");
                                List<Session.OTPAuthenticationHistory> otpHistories = new ArrayList<Session.OTPAuthenticationHistory>();
                                for (int nIdx = 0; null != jarrayOTPs && nIdx < jarrayOTPs.length(); ++nIdx) {
                                    JSONObject joOTPs = jarrayOTPs.getJSONObject(nIdx);
                                    String gameCode = joOTPs.optString("gameCode");
                                    String playerId = joOTPs.optString("otpAuthPlayerId");
                                    String creationDate = joOTPs.optString("creationDate");

                                    otpHistories.add(new Session.OTPAuthenticationHistory(gameCode, playerId, creationDate));
                                }

                                listener.onIssue(result, otpCode, otpHistories);
                                break;
                            }
                            // Any non-200 server code is reported together with its code and
                            // message in the text, while the HTTP success result is replaced.
                            default: {
                                String errorMessage = "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage;
                                result = new Result(65538, errorMessage);
                                listener.onIssue(result, new String(), new ArrayList<Session.OTPAuthenticationHistory>());
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onIssue(new Result(196613, e.getMessage()), new String(), new ArrayList<Session.OTPAuthenticationHistory>());
                    }
                }
            }
        });
    }

    /**
     * Looks up an OTP without using it. The local checks run in this order: history period,
     * authentication, then OTP format. Each failure answers with an empty OTPInfo and a
     * RestrictOTPInput with no arguments.
     */
    public void requestOTPInfo(final String otpCode, final Session.RequestOTPInfoListener listener) {
        int nHistory = Session.OTP_HISTORY_PERIOD;
        if (1 > nHistory) {
            String errorMessage = "Session.OTP_HISTORY_PERIOD is invalid. use 0 < : " + nHistory;
            listener.onReceived(new Result(196610, errorMessage), new Session.OTPInfo(), new Session.RestrictOTPInput());
            return;
        }

        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            listener.onReceived(new Result(196609, "Not authenticated"), new Session.OTPInfo(), new Session.RestrictOTPInput());
            return;
        }

        if (TextUtils.isEmpty(otpCode)) {
            listener.onReceived(new Result(393217, "wrong OTP(null or empty)"), new Session.OTPInfo(), new Session.RestrictOTPInput());
            return;
        }

        int nLength = otpCode.length();
        if (8 > nLength || 16 < nLength) {
            listener.onReceived(new Result(393217, "wrong OTP(length)"), new Session.OTPInfo(), new Session.RestrictOTPInput());
            return;
        }

        // Pattern.matches needs the whole string to match, so "ABCD1234" passes and "ABCD-123"
        // fails even though its length is 8.
        boolean isMatched = Pattern.matches("^[a-zA-Z0-9]{8,16}", otpCode);
        if (false == isMatched) {
            listener.onReceived(new Result(393217, "wrong OTP(not maches)"), new Session.OTPInfo(), new Session.RestrictOTPInput());
            return;
        }

        final Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        String authURL = getUrl("authUrl");
        SessionNetwork.OTPRequestInfos infos = new SessionNetwork.OTPRequestInfos();
        infos.playerId = playerID;
        infos.deviceKey = getDeviceKey();
        infos.gameCode = Configuration.getGameCode();
        infos.gameToken = gameToken;
        infos.otpCode = otpCode;
        infos.period = Session.OTP_HISTORY_PERIOD;
        infos.nmDeviceKey = Utils.getAndroidID(applicationContext);

        SessionNetwork.requestOTPInfo(authURL, infos, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.d(TAG, "OTPIssue onReceived" + result + ", response : " + response);

                if (false == result.isSuccess()) {
                    listener.onReceived(result, new Session.OTPInfo(), new Session.RestrictOTPInput());
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        int resultCode = json.optInt("resultCode", -1);
                        String resultMessage = json.optString("resultMessage");

                        switch (resultCode) {
                            case 200: {
                                JSONObject joResultData = json.getJSONObject("resultData");
                                String playerId = joResultData.optString("playerId");
                                String accountRegion = joResultData.optString("gameRegion");

                                JSONArray jarrayOTPs = joResultData.optJSONArray("otpAuthenticationHistories");
                                List<Session.OTPAuthenticationHistory> otpHistories = new ArrayList<Session.OTPAuthenticationHistory>();
                                for (int nIdx = 0; null != jarrayOTPs && nIdx < jarrayOTPs.length(); ++nIdx) {
                                    JSONObject joOTPs = jarrayOTPs.getJSONObject(nIdx);
                                    String gameCode = joOTPs.optString("gameCode");
                                    String historyPlayerId = joOTPs.optString("otpAuthPlayerId");
                                    String creationDate = joOTPs.optString("creationDate");

                                    otpHistories.add(new Session.OTPAuthenticationHistory(gameCode, historyPlayerId, creationDate));
                                }

                                Session.OTPInfo otpInfo = new Session.OTPInfo(otpCode, playerId, accountRegion, otpHistories);
                                listener.onReceived(result, otpInfo, new Session.RestrictOTPInput());
                                break;
                            }
                            default: {
                                String errorMessage = "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage;
                                // Server code 2001 is the one case that fills RestrictOTPInput,
                                // with the failure count (-1 when absent) and the retry date-time
                                // taken from resultData.
                                if (2001 == resultCode) {
                                    result = new Result(393219, errorMessage);

                                    JSONObject joResultData = json.getJSONObject("resultData");
                                    int failCount = joResultData.optInt("otpAuthenticationFailCount", -1);
                                    String expiredDate = joResultData.optString("retryDatetime");

                                    listener.onReceived(result, new Session.OTPInfo(),
                                            new Session.RestrictOTPInput(failCount, expiredDate));
                                } else {
                                    // Server codes 404 and 1001 map to the same result code that
                                    // the local OTP format checks use, so callers handle both the
                                    // same way.
                                    if (404 == resultCode || 1001 == resultCode) {
                                        result = new Result(393217, errorMessage);

                                    } else if (1002 == resultCode) {
                                        result = new Result(393218, errorMessage);

                                    } else {
                                        result = new Result(65538, errorMessage);
                                    }

                                    listener.onReceived(result, new Session.OTPInfo(), new Session.RestrictOTPInput());
                                }
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onReceived(new Result(196613, e.getMessage()), new Session.OTPInfo(), new Session.RestrictOTPInput());
                    }
                }
            }
        });
    }

    /**
     * Verifies an OTP and, when the server returns a player ID, takes over that player ID for this
     * device. The same local format checks as requestOTPInfo run first.
     */
    public void copyPlayerIDWithOTP(String otpCode, final Session.CopyPlayerIDWithOTPListener listener) {
        if (TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            listener.onCopy(new Result(196609, "Not authenticated"), new Session.RestrictOTPInput());
            return;
        }

        if (TextUtils.isEmpty(otpCode)) {
            listener.onCopy(new Result(393217, "wrong OTP(null or empty)"), new Session.RestrictOTPInput());
            return;
        }

        int nLength = otpCode.length();
        if (8 > nLength || 16 < nLength) {
            listener.onCopy(new Result(393217, "wrong OTP(length)"), new Session.RestrictOTPInput());
            return;
        }

        boolean isMatched = Pattern.matches("^[a-zA-Z0-9]{8,16}", otpCode);
        if (false == isMatched) {
            listener.onCopy(new Result(393217, "wrong OTP(not maches)"), new Session.RestrictOTPInput());
            return;
        }

        final Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        String authURL = getUrl("authUrl");
        SessionNetwork.OTPVerifyInfos infos = new SessionNetwork.OTPVerifyInfos();
        infos.deviceKey = getDeviceKey();
        infos.gameCode = Configuration.getGameCode();
        infos.gameToken = gameToken;
        infos.otpCode = otpCode;
        infos.playerId = playerID;
        infos.nmDeviceKey = Utils.getAndroidID(applicationContext);

        SessionNetwork.otpVerify(authURL, infos, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.d(TAG, "OTPVerify onReceived" + result + ", response : " + response);

                if (false == result.isSuccess()) {
                    listener.onCopy(result, new Session.RestrictOTPInput());

                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        int resultCode = json.optInt("resultCode", -1);
                        String resultMessage = json.optString("resultMessage");

                        switch (resultCode) {
                            case 200: {
                                JSONObject joResultData = json.getJSONObject("resultData");
                                String playerId = joResultData.optString("playerId");
                                // A 200 response without a playerId is still a failure, and no
                                // session state is changed in that case.
                                if (TextUtils.isEmpty(playerId)) {
                                    result = new Result(65538, "response OTPVerify. but playerID is null");
                                    listener.onCopy(result, new Session.RestrictOTPInput());

                                } else {
                                    String accountRegion = joResultData.optString("gameRegion");

                                    Context applicationContext = ActivityManager.getInstance().getApplicationContext();

                                    // An empty gameRegion keeps the existing region, while the
                                    // player ID is always replaced.
                                    if (!TextUtils.isEmpty(accountRegion)) {
                                        Log.d(TAG, "update region");
                                        SessionDataManager.setRegion(applicationContext, accountRegion);
                                        region = accountRegion;
                                    }

                                    SessionDataManager.setPlayerID(applicationContext, playerId);
                                    setPlayerID(playerId);

                                    // The old token and keys belong to the previous player, so
                                    // they are cleared and the caller has to sign in again.
                                    setGameToken(null);
                                    setCipherKeyList(null);
                                    setHmacInfoList(null);
                                    setPlayer(null);

                                    // The listener hears about the result before the session
                                    // callbacks reset their state for the new player.
                                    listener.onCopy(result, new Session.RestrictOTPInput());
                                    onInitialized();
                                }

                                break;
                            }
                            default: {
                                String errorMessage = "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage;
                                if (2001 == resultCode) {
                                    result = new Result(393219, errorMessage);

                                    JSONObject joResultData = json.getJSONObject("resultData");
                                    int failCount = joResultData.optInt("otpAuthenticationFailCount", -1);
                                    String expiredDate = joResultData.optString("retryDatetime");

                                    listener.onCopy(result, new Session.RestrictOTPInput(failCount, expiredDate));

                                } else {
                                    if (404 == resultCode || 1001 == resultCode) {
                                        result = new Result(393217, errorMessage);
                                    } else if (1002 == resultCode) {
                                        result = new Result(393218, errorMessage);
                                    } else {
                                        result = new Result(65538, errorMessage);
                                    }

                                    listener.onCopy(result, new Session.RestrictOTPInput());
                                }
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onCopy(new Result(196613, e.getMessage()), new Session.RestrictOTPInput());
                    }
                }
            }
        });
    }

    /**
     * Sends the install log only when a stored ad key exists and is made of digits only. For
     * example, "1024" is sent as the integer 1024, while a null, empty or non-numeric key makes
     * the method return silently.
     */
    public synchronized void sendInstall() {
        Log.v(TAG, "sendInstall. start");

        // start install
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();

        String adKey = SessionDataManager.getAdKey(applicationContext);
        if (TextUtils.isEmpty(adKey)) {
            Log.v(TAG, "try to sendInstall. but adKey is null. return");
            return;
        }

        if (TextUtils.isDigitsOnly(adKey) == false) {
            Log.w(TAG, "try to sendInstall. but adKey is not digit. return");
            return;
        }

        String gameCode = Configuration.getGameCode();
        ZalvovanLog.install(applicationContext, Integer.valueOf(adKey), gameCode, playerID);
    }

    /**
     * Sends the launch attribution at most once per install. The "sent" flag is stored only after
     * a successful response, so a failed send is tried again on a later initialize.
     */
    final synchronized void sendAppLaunch() {
        Log.v(TAG, "sendAppLaunch. start");

        // start launch
        final Context applicationContext = ActivityManager.getInstance().getApplicationContext();

        boolean sendLaunch = SessionDataManager.getSendLaunch(applicationContext);
        if (true == sendLaunch) {
            Log.v(TAG, "try to sendAppLaunch. but alreay sent");
            return;
        }

        final String gameCode = Configuration.getGameCode();

        // The attribution request is built inside the advertising-ID callback, so it runs only
        // after that lookup has delivered a result.
        Utils.getAdvertisingId(applicationContext, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String adid) {
                AttributionNetwork.AttributionData data = new AttributionNetwork.AttributionData();

                data.deviceKey = Utils.getAndroidID(applicationContext);
                data.gameCode = gameCode;
                data.platformAdId = Utils.getAdvertisingId(applicationContext, null);
                data.channelUserId = playerID;

                String launchUrl = getUrl("attributionUrl");
                AttributionNetwork.launch(applicationContext, launchUrl, data, new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        Log.d(TAG, "launch onReceived result : " + result + ", response : " + response);

                        if (result.isSuccess()) {
                            SessionDataManager.setSendLaunch(applicationContext, true);

                            ZalvovanLog.launch(applicationContext, gameCode, playerID);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a short Toast for the dev zone, and for the real zone only when logging is enabled.
     * Other zones show nothing. Toasts are posted through runOnUiThread because this can be called
     * from a network callback thread.
     */
    final void notifySettingInfo() {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "activity is null");
            return;
        }

        String zone = Configuration.getZone();
        if (TextUtils.isEmpty(zone)) {
            Log.e(TAG, "zone is null or empty");
            return;
        }

        // The zone match ignores case, so "DEV" and "Real" are also matched.
        if (zone.equalsIgnoreCase("dev")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Configuration{zone=dev}", Toast.LENGTH_SHORT).show();
                }
            });

        } else if (zone.equalsIgnoreCase("real")) {
            if (true == Configuration.getUseLog()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Configuration{UseLog=true}", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Applies the localizedLevel constant only when the server provided one, and otherwise leaves
     * the configuration unchanged.
     */
    final void setLocalizedLevel() {
        String localizedLevelUrl = getUrl("localizedLevel");
        if (null != localizedLevelUrl) {
            ConfigurationImpl.getInstance().setLocalizedLevel(localizedLevelUrl);
        }
    }

    /**
     * Changes the app locale and then notifies onInitialized listeners. On API level 10 and below
     * this pair runs on a worker thread and can finish after initialize has already set
     * INITIALIZED. On newer levels it runs inline on the calling thread.
     */
    final void doInitialize() {
        if (Build.VERSION.SDK_INT <= 10) {
            // older platforms finish initializing on a worker thread
            ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    ConfigurationImpl.getInstance().changeApplicationLocale();
                    onInitialized();
                }
            });

        } else {
            ConfigurationImpl.getInstance().changeApplicationLocale();
            onInitialized();
        }
    }

    public Queue<Runnable> getQueue() {
        return queue;
    }

    /**
     * Device-info cookies plus the game token. NMGameToken is null before sign-in, because HashMap
     * accepts null values.
     */
    public Map<String, String> getCommonCookies() {
        Map<String, String> map = getZalvovanSDeviceInfo();
        map.put("NMGameToken", getGameToken());

        return map;
    }

    /**
     * Builds the cookie set for the promotion view. Region and game token become empty strings
     * when missing, while the player ID is put under three key spellings: userId, playerID and
     * playerId.
     */
    public Map<String, String> getCookieForPromotionView() {
        String gameCode = Configuration.getGameCode();
        String market = Configuration.getMarket();
        String timezone = Utils.getTimeZone();

        Map<String, String> cookie = new HashMap<String, String>();
        cookie.put("gameCode", gameCode);
        cookie.put("channelingCode", "100");
        cookie.put("timeZone", timezone);
        cookie.put("marketType", market);
        cookie.put("NS_Lang", Locale.getDefault().toString());

        String region = getRegion();
        if (TextUtils.isEmpty(region)) {
            cookie.put("NS_Region", new String());
        } else {
            cookie.put("NS_Region", region);
        }

        String playerId = getPlayerID();
        cookie.put("userId", playerId);
        cookie.put("playerID", playerId);
        cookie.put("playerId", playerId);

        String gameToken = getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            cookie.put("gameToken", new String());
        } else {
            cookie.put("gameToken", gameToken);
        }

        Log.v(TAG, "cookie keys : " + cookie.keySet());

        return cookie;
    }

    /**
     * Gives a device-and-game-bound player ID. It returns null when the context, the Android ID or
     * the game code is missing, and callers store that null as is.
     */
    private String getFixedPlayerID(Context context) {
        if (null == context) {
            Log.e(TAG, "context is null");
            return null;
        }

        String androidID = Utils.getAndroidID(context);
        if (true == TextUtils.isEmpty(androidID)) {
            Log.e(TAG, "androidID is null or empty");
            return null;
        }

        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        if (true == TextUtils.isEmpty(gameCode)) {
            Log.e(TAG, "gameCode is null or empty");
            return null;
        }

        return Utils.getMD5Digest(androidID + "_fixedPlayerID_" + gameCode);
    }

    /**
     * Same derivation as getFixedPlayerID with a different marker string, so the player ID and
     * device key differ even though they share the same inputs.
     */
    private String getFixedDeviceKey(Context context) {
        if (null == context) {
            Log.e(TAG, "context is null");
            return null;
        }

        String androidID = Utils.getAndroidID(context);
        if (true == TextUtils.isEmpty(androidID)) {
            Log.e(TAG, "androidID is null or empty");
            return null;
        }

        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        if (true == TextUtils.isEmpty(gameCode)) {
            Log.e(TAG, "gameCode is null or empty");
            return null;
        }

        return Utils.getMD5Digest(androidID + "_fixedDeviceKey_" + gameCode);
    }

    /**
     * A stored player ID always wins. A new one is generated and persisted only when storage has
     * none, either fixed or random depending on configuration.
     */
    private String checkPlayerID() {
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();

        String newPlayerID = SessionDataManager.getPlayerID(applicationContext);
        if (true == TextUtils.isEmpty(newPlayerID)) {
            if (true == Configuration.getUseFixedPlayerID()) {
                newPlayerID = getFixedPlayerID(applicationContext);
                SessionDataManager.setPlayerID(applicationContext, newPlayerID);

                Log.d(TAG, "not saved. generate fixedPlayerID : " + newPlayerID);

            } else {
                newPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
                SessionDataManager.setPlayerID(applicationContext, newPlayerID);

                Log.d(TAG, "not saved. generate playerID : " + newPlayerID);
            }
        }

        return newPlayerID;
    }

    /**
     * The result is discarded. This only starts the advertising-ID lookup early, before
     * sendAppLaunch needs it.
     */
    private void initAdvertisingId() {
        Utils.getAdvertisingId(ActivityManager.getInstance().getApplicationContext(), null);
    }

    /**
     * Returns true only when doSignIn should run now. In every other case the listener is either
     * answered with an error or kept in the queue until initialize finishes.
     */
    private boolean checkSessionStatus(final Session.SignInListener listener, boolean coreQueue) {
        boolean bNextStep = false;

        // A replayed call that finds the session still before INITIALIZED means initialization
        // failed, because the queue is only drained after the status has been settled.
        if (true == coreQueue && 0 > sessionStatus.compare(SessionStatus.INITIALIZED)) {
            responseOnSignIn(listener, new Result(65538, "Fail to get Zalvovan constants"));
            isCalledSignIn = false;

        } else if (false == coreQueue && true == isCalledSignIn) {
            responseOnSignIn(listener, new Result(196614, "Already API called : signIn"));
            // Rejecting a duplicate call leaves the flag set, so later external calls are also
            // rejected while the first request is still in flight.

        } else {
            // Set before queueing as well, so while the call waits for initialization, further
            // external calls are rejected as duplicates.
            isCalledSignIn = true;

            if (SessionStatus.NONE == sessionStatus) {
                Log.d(TAG, "not initialized. waiting...");

                queue.add(new Runnable() {
                    @Override
                    public void run() {
                        signIn(listener, true);
                    }
                });

                // The runnable is queued before initialize starts the fetch, so even a fast
                // constants response will find it in the queue.
                initialize();

            } else if (SessionStatus.INITIALIZING == sessionStatus) {
                Log.d(TAG, "session initialing.. waiting...");

                queue.add(new Runnable() {
                    @Override
                    public void run() {
                        signIn(listener, true);
                    }
                });

            } else {
                bNextStep = true;
            }
        }

        return bNextStep;
    }

    /**
     * Sends the sign-in request and handles the response. Only the path through code 200 with a
     * resultData object stores tokens and keys and fires onSigned, while every other path answers
     * the listener with an error and clears isCalledSignIn.
     */
    private void doSignIn(final Session.SignInListener listener) {
        Log.v(TAG, "API called : signIn 2");

        Context applicationContext = ActivityManager.getInstance().getApplicationContext();

        // Reads authUrl straight from the constants map. checkSessionStatus only lets this run
        // once initialization has succeeded.
        String authURL = gmc2Constants.get("authUrl");
        SessionNetwork.SignInInfos signInInfos = new SessionNetwork.SignInInfos();
        signInInfos.gameCode = Configuration.getGameCode();
        signInInfos.deviceKey = getDeviceKey();
        signInInfos.playerId = playerID;
        signInInfos.nmDeviceKey = Utils.getAndroidID(applicationContext);
        signInInfos.countryCode = SessionDataManager.getCountryCode(applicationContext);

        SessionNetwork.signIn(authURL, signInInfos, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (true == result.isSuccess()) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        responseOnSignIn(listener, new Result(196613, e.getMessage()));
                        isCalledSignIn = false;
                        return;
                    }

                    int resultCode = json.optInt("resultCode", -1);
                    String resultMessage = json.optString("resultMessage");

                    switch (resultCode) {
                        case 200: {
                            break;
                        }
                        // A 401 with a nonzero player statusCode marks a sanctioned player. The
                        // sanction reason is shown in a dialog whose OK button kills the process,
                        // and the listener is not called in that case.
                        case 401: {
                            JSONObject joPlayer = json.optJSONObject("player");
                            // A missing player object counts as statusCode 0, so it takes the
                            // generic error branch rather than the dialog.
                            int statusCode = null == joPlayer ? 0 : joPlayer.optInt("statusCode");
                            if (0 != statusCode) {
                                final Activity activity = ActivityManager.getInstance().getActivity();
                                final String message = joPlayer.optString("sanctionReason");
                                final String okText = activity.getString(Utils.getStringId(activity, "nm_uiview_ok"));

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activity);
                                        alert.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        });
                                        alert.setMessage(message);
                                        alert.show();
                                    }
                                });

                            } else {
                                String errorMessage = "expected not 0. but statusCode 0";
                                Log.e(TAG, errorMessage);
                                result = new Result(65538, errorMessage);
                                responseOnSignIn(listener, result);
                            }

                            // The early returns in the 401 case, the non-200 case, the null
                            // resultData case and the JSON parse failure all skip the latency
                            // probe at the end. Only full success and transport failure reach it.
                            isCalledSignIn = false;
                            return;

                        }
                        default: {
                            String errorMessage = "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage;
                            result = new Result(65538, errorMessage);
                            responseOnSignIn(listener, result);

                            isCalledSignIn = false;
                            return;
                        }
                    }

                    JSONObject resultData = json.optJSONObject("resultData");
                    if (resultData == null) {
                        String errorMessage = "resultData is null : " + json.toString();
                        result = new Result(65538, errorMessage);
                        responseOnSignIn(listener, result);
                        isCalledSignIn = false;
                        return;
                    }

                    // A missing gameToken is stored as an empty string, which the OTP methods
                    // still treat as not authenticated.
                    setGameToken(resultData.optString("gameToken", ""));
                    Log.d(TAG, "gameToken received : " + !TextUtils.isEmpty(gameToken));

                    JSONObject ciperKeyList = resultData.optJSONObject("cipherKeyList");
                    setCipherKeyList(ciperKeyList);
                    Log.d(TAG, "cipherKeyList received : " + (null != cipherKeyList));

                    JSONObject hmacInfoList = resultData.optJSONObject("hmacInfoList");
                    setHmacInfoList(hmacInfoList);
                    Log.d(TAG, "hmacInfoList received : " + (null != hmacInfoList));

                    JSONObject playerJson = json.optJSONObject("player");
                    setPlayer(playerJson);
                    Log.d(TAG, "player : " + playerJson);

                    Context applicationContext = ActivityManager.getInstance().getApplicationContext();

                    // Region and joined country code are updated only when the response has a
                    // player object. Otherwise the previous values stay in place.
                    if (null != playerJson) {
                        String accountRegion = playerJson.optString("gameRegion");
                        Log.d(TAG, "set region : " + accountRegion);
                        SessionDataManager.setRegion(applicationContext, accountRegion);
                        SessionImpl.getInstance().region = accountRegion;

                        String joinedCountryCode = playerJson.optString("joinedCountryCode");
                        Log.d(TAG, "set joinedCountryCode : " + joinedCountryCode);
                        SessionDataManager.setJoinedCountryCode(applicationContext, joinedCountryCode);
                        setJoinedCountryCode(joinedCountryCode);
                    }

                    // Channel auto sign-in is started before the listener is answered, so it runs
                    // after the new token has been stored.
                    ChannelManager.getInstance().channelAutoSignIn();

                    // The flag is cleared after the listener is answered, so a signIn called from
                    // inside the callback is accepted only when onSignIn runs on this same thread,
                    // which happens when no activity is present.
                    responseOnSignIn(listener, result);
                    isCalledSignIn = false;

                    // Session callbacks see the new token and keys because onSigned is called
                    // after they have been stored.
                    onSigned();

                    // send Zalvovan S signin log.
                    ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            Context context = ActivityManager.getInstance().getApplicationContext();
                            ZalvovanLog.signIn(context);
                        }
                    });

                } else {
                    responseOnSignIn(listener, result);

                    isCalledSignIn = false;
                }

                checkGlobalLatency();
            }
        });
    }

    /**
     * Sends one GET to latencyUrl with a probability of latencyUrlChance percent. For example,
     * with "30" the random number falls in 1..100 and the request goes out only when it is 30 or
     * less, about 30% of calls.
     */
    final void checkGlobalLatency() {
        if (null == gmc2Constants) {
            return;
        }

        String recvDomain = gmc2Constants.get("latencyUrl");
        String percentage = gmc2Constants.get("latencyUrlChance");
        if (true == TextUtils.isEmpty(recvDomain) || true == TextUtils.isEmpty(percentage)) {
            // do nothing...
            return;
        }

        // A non-numeric chance or "0" disables the probe. A value of 100 or more always sends,
        // because the random number never exceeds 100.
        if (false == TextUtils.isDigitsOnly(percentage) ||
                0 == Integer.valueOf(percentage).intValue()) {
            return;

        } else {
            int resultRand = new Random().nextInt(100) + 1;
            if (Integer.valueOf(percentage).intValue() < resultRand) {
                return;
            }
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(recvDomain, "GET");
        httpAsyncTask.execute(null);
    }

    /**
     * Delivers the sign-in result on the UI thread when an activity is available, and otherwise
     * calls the listener directly on the current thread, which is often a network callback thread.
     * A null listener is ignored.
     */
    final void responseOnSignIn(final Session.SignInListener listener, final Result result) {
        if (null == listener) {
            Log.v(TAG, "responseOnSignIn. listener is null");
            return;
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.w(TAG, "responseOnSignIn. activity is null");
            listener.onSignIn(result);

        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSignIn(result);
                }
            });
        }
    }

    /**
     * Falls back to checkPlayerID when the field is null, which also creates and stores an ID if
     * storage has none.
     */
    public String getPlayerID() {
        if (null == playerID) {
            playerID = checkPlayerID();
        }

        return playerID;
    }

    void setPlayerID(String _playerID) {
        playerID = _playerID;
    }

    public JSONObject getPlayer() {
        return player;
    }

    void setPlayer(JSONObject _player) {
        player = _player;
    }

    /**
     * Lazily cached from storage. A null stored value is not cached, so storage is read again on
     * every call until a value appears.
     */
    public String getClientIP() {
        if (null != clientIP) {
            return clientIP;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        clientIP = SessionDataManager.getClientIP(context);
        return clientIP;
    }

    /**
     * Resolves the device key in this order: cached field, then stored value, then a newly
     * generated one (fixed or random by configuration), which is persisted at once so later calls
     * agree.
     */
    public String getDeviceKey() {
        if (null != deviceKey) {
            return deviceKey;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        deviceKey = SessionDataManager.getDeviceKey(context);
        if (true == TextUtils.isEmpty(deviceKey)) {
            if (true == ConfigurationImpl.getInstance().getUseFixedPlayerID()) {
                deviceKey = getFixedDeviceKey(context);
                Log.d(TAG, "fixedDeviceKey generate : " + deviceKey);

            } else {
                deviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
                Log.d(TAG, "deviceKey generate : " + deviceKey);
            }

            SessionDataManager.setDeviceKey(context, deviceKey);

            Log.d(TAG, "fixedDeviceKey generate : " + deviceKey);
        }

        return deviceKey;
    }

    void setDeviceKey(String _deviceKey) {
        deviceKey = _deviceKey;
    }

    /**
     * Unlike the player ID, the tracking ID is always random and ignores fixed-ID mode. It is
     * generated once and persisted.
     */
    public String getTrackingID() {
        if (null != trackingID) {
            return trackingID;
        }

        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        trackingID = SessionDataManager.getTrackingID(applicationContext);

        if (true == TextUtils.isEmpty(trackingID)) {
            String newTrackingID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            trackingID = newTrackingID;
            SessionDataManager.setTrackingID(applicationContext, newTrackingID);
        }

        return trackingID;
    }

    public String getGameToken() {
        return gameToken;
    }

    void setGameToken(String _token) {
        gameToken = _token;
    }

    void setCipherKeyList(JSONObject _cipherKeyList) {
        this.cipherKeyList = _cipherKeyList;
    }

    void setHmacInfoList(JSONObject _hmacInfoList) {
        this.hmacInfoList = _hmacInfoList;
    }

    /**
     * Cached from storage. doSignIn keeps this field and storage in step after a sign-in that
     * returns a player.
     */
    public String getJoinedCountryCode() {
        if (null != joinedCountryCode) {
            return joinedCountryCode;
        }
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        joinedCountryCode = SessionDataManager.getJoinedCountryCode(applicationContext);
        return joinedCountryCode;
    }

    void setJoinedCountryCode(String _joinedCountryCode) {
        joinedCountryCode = _joinedCountryCode;
    }

    public String getCountryCode() {
        if (null != countryCode) {
            return countryCode;
        }
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        countryCode = SessionDataManager.getCountryCode(applicationContext);
        return countryCode;
    }

    public String getCity() {
        if (null != city) {
            return city;
        }
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        city = SessionDataManager.getCity(applicationContext);
        return city;
    }

    /**
     * Falls back to storage when the field is null, so a region persisted by sign-in or an OTP
     * copy is still seen after the field has been cleared.
     */
    public String getRegion() {
        if (null != region) {
            return region;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        region = SessionDataManager.getRegion(context);
        return region;
    }

    void setRegion(String region_) {
        region = region_;
    }

    public String getWorld() {
        if (null != world) {
            return world;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        world = SessionDataManager.getWorld(context);
        return world;
    }

    /**
     * Stores the world ID in lowercase, notifies listeners with flag 1 when it changes, and sends
     * a set-world log.
     */
    public void setWorld(String worldID) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        // A null or empty ID clears the world. Listeners are notified only when a game token
        // exists, and no set-world log is sent.
        if (TextUtils.isEmpty(worldID)) {
            Log.i(TAG, "worldID is null");
            SessionDataManager.setWorld(context, null);
            world = null;
            if (TextUtils.isEmpty(gameToken)) {
                Log.v(TAG, "gameToken is null or empty");
                return;
            }
            onUpdated(1);
            return;
        }

        // IDs longer than 10 characters are dropped without any change or log, so "worldid_0001"
        // (12 characters) is ignored.
        if (10 < worldID.length()) {
            Log.e(TAG, "worldID's length can not be over 10");
            return;
        }

        // 소문자로 통일
        worldID = worldID.toLowerCase();
        // The comparison runs after lowercasing, so "World01" equals a stored "world01": nothing
        // is rewritten and no notification is sent, but the set-world log below still goes out.
        if (!worldID.equals(getWorld())) {
            SessionDataManager.setWorld(context, worldID);
            world = worldID;
            // With no player ID or token, the new world is persisted but the method returns before
            // the notification and the log, so neither is sent.
            if (TextUtils.isEmpty(playerID)) {
                Log.v(TAG, "playerID is null or empty");
                return;
            }

            if (TextUtils.isEmpty(gameToken)) {
                Log.v(TAG, "gameToken is null or empty");
                return;
            }

            onUpdated(1);
        }

        ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ZalvovanLog.sendSetWorldLog(world);
            }
        });
    }

    /**
     * Clears the world locally and in storage without notifying listeners or sending any log.
     */
    void resetWorld() {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        SessionDataManager.setWorld(context, null);
        world = null;
    }

    /**
     * Reads the stored world rather than the field and does nothing when none is stored. Otherwise
     * the remove log carries the old ID, the world is cleared, and listeners get flag 2 even when
     * there is no game token.
     */
    public void removeWorld() {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final String worldId = SessionDataManager.getWorld(context);
        if (TextUtils.isEmpty(worldId)) {
            Log.v(TAG, "worldID is null");
            return;
        }

        ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ZalvovanLog.sendRemoveWorldLog(worldId);
            }
        });

        SessionDataManager.setWorld(context, null);
        world = null;

        onUpdated(2);
    }

    public SessionStatus getStatus() {
        return sessionStatus;
    }

    /**
     * Returns null for any key that the constants do not contain, including every key before the
     * constants fetch has succeeded.
     */
    public String getUrl(String key) {
        if (null == gmc2Constants || false == gmc2Constants.containsKey(key)) {
            return null;
        }

        return gmc2Constants.get(key);
    }

    public Cipher getCipherData(CipherType cipherType) {
        if (null == cipherType) {
            Log.e(TAG, "cipherType is null");
            return null;
        }

        return getCipherDataAtCipherKeyList(cipherType);
    }

    /**
     * Walks the "keyInfos" array and returns a Cipher for the first entry whose cipherType text
     * contains the requested type's value. This is a substring match, so an entry typed "AB-CD"
     * would match a value "AB". It returns null when the list is missing, when no entry matches,
     * or when the JSON is malformed.
     */
    private Cipher getCipherDataAtCipherKeyList(CipherType cipherType) {
        Cipher cipher = null;
        Log.v(TAG, "getCipherDataAtCipherKeyList. cipherType : " + cipherType);

        if (null == cipherKeyList) {
            Log.v(TAG, "cipherKeyList is null");
            return null;
        }

        try {
            JSONArray jsonArray = cipherKeyList.getJSONArray("keyInfos");
            Log.v(TAG, "getCipherDataAtCipherKeyList. key count : " + jsonArray.length());

            for (int nIdx = 0; nIdx < jsonArray.length(); nIdx++) {
                JSONObject jsonObject = jsonArray.getJSONObject(nIdx);

                String getCipherType = jsonObject.optString("cipherType", null);
                String getSecretKey = jsonObject.optString("secretKey", null);
                String getAesInitVec = jsonObject.optString("aesInitVec", null);

                if (getCipherType.contains(cipherType.getValue())) {
                    return new Cipher(cipherType, getSecretKey, getAesInitVec);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cipher;
    }

    /**
     * Builds a JSON object that maps each channel's code to its connected user ID, with an empty
     * string for channels that are not connected, for example {"<code>":""}.
     */
    public String getChanneluserIDJsonString() {
        JSONObject cuids = new JSONObject();

        for (String key : ChannelManager.getInstance().getChannelKeys()) {
            makeChannelUserIDJsonObject(cuids, key);
        }

        Log.v(TAG, "getChanneluserIDJsonString : " + cuids);

        return cuids.toString();
    }

    private void makeChannelUserIDJsonObject(JSONObject cuids, String key) {
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        String channelUserId = ChannelDataManager.getConnectedChannelID(applicationContext, key);
        try {
            ChannelManager manager = ChannelManager.getInstance();
            if (TextUtils.isEmpty(channelUserId)) {
                cuids.put(manager.getChannel(key).getCode(), new String());
            } else {
                cuids.put(manager.getChannel(key).getCode(), channelUserId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the device and session attributes sent with requests and logs. Some values repeat
     * under two keys (NS_Lang and NMLanguage, NS_Region and NMRegion), and entries can be null
     * where a getter returns null.
     */
    public Map<String, String> getZalvovanSDeviceInfo() {
        Map<String, String> map = new HashMap<String, String>();

        String language = Locale.getDefault().toString();
        String region = getRegion();

        map.put("NS_Lang", language);
        map.put("NS_Region", region);


        /* 로그에서 활용하는 device data */

        // NMLanguage
        map.put("NMLanguage", language);

        // NMDeviceLanguage
        String defaultLanguage = ConfigurationImpl.getInstance().getDefaultLanguage();
        map.put("NMDeviceLanguage", defaultLanguage);

        // NMRegion
        map.put("NMRegion", region);

        // NMOSVersion
        String os = Build.VERSION.RELEASE;
        map.put("NMOSVersion", os);

        // NMPlatform
        map.put("NMPlatform", "Android");

        // NMSDKVersion
        String zalvovanS_version = Configuration.getSDKVersion();
        map.put("NMSDKVersion", zalvovanS_version);

        // NMPlayerID
        String playerID_log = getPlayerID();
        map.put("NMPlayerID", playerID_log);

        // NMCountryCode
        String countryCode_log = getCountryCode();
        map.put("NMCountryCode", countryCode_log);

        // NMJoinedCountryCode
        String joinedCountryCode_log = getJoinedCountryCode();
        map.put("NMJoinedCountryCode", joinedCountryCode_log);


        // NMTimeZone
        String timeZone = Utils.getTimeZoneOnLog();
        map.put("NMTimeZone", timeZone);

        // NMMarketType
        String marketType = Configuration.getMarket();
        map.put("NMMarketType", marketType);

        // NMGameCode
        String gameCode = Configuration.getGameCode();
        map.put("NMGameCode", gameCode);

        // NMChannelUserID
        String channelUserID = getChanneluserIDJsonString();
        map.put("NMChannelUserID", channelUserID);

        // NMDeviceModel
        String deviceModel = Utils.getDeviceModelName();
        map.put("NMDeviceModel", deviceModel);

        // NMWorld
        String worldID = getWorld();
        map.put("NMWorld", worldID);

        // NMLocalizedLevel
        String localizedLevel = Configuration.getLocalizedLevel();
        map.put("NMLocalizedLevel", localizedLevel);

        // NMCity
        map.put("NMCity", getCity());

        map.put("NMModel", Build.MODEL);
        map.put("NMManufacturer", Build.MANUFACTURER);

        Context context = ActivityManager.getInstance().getApplicationContext();
        // NMDeviceKey carries the Android ID, not the session's deviceKey field.
        String deviceKey = Utils.getAndroidID(context);
        map.put("NMDeviceKey", deviceKey);

        // NMScreenSize
        String screenSize = Utils.getScreenSize(context);
        map.put("NMScreenSize", screenSize);

        // NMNetworkStatus
        String networkStatus = Utils.getNetwork(context);
        map.put("NMNetworkStatus", networkStatus);

        return map;
    }

    void addSessionCallback(SessionCallback callback) {
        sessionCallbacks.add(callback);
    }

    /**
     * Returns true once after the SDK version changes, because the new version is stored at the
     * moment it is detected. A later call with the same version returns false.
     */
    boolean isNewVersion(Context context) {
        String save = SessionDataManager.getCoreVersion(context);
        String curr = Configuration.getSDKVersion();

        boolean isNew = false;
        if (false == save.equals(curr)) {
            SessionDataManager.setCoreVersion(context, curr);
            isNew = true;
        }

        return isNew;
    }

    /**
     * Sends the new-version log when needed, then notifies callbacks. Iterating the copy-on-write
     * list uses a snapshot, so a callback registered during the loop is not called in this pass.
     */
    void onCreated() {
        Log.d(TAG, "Session onCreated");

        if (true == isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            ZalvovanLog.sendNewVersion("Core", Configuration.getSDKVersion(), Configuration.getGameCode());
        }

        for (SessionCallback callback : sessionCallbacks) {
            callback.onCreatedSession();
        }
    }

    /**
     * Called after initialization succeeds, after resetSession on an initialized session, and
     * after a successful OTP copy, so listeners must cope with being reset more than once.
     */
    void onInitialized() {
        Log.d(TAG, "Session onInitialized");

        for (SessionCallback callback : sessionCallbacks) {
            callback.onInitializedSession();
        }
    }

    void onSigned() {
        Log.d(TAG, "Session onSigned");

        for (SessionCallback callback : sessionCallbacks) {
            callback.onSignedSession();
        }
    }

    /**
     * The flag tells listeners what changed: setWorld passes 1 and removeWorld passes 2.
     */
    void onUpdated(int flag) {
        Log.d(TAG, "Session onUpdated: " + flag);

        for (SessionCallback callback : sessionCallbacks) {
            callback.onUpdatedSession(flag);
        }
    }

    public static SessionImpl getInstance() {
        return SessionImpl.SessionImplHolder.instance;
    }
}
