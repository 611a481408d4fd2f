/*
 * Connects a game to Google Play Games services as one sign-in channel. It checks setup, builds
 * and connects a GoogleApiClient, and turns connection events into one SignInCallback result. That
 * result carries the Games player ID and, for interactive sign-in, a server auth code. The public
 * channel methods store the ID and code, and server calls in setChannel, requestProfiles and
 * requestGoogleMapping link them to the game's own player records. Shared fields hold the current
 * client, the callback used when a resolution screen returns through onActivityResult, the last
 * auth code, and the flags for the optional Plus scope and one-time retries; blocking library
 * calls run on the shared thread pool.
 */
package com.zalvovan.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.zalvovan.Configuration;
import com.zalvovan.GooglePlus;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusImpl implements IChannel {

    /**
     * Meta-data keys read from the app manifest by getClientID and getClientSecret; signIn fails
     * before connecting when either value is empty.
     */
    public static final String GOOGLE_CLIENT_ID = "google.client.id";
    public static final String GOOGLE_CLIENT_SECRET = "google.client.secret";

    static final String TAG = GooglePlusImpl.class.getName();

    /**
     * Logged by the constructor and compared with the stored value in isNewVersion, so changing it
     * makes the next sign-in report a new plug-in version once.
     */
    private static final String VERSION = "1.0.1.4000";
    /**
     * Its presence is the test for whether the Play Services Plus library is linked;
     * checkConfiguration, print, signIn and signOut all check it through Utils.containsClass.
     */
    private static final String PACKAGE_NAME = "com.google.android.gms.plus.Plus";
    /**
     * Passed to startResolutionForResult; onActivityResult matches the same literal value, so the
     * two must change together.
     */
    public static final int REQUEST_CODE_RESOLVE_ERR = 40709;


    /**
     * Replaced on every private signIn call, with the previous client disconnected first, and null
     * until the first one; callers of getGooglePlusClient should fetch it again rather than keep
     * it.
     */
    GoogleApiClient googleAPIClient;
    /**
     * Bundle from the most recent onConnected; it stays null until a connection succeeds.
     */
    Bundle connectionHint;
    /**
     * Last server auth code, written by getAuthCode on a pool thread; it stays empty until the
     * first fetch and becomes null when a fetch returns no code.
     */
    String code = "";
    /**
     * Callback of the sign-in in progress, kept so a resolution result that arrives through
     * onActivityResult can finish it; requestCodeResolveErr clears it after reporting a cancel or
     * error, so that sign-in is not reported twice.
     */
    private SignInCallback signInCallback;

    // addPlusScope이 true 시에는 Google Mapping이 필요함.
    boolean addPlusScope = false;
    /**
     * Lets auto sign-in show a resolution screen at most once. It is cleared when that happens and
     * this class never sets it back, so later auto sign-ins on the same instance report the
     * failure instead.
     */
    boolean isFirstAutoSignIn = true;
    /**
     * When true, getAuthCode makes a second blocking request only if the first one returned a null
     * code; this class never changes it.
     */
    boolean isGetCodeTwice = true; // 한번 더 getAuthCode를 가져오도록 설정

    /**
     * Package-private so instances come from getInstance; it only logs the plug-in version.
     */
    GooglePlusImpl() {
        Log.i(TAG, "[Plug-in Version] GooglePlus : " + VERSION);
    }

    @Override
    public String getName() {
        return "GooglePlus";
    }

    @Override
    public String getCode() {
        // Channel code sent to the server by setChannel and requestProfiles and passed to the
        // buddy-list log.
        return "5";
    }

    @Override
    public String getIdKey() {
        // Field name that requestProfiles reads from each server player entry to get the Google
        // ID.
        return "googleKey";
    }

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    /**
     * Returns false when the Play Services library class is missing, or when the manifest's Play
     * Services version meta-data reads as 0, which is treated as absent; each failure logs what to
     * add.
     */
    @Override
    public boolean checkConfiguration() {
        boolean returnValue = true;

        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.w(TAG, "google-play-services-library not included");
            returnValue = false;
        }
        else {
            int versionCode = Utils.getMetaDataInteger(ActivityManager.getInstance().getApplicationContext(), "com.google.android.gms.version");
            com.zalvovan.Log.v(TAG, "com.google.android.gms.version : " + versionCode);

            if (versionCode == 0) {
                StringBuffer sb = new StringBuffer()
                .append("com.google.android.gms.version not found\n")
                .append("please check your AndroidManifest.xml\n")
                .append("<meta-data\n")
                .append("android:name=\"com.google.android.gms.version\"\n")
                .append("android:value=\"@integer/google_play_services_version\"/>\n");

                com.zalvovan.Log.e(TAG, sb.toString());
                returnValue = false;
            }
        }


        return returnValue;
    }

    @Override
    public void print() {
        // The version is logged only when the library is linked and the integer resource exists;
        // getResourceId returning 0 means the resource was not found, so logging is skipped.
        if (Utils.containsClass(PACKAGE_NAME)) {
            Context applicationContext = ActivityManager.getInstance().getApplicationContext();
            int resourceId = Utils.getResourceId(applicationContext, "integer", "google_play_services_version");
            if (resourceId != 0) {
                int version = applicationContext.getResources().getInteger(resourceId);
                Log.i(TAG, "GooglePlus SDK version " + version);
            }
        }
    }

    /**
     * Nothing is prepared up front: checkConfiguration checks the setup, and each sign-in builds
     * its own client.
     */
    @Override
    public void initialize() {
    }

    /**
     * Interactive sign-in reports a new plug-in version once, then runs the private signIn with
     * autoSignIn false. On success the callback's second argument is the Games player ID and its
     * third is the server auth code from getAuthCode. Both are stored under this channel's name,
     * and the player lookup by channel ID finishes through the listener. On failure the listener
     * gets the error and an empty option list.
     */
    @Override
    public void signIn(final Session.ConnectToChannelListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (null != activity) {
            // The version check runs only when there is an activity; with a null activity it is
            // skipped and signIn then reports the missing activity.
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                GooglePlusLog.sendNewVersion(getName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
            }
        }

        signIn(activity, false, new SignInCallback() {
            @Override
            public void onSignIn(Result result, String code, String purchaseToken)
            {
                if (true == result.isSuccess()) {
                    ChannelDataManager.setConnectedChannelID(activity, getName(), code);
                    ChannelDataManager.setChannelToken(activity, getName(), purchaseToken);
                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), code, listener);

                    // Stats are requested after the ID is stored, without waiting, and their
                    // result is only logged.
                    checkPlayerStats();
                } else {
                    listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                }
            }
        });
    }

    /**
     * Silent sign-in runs the same private signIn with autoSignIn true. That path never fetches an
     * auth code, so only the player ID is stored and the stored token is not touched. The listener
     * is called on both success and failure, with this channel's name.
     */
    @Override
    public void autoSignIn(final Session.ChannelSignInListener listener)
    {
        com.zalvovan.Log.v(TAG, "googlePlusAutoSignIn");

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (null != activity) {
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                GooglePlusLog.sendNewVersion(getName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
            }
        }

        signIn(activity, true, new SignInCallback() {
            @Override
            public void onSignIn(Result result, String code, String purchaseToken)
            {
                if (true == result.isSuccess()) {
                    com.zalvovan.Log.d(TAG, "GooglePlus, autoSignIn is succeed.");
                    ChannelDataManager.setConnectedChannelID(activity, getName(), code);

                    checkPlayerStats();
                } else {
                    com.zalvovan.Log.d(TAG, "GooglePlus, auto signIn is failed.");
                }

                listener.onChannelSignIn(result, getName());
            }
        });
    }

    /**
     * Clears the stored channel ID and token before the background disconnect is queued, so they
     * are gone even before it runs. The private signOut reports Success whether or not a client
     * was connected. Without the library the listener gets 196611 and nothing is cleared. The
     * listener may be null.
     */
    @Override
    public void signOut(final Session.DisconnectFromChannelListener listener)
    {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.e(TAG, "GooglePlus SDK not found");
            if (null != listener) {
                listener.onDisconnect(new Result(196611, "GooglePlus SDK not found"));
            }
        }
        else {
            Context context = ActivityManager.getInstance().getApplicationContext();
            ChannelDataManager.setConnectedChannelID(context, getName(), null);
            ChannelDataManager.setChannelToken(context, getName(), null);

            signOut(new SignOutListener()
            {
                @Override
                public void onSignOut(Result result)
                {
                    if (null != listener) {
                        listener.onDisconnect(result);
                    }
                }
            });
        }
    }

    /**
     * Links this channel to the game account on the server. It sends the auth code and player ID
     * stored by interactive sign-in along with the manifest's client ID, secret and app ID. A
     * transport failure is passed on unchanged. A reply with resultCode 200 becomes Success, any
     * other code becomes 65538 with the server's codes in the message, and a reply that is
     * malformed or lacks one of the three fields becomes 196613. The listener always gets an empty
     * option list.
     */
    @Override
    public void setChannel(String authKey, String userID, String accessToken, final Session.ConnectToChannelListener listener)
    {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Only interactive sign-in writes this token, and the public signOut clears it.
        String channelToken = ChannelDataManager.getChannelToken(context, getName());
        String googlePlayerID = ChannelDataManager.getConnectedChannelID(context, getName());

        Map<String, String> googleMap = new HashMap<>();
        googleMap.put("googleAuthCode", channelToken);
        googleMap.put("googleUserId", googlePlayerID);
        googleMap.put("googleClientId", getClientID(context));
        googleMap.put("googleClientSercret", getClientSecret(context));
        googleMap.put("googleAppId", getAppID(context));

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener()
        {
            @Override
            public void onReceive(Result result, String response)
            {
                if (result.isSuccess()) {
                    try {
                        JSONObject responseJSONObject = new JSONObject(response);

                        int resultCode = responseJSONObject.getInt("resultCode");
                        String resultMessage = responseJSONObject.getString("resultMessage");
                        int errorCode = responseJSONObject.getInt("errorCode");

                        if (200 == resultCode) {
                            result = new Result(0, "Success");
                        } else {
                            StringBuffer sb = new StringBuffer()
                            .append("Zalvovan Auth Server errorCode : ").append(errorCode)
                            .append(", resultCode : ").append(resultCode)
                            .append(", resultMessage : ").append(resultMessage);

                            result = new Result(65538, sb.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }

                listener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
            }
        };

        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        // The session's device key is sent as the second auth key, next to the caller's authKey.
        String authKey2 = SessionImpl.getInstance().getDeviceKey();
        String deviceID = Utils.getAndroidID(context);

        ChannelNetwork.setChannel(googleMap, authUrl, getCode(), accessToken, gameCode, authKey, authKey2, userID, deviceID, httpAsyncTaskListener);
    }

    /**
     * These lifecycle hooks do nothing here. The client is not disconnected on pause or stop, only
     * when a new sign-in replaces it or signOut runs.
     */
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
    public void onConfigurationChanged(android.content.res.Configuration config) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    }

    /**
     * Only the resolution request code is handled; results for other request codes are ignored by
     * this channel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        com.zalvovan.Log.v(TAG, "onActivityResult. resultCode : " + resultCode);

        switch (requestCode) {
        case 40709:
            requestCodeResolveErr(resultCode);
            break;
        }
    }

    public GoogleApiClient getGooglePlusClient() {
        return googleAPIClient;
    }

    public Bundle getConnectionHint() {
        return connectionHint;
    }

    /**
     * Runs these checks in order, and the first one that fails ends the call with its own error:
     * Play Services must be available, a channel ID must be recorded for this channel, and the
     * client must exist and be connected. On success the current Games player is read
     * synchronously and wrapped together with the session's player ID. The listener is called on
     * the calling thread in every case.
     */
    public void requestMyProfile(Context context, final GooglePlus.RequestMyProfileListener listener) {
        com.zalvovan.Log.v(TAG, "requestMyProfile");

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int googlePlusCheck = googleAPI.isGooglePlayServicesAvailable(context);

        // 0 is the library's success status. Any other status is shown to the user as a
        // notification and returned as the result code, with the message listing several status
        // values beside the actual one.
        if (googlePlusCheck != 0) {
            com.zalvovan.Log.e(TAG, "isGooglePlayServicesAvailable : " + googlePlusCheck);
            googleAPI.showErrorNotification(context, googlePlusCheck);
            StringBuffer sb = new StringBuffer()
            .append("SERVICE_MISSING ").append(1).append("\n")
            .append("SERVICE_VERSION_UPDATE_REQUIRED ").append(2).append("\n")
            .append("SERVICE_DISABLED ").append(3).append("\n")
            .append("SERVICE_INVALID ").append(9).append("\n")
            .append("GooglePlayServices is not available : ").append(googlePlusCheck);

            Result result = new Result("GOOGLEPLUS_DOMAIN", googlePlusCheck, sb.toString());
            listener.onReceived(result, null);
            return;
        }
        else if (TextUtils.isEmpty(ChannelManager.getInstance().getChannelID(getName()))) {
            com.zalvovan.Log.d(TAG, "googlePlus is not logined");
            Result result = new Result(196609, "googlePlus is not logined");
            listener.onReceived(result, null);
            return;
        }
        else if (null == googleAPIClient) {
            com.zalvovan.Log.e(TAG, "googleAPIClient is null");
            Result result = new Result(65538, "googleAPIClient is null");
            listener.onReceived(result, null);
            return;
        }
        else {
            boolean isConnected = googleAPIClient.isConnected();
            com.zalvovan.Log.v(TAG, "requestMyProfile. googleAPIClient isConnected :  " + isConnected);

            if (!isConnected) {
                com.zalvovan.Log.e(TAG, "googleAPIClient is not connected");
                Result result = new Result(65538, "googleAPIClient is not connected");
                listener.onReceived(result, null);
                return;
            }
        }

        Player player = Games.Players.getCurrentPlayer(googleAPIClient);

        com.zalvovan.Log.v(TAG, "player : " + player);

        Result result = new Result(0, "Success");
        GooglePlus.GooglePlusProfile playerProfile = new GooglePlus.GooglePlusProfile(player);
        playerProfile.setPlayerID(SessionImpl.getInstance().getPlayerID());

        listener.onReceived(result, playerProfile);
    }

    /**
     * Uses the same guard order as requestMyProfile, then loads recently met players on a pool
     * thread because await blocks. A Play Services failure is delivered directly on the calling
     * thread; every later outcome goes through responseRequestFriends. An empty load succeeds at
     * once with two empty lists. Otherwise the profiles go to requestProfiles, which splits them
     * by whether they already have a game account.
     */
    public void requestFriends(Context context, final GooglePlus.RequestFriendsListener listener) {
        com.zalvovan.Log.v(TAG, "requestFriends");

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int googlePlusCheck = googleAPI.isGooglePlayServicesAvailable(context);

        if (googlePlusCheck != 0) {
            com.zalvovan.Log.e(TAG, "isGooglePlayServicesAvailable : " + googlePlusCheck);
            googleAPI.showErrorNotification(context, googlePlusCheck);
            StringBuffer sb = new StringBuffer()
           .append("SERVICE_MISSING ").append(1).append("\n")
           .append("SERVICE_VERSION_UPDATE_REQUIRED ").append(2).append("\n")
           .append("SERVICE_DISABLED ").append(3).append("\n")
           .append("SERVICE_INVALID ").append(9).append("\n")
           .append("GooglePlayServices is not available : ").append(googlePlusCheck);

            Result result = new Result("GOOGLEPLUS_DOMAIN", googlePlusCheck, sb.toString());
            listener.onReceived(result, null, null);
            return;
        }
        else if (TextUtils.isEmpty(ChannelManager.getInstance().getChannelID(getName()))) {
            com.zalvovan.Log.e(TAG, "googlePlus is not logined");
            Result result = new Result(196609, "googlePlus is not logined");
            responseRequestFriends(listener, result, null, null);
            return;
        }
        else if (null == googleAPIClient) {
            com.zalvovan.Log.e(TAG, "googleAPIClient is null");
            Result result = new Result(65538, "googleAPIClient is null");
            responseRequestFriends(listener, result, null, null);
            return;
        }
        else {
            boolean isConnected = googleAPIClient.isConnected();
            com.zalvovan.Log.v(TAG, "requestMyProfile. googleAPIClient isConnected :  " + isConnected);

            if (!isConnected) {
                com.zalvovan.Log.e(TAG, "googleAPIClient is not connected");
                Result result = new Result(65538, "googleAPIClient is not connected");
                responseRequestFriends(listener, result, null, null);
                return;
            }
        }

        Runnable requestFriendsRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Declared outside the try so they can be used after it; a SecurityException from
                // the load returns before either is read.
                Status status = null;
                PlayerBuffer pb = null;

                try {
                    // By the library signature, the arguments are a page size of 25 (the largest
                    // page) and no forced reload.
                    Players.LoadPlayersResult loadPlayersResult = (Players.LoadPlayersResult)Games.Players.loadRecentlyPlayedWithPlayers(googleAPIClient, 25, false).await();

                    status = loadPlayersResult.getStatus();
                    pb = loadPlayersResult.getPlayers();
                }
                catch (SecurityException e) {
                    String message = "SecurityException: " + e.toString();
                    com.zalvovan.Log.e(TAG, message);
                    Result result = new Result(65538, message);
                    responseRequestFriends(listener, result, null, null);
                    return;
                }

                com.zalvovan.Log.v(TAG, "status : " + status);

                // A failed status and a missing buffer are both treated as errors; a buffer that
                // is present is released first so its backing data is freed.
                if (!status.isSuccess() || null == pb) {
                    if (null != pb) {
                        pb.release();
                    }
                    Result result = new Result(65538, "loadRecentlyPlayedWithPlayers failed : " + status);
                    responseRequestFriends(listener, result, null, null);
                    return;
                }

                List<GooglePlus.GooglePlusProfile> googlePlusProfileList = new ArrayList<>();
                try {
                    // Each player is frozen into a standalone copy because the buffer, and every
                    // object read from it, becomes invalid after the release in the finally block.
                    for (Player player : pb) {
                        googlePlusProfileList.add(new GooglePlus.GooglePlusProfile(player.freeze()));
                        String value = player.getDisplayName();
                        com.zalvovan.Log.v(TAG, "displayName : " + value);
                    }
                }
                finally {
                    pb.release();
                }

                // With no players there is nothing to look up, so the server call is skipped.
                if (googlePlusProfileList.size() == 0) {
                    Result result = new Result(0, "Success");
                    responseRequestFriends(listener, result, googlePlusProfileList, new ArrayList<GooglePlus.GooglePlusProfile>());
                }
                else {
                    // Keyed by Google ID, so a repeated ID keeps only the last profile; the result
                    // order later follows this map, not the load order.
                    Map<String, GooglePlus.GooglePlusProfile> profiles = new HashMap<>();
                    for (GooglePlus.GooglePlusProfile profile : googlePlusProfileList) {
                        profiles.put(profile.getGooglePlusID(), profile);
                    }
                    requestProfiles(profiles, listener);
                }
            }
        };

        ThreadPoolManager.getInstance().getThreadPool().execute(requestFriendsRunnable);
    }

    /**
     * Returns true and stores VERSION when the stored version differs. For example, a stored value
     * other than VERSION makes the first call return true, and every later call returns false
     * until VERSION changes. Both public sign-in paths call it before connecting.
     */
    boolean isNewVersion(Context context) {
        boolean check = false;

        String before = GooglePlusDataManager.getVersion(context);
        if (!before.equals(VERSION)) {
            GooglePlusDataManager.setVersion(context, VERSION);
            check = true;
        }

        return check;
    }

    /**
     * Fetches a server auth code for the manifest client ID on a pool thread, since await blocks.
     * A null code is retried once while isGetCodeTwice is set, and a code that is still null ends
     * in 65538. Otherwise the callback gets Success with playerID and the code. The callback
     * therefore runs on a pool thread, and the result is also kept in the code field.
     */
    final void getAuthCode(final Activity activity, final String playerID, final SignInCallback callback) {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                // The client ID is read again here instead of being passed in; signIn has already
                // checked that it is not empty.
                final String clientID = getClientID(activity.getApplicationContext());
                Games.GetServerAuthCodeResult gsacr = Games.getGamesServerAuthCode(googleAPIClient, clientID).await();
                code = gsacr.getCode();
                com.zalvovan.Log.d(TAG, "code received : " + (null != code));

                if ((null == code) && (isGetCodeTwice)) {
                    com.zalvovan.Log.d(TAG, "isGetCodeTwice : ture, Try Again.");
                    gsacr = Games.getGamesServerAuthCode(googleAPIClient, clientID).await();
                    code = gsacr.getCode();
                    com.zalvovan.Log.d(TAG, "code received : " + (null != code));
                }

                if (null == code) {
                    Result result = new Result(65538, "GooglePlus service error. code is null");
                    callback.onSignIn(result, null, null);
                    return;
                }

                Result result = new Result(0, "Success");
                callback.onSignIn(result, playerID, code);
            }
        };

        ThreadPoolManager.getInstance().getThreadPool().execute(r);
    }


    /**
     * Returns the manifest meta-data value, or logs and returns null when the context is null;
     * signIn treats null or empty as missing configuration.
     */
    public String getClientID(Context context)
    {
        if (null == context) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }

        return Utils.getMetaDataString(context, GOOGLE_CLIENT_ID);
    }

    public String getClientSecret(Context context) {
        if (null == context) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }

        return Utils.getMetaDataString(context, GOOGLE_CLIENT_SECRET);
    }

    /**
     * Read from the standard Games app-ID meta-data key; signIn requires it and setChannel sends
     * it to the server.
     */
    public String getAppID(Context context) {
        if (null == context) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }

        return Utils.getMetaDataString(context, "com.google.android.gms.games.APP_ID");
    }

    /**
     * Links a Plus person ID to a Games player ID on the server, once per pair. A pair already
     * saved locally succeeds at once, and the auto-sign flag is saved too if it is missing.
     * Otherwise the reply must carry resultCode 200 and a resultData object before the pair and
     * flag are saved. A missing or other resultCode gives 65538, a missing resultMessage or
     * resultData gives 196613, and a transport failure is passed on unchanged.
     */
    public void requestGoogleMapping(final Context context, final String gPlayPlayerID, final String gamesPlayerID, final GoogleMappingCallback callback) {
        if (GoogleMappingDataManager.loadMapping(context, gPlayPlayerID, gamesPlayerID)) {
            if (!GoogleMappingDataManager.loadAutoSignCheck(context)) {
                GoogleMappingDataManager.saveAutoSignCheck(context);
            }

            com.zalvovan.Log.d(TAG, gPlayPlayerID + " is already mapped with " + gamesPlayerID);
            callback.onReceived(new Result(0, "Success"));
            return;
        }

        SessionImpl session = SessionImpl.getInstance();

        GooglePlusNetworkManager.googleMapping(session.getUrl("authUrl"), session.getPlayerID(), Configuration.getGameCode(), session.getGameToken(), gPlayPlayerID, gamesPlayerID, new HttpAsyncTask.HttpAsyncTaskListener()
        {
            @Override
            public void onReceive(Result result, String response)
            {
                if (result.isSuccess()) {
                    try {
                        JSONObject responseJSONObject = new JSONObject(response);

                        // optInt with -1 turns a missing resultCode into the error branch rather
                        // than an exception, as long as resultMessage is present.
                        int resultCode = responseJSONObject.optInt("resultCode", -1);
                        String resultMessage = responseJSONObject.getString("resultMessage");

                        if (200 != resultCode) {
                            result = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                            callback.onReceived(result);
                        } else {
                            // Reading resultData makes a reply without it throw into the
                            // JSONException branch, before anything is saved.
                            responseJSONObject.getJSONObject("resultData");
                            GoogleMappingDataManager.saveMapping(context, gPlayPlayerID, gamesPlayerID);
                            GoogleMappingDataManager.saveAutoSignCheck(context);
                            result = new Result(0, "Success");
                            callback.onReceived(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                        callback.onReceived(result);
                    }
                } else {
                    callback.onReceived(result);
                }
            }
        });
    }


    /**
     * Checks, in order, that the library is present, the activity is not null, all three manifest
     * values are set and Play Services is available. Each failure calls the callback synchronously
     * and returns before any client is built. Only then is the callback stored and a new
     * GoogleApiClient built and connected. connect returns at once; the outcome arrives later
     * through onConnected or onConnectionFailed, possibly after a resolution screen loops back
     * through onActivityResult.
     */
    private void signIn(final Activity activity, final boolean autoSignIn, final SignInCallback signInCallback) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            signInCallback.onSignIn(new Result(196611, "GooglePlus SDK is not included."), null, null);
            return;
        }
        else if (null == activity) {
            signInCallback.onSignIn(new Result(196610, "Activity is null"), null, null);
            return;
        }

        String clientID = getClientID(activity);
        String clientSecret = getClientSecret(activity);
        String appID = getAppID(activity);

        boolean clientIDCheck = TextUtils.isEmpty(clientID);
        boolean clientSecretCheck = TextUtils.isEmpty(clientSecret);
        boolean appIDCheck = TextUtils.isEmpty(appID);

        // All three values are checked before reporting, so a single message lists every missing
        // manifest entry.
        if (clientIDCheck || clientSecretCheck || appIDCheck) {
            StringBuilder sb = new StringBuilder();
            sb.append("please check your AndroidManifest.xml\n");

            if (clientIDCheck) {
                sb.append("clientID not found\n\n");
                sb.append("<meta-data\n");
                sb.append("    android:name=\"google.client.id\"\n");
                sb.append("    android:value=\"@string/GOOGLE_CLIENT_ID\" />\n");
            }

            if (clientSecretCheck) {
                sb.append("clientSecret not found\n\n");
                sb.append("<meta-data\n");
                sb.append("    android:name=\"google.client.secret\"\n");
                sb.append("    android:value=\"@string/GOOGLE_CLIENT_SECRET\" />\n");
            }

            if (appIDCheck) {
                sb.append("appID not found\n\n");
                sb.append("<meta-data\n");
                sb.append("    android:name=\"com.google.android.gms.games.APP_ID\"\n");
                sb.append("    android:value=\"@string/gms_app_id\" />\n");
            }

            com.zalvovan.Log.e(TAG, sb.toString());

            Result result = new Result("NETMARBLES_DOMAIN", 65538, sb.toString());
            signInCallback.onSignIn(result, null, null);
            return;
        }

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int googlePlusCheck = googleAPI.isGooglePlayServicesAvailable(activity.getApplicationContext());

        if (googlePlusCheck != 0) {
            com.zalvovan.Log.e(TAG, "isGooglePlayServicesAvailable : " + googlePlusCheck);
            googleAPI.showErrorNotification(activity, googlePlusCheck);
            StringBuffer sb = new StringBuffer()
            .append("SERVICE_MISSING ").append(1).append("\n")
            .append("SERVICE_VERSION_UPDATE_REQUIRED ").append(2).append("\n")
            .append("SERVICE_DISABLED ").append(3).append("\n")
            .append("SERVICE_INVALID ").append(9).append("\n")
            .append("GooglePlayServices is not available : ").append(googlePlusCheck);

            Result result = new Result("GOOGLEPLUS_DOMAIN", googlePlusCheck, sb.toString());
            signInCallback.onSignIn(result, null, null);
            return;
        }


        // Stored only after validation, so requestCodeResolveErr finishes only a sign-in that
        // reached the connect stage; the listeners below use the parameter of the same name, not
        // this field.
        this.signInCallback = signInCallback;

        // 구글 사용자 연결이 성공적으로 이루어졌을 때 호출.
        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            // Runs after connect succeeds. It needs a connected client and a current player ID; if
            // either is missing the callback gets 65538. With the Plus scope, the Plus person ID
            // must also be read and mapped on the server before success. Auto sign-in then reports
            // the player ID with no code, while interactive sign-in continues into getAuthCode.
            @Override
            public void onConnected(Bundle bundle) {
                com.zalvovan.Log.d(TAG, "GooglePlus connected");
                com.zalvovan.Log.d(TAG, "autoSignIn : " + autoSignIn);

                connectionHint = bundle;
                com.zalvovan.Log.d(TAG, "set connectionHint : " + connectionHint);

                String googlePlayerID  = null;
                if (null != googleAPIClient && googleAPIClient.isConnected()) {
                    googlePlayerID  = Games.Players.getCurrentPlayerId(googleAPIClient);
                    com.zalvovan.Log.v(TAG, "googlePlayerID  : " + googlePlayerID );
                    if (googlePlayerID  == null) {
                        com.zalvovan.Log.e(TAG, "googlePlayerID is null or empty");

                        Result result = new Result(65538, "googlePlayerID is null or empty");
                        signInCallback.onSignIn(result, null, null);
                        return;
                    }
                }
                else {
                    com.zalvovan.Log.e(TAG, "googleAPIClient null or not connected. Are you call connectToChannel API? maybe try to googlePlus autoSignIn. but googleAPIClient is modified");
                    Result result = new Result(65538, "googleAPIClient null or not connected");
                    signInCallback.onSignIn(result, null, null);
                    return;
                }


                // The field is read when the callback runs, so it sees the value set near the end
                // of signIn, just before connect.
                if (addPlusScope) {
                    String googlePlusID = null;
                    try {
                        Person person = Plus.PeopleApi.getCurrentPerson(googleAPIClient);
                        googlePlusID = person.getId();
                        com.zalvovan.Log.v(TAG, "personId (GooglePlus Id) : " + googlePlusID);

                    }
                    catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    // Without a Plus person ID the session is signed out in the background, and
                    // the failure is reported without waiting for that sign-out.
                    if (null == googlePlusID) {
                        signOut(new SignOutListener()
                        {
                            @Override
                            public void onSignOut(Result result)
                            {
                            }
                        });

                        Result result = new Result(65538, "personId (GooglePlus Id) is null or empty");
                        signInCallback.onSignIn(result, null, null);
                    }
                    else {
                        final String tmpGPlayPlayerID = googlePlayerID ;
                        requestGoogleMapping(activity.getApplicationContext(), googlePlusID, tmpGPlayPlayerID, new GoogleMappingCallback()
                        {
                            @Override
                            public void onReceived(Result result)
                            {
                                if (result.isSuccess())
                                {
                                    if (autoSignIn) {
                                        signInCallback.onSignIn(result, tmpGPlayPlayerID, null);
                                    } else {
                                        getAuthCode(activity, tmpGPlayPlayerID, signInCallback);
                                    }
                                } else {
                                    signOut(new SignOutListener()
                                    {
                                        @Override
                                        public void onSignOut(Result result)
                                        {
                                        }
                                    });

                                    signInCallback.onSignIn(result, null, null);
                                }
                            }
                        });
                    }
                }
                else {
                    if (autoSignIn) {
                        Result result = new Result(0, "Success");
                        signInCallback.onSignIn(result, googlePlayerID , null);
                    }
                    else {
                        getAuthCode(activity, googlePlayerID , signInCallback);
                    }
                }
            }

            // Suspension is only logged; no callback is made.
            @Override
            public void onConnectionSuspended(int i) {
                com.zalvovan.Log.d(TAG, "GooglePlus connection is suspended : " + i);
            }
        };

        // 구글 사용자 연결 실패했을 때 호출.
        GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            // 구글 사용자 연결을 실패하면 ConnectionResult 객체를 전달.
            // ConnectionResult 객체를 가지고 해결을 시도할 수 있는 경우이면 startResolutionForResult()를 호출.
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                com.zalvovan.Log.d(TAG, "GooglePlus connection failed. request connect " + connectionResult);

                // When the library offers a resolution, interactive sign-in tries to launch it
                // with the resolution request code, and the outcome comes back through
                // onActivityResult. Auto sign-in launches it only when all of these hold: the Plus
                // scope is on, no auto-sign flag is saved, this is the first such attempt, and the
                // error code is 4. Every other auto case reports the library's error code. Without
                // a resolution the callback gets 65538.
                if (connectionResult.hasResolution()) {
                    com.zalvovan.Log.d(TAG, "result : " + connectionResult);

                    if (autoSignIn) {
                        boolean googleAutoSignCheck = GoogleMappingDataManager.loadAutoSignCheck(activity.getApplicationContext());

                        if ((addPlusScope) && (!googleAutoSignCheck)) {
                            if ((isFirstAutoSignIn) && (4 == connectionResult.getErrorCode())) {
                                com.zalvovan.Log.d(TAG, "isFirstAutoSignIn : true, AutoSignIn Again");
                                isFirstAutoSignIn = false;

                                try {
                                    connectionResult.startResolutionForResult(activity, 40709);
                                }
                                catch (IntentSender.SendIntentException e) {
                                    // If the resolution screen cannot be started, connecting again
                                    // sends the new outcome back through these same listeners.
                                    googleAPIClient.connect();
                                }
                            } else {
                                Result result = new Result("GOOGLEPLUS_DOMAIN", connectionResult.getErrorCode(), "GooglePlus connection failed. see https://developers.google.com/android/reference/com/google/android/gms/common/ConnectionResult");
                                signInCallback.onSignIn(result, null, null);
                            }
                        } else {
                            Result result = new Result("GOOGLEPLUS_DOMAIN", connectionResult.getErrorCode(), "GooglePlus connection failed. see https://developers.google.com/android/reference/com/google/android/gms/common/ConnectionResult");
                            signInCallback.onSignIn(result, null, null);
                        }
                    }
                    else {
                        try {
                            connectionResult.startResolutionForResult(activity, 40709);
                        }
                        catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            googleAPIClient.connect();
                        }
                    }
                } else {
                    Result result = new Result(65538, "GooglePlus connection failed.");
                    signInCallback.onSignIn(result, null, null);
                }
            }
        };

        // 기본적인 조건을 이용하여 GoogleApiClient 객체를 생성
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity).addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(connectionFailedListener).addApi(Games.API).addScope(Games.SCOPE_GAMES);


        // Read from GooglePlus on every sign-in, so a change to ADD_PLUS_SCOPE applies from the
        // next sign-in; the Plus API and scope are added only when it is set.
        addPlusScope = GooglePlus.ADD_PLUS_SCOPE;
        Log.i("Zalvovan-Google","addPlusScope "+addPlusScope);
        if (addPlusScope) {
            builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
        }

        // The old client is disconnected before it is replaced, so its listeners, which hold the
        // earlier callback, do not stay connected next to the new client.
        if (null != googleAPIClient) {
            googleAPIClient.disconnect();
        }
        googleAPIClient = builder.build();
        googleAPIClient.connect();
    }

    /**
     * Runs on a pool thread and reports Success whether or not a client was connected. A
     * SecurityException from the Games sign-out is logged and the client is still disconnected.
     * The pending sign-out result is not awaited before the disconnect.
     */
    private void signOut(SignOutListener listener) {
        final SignOutListener callback = listener;

        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                if (googleAPIClient != null && googleAPIClient.isConnected()) {
                    try {
                        PendingResult<Status> pendingResult = Games.signOut(googleAPIClient);
                        com.zalvovan.Log.v(TAG, "pendingResultStatus : " + pendingResult);
                    }
                    catch (SecurityException e) {
                        e.printStackTrace();
                    }

                    googleAPIClient.disconnect();

                    if (callback != null) {
                        Result result = new Result(0, "Success");
                        callback.onSignOut(result);
                    }
                }
                else {
                    com.zalvovan.Log.d(TAG, "GooglePlus not connected");
                    if (callback != null) {
                        Result result = new Result(0, "Success");
                        callback.onSignOut(result);
                    }
                }
            }
        };

        ThreadPoolManager.getInstance().getThreadPool().execute(r);
    }

    /**
     * Finishes a sign-in that showed a resolution screen. A cancel reports 131073. OK reconnects
     * the same client, so onConnected or onConnectionFailed decides the result. Any other code is
     * reported as-is in GOOGLEPLUS_DOMAIN, with reference text in the message. A reported result
     * clears the stored callback, so a later activity result with no sign-in pending calls
     * nothing.
     */
    private void requestCodeResolveErr(int resultCode) {
        if (resultCode == Activity.RESULT_CANCELED) {
            com.zalvovan.Log.d(TAG, "Try googlePlus login, but user canceled.");

            if (signInCallback != null) {
                Result result = new Result(131073, "Try googlePlus login, but user canceled.");
                signInCallback.onSignIn(result, null, null);
                signInCallback = null;
            }
        }
        else if (Activity.RESULT_OK == resultCode) {
            // On OK with no client there is nothing to reconnect, and no callback is made.
            if (googleAPIClient == null) {
                com.zalvovan.Log.e(TAG, "googleAPIClient is null");
            }
            else {
                googleAPIClient.connect();
            }
        }
        else {
            StringBuffer sb = new StringBuffer();
            sb.append("see https://developer.android.com/reference/com/google/android/gms/games/GamesActivityResultCodes.html");
            sb.append("\n\nRESULT_APP_MISCONFIGURED(10004 (0x00002714))\n");
            sb.append("Result code sent back to the calling Activity when the game is not properly configured to access the Games service. Developers should check the logs for more details.");
            sb.append("\nRESULT_LICENSE_FAILED(10003 (0x00002713))\n");
            sb.append("Result code sent back to the calling Activity when the game is not licensed to the user.");
            sb.append("\nRESULT_NETWORK_FAILURE(10006 (0x00002716))\n");
            sb.append("Result code sent back to the calling Activity when the server request resulted in a network error.");
            sb.append("\nRESULT_RECONNECT_REQUIRED(10001 (0x00002711))\n");
            sb.append("Result code sent back to the calling Activity when a reconnect is required.");
            sb.append("\n\nThe GoogleApiClient is in an inconsistent state and must reconnect to the service to resolve the issue. Further calls to the service using the current connection are unlikely to succeed.");
            sb.append("\nRESULT_SIGN_IN_FAILED(10002 (0x00002712))\n");
            sb.append("Result code sent back to the calling Activity when the server request resulted in a network error.");

            com.zalvovan.Log.e(TAG, sb.toString());

            if (signInCallback != null) {
                Result result = new Result("GOOGLEPLUS_DOMAIN", resultCode, sb.toString());
                signInCallback.onSignIn(result, null, null);
                signInCallback = null;
            }
        }
    }

    /**
     * Delivers friend results on the UI thread when an activity is available; otherwise it calls
     * the listener directly on whichever thread called it.
     */
    final void responseRequestFriends(final GooglePlus.RequestFriendsListener listener, final Result result, final List<GooglePlus.GooglePlusProfile> playingProfileList, final List<GooglePlus.GooglePlusProfile> playingBeforeProfileList) {
        Activity activity = ActivityManager.getInstance().getActivity();

        if (null == activity) {
            com.zalvovan.Log.w(TAG, "activity is null");
            listener.onReceived(result, playingProfileList, playingBeforeProfileList);
        } else {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onReceived(result, playingProfileList, playingBeforeProfileList);
                }
            });
        }
    }

    /**
     * Asks the server which Google IDs already have game accounts. keys is a fixed snapshot of the
     * map's IDs, so the request and the matching use the same list. Each server entry with both
     * playerId and googleKey adds a googleKey-to-playerId pair. Each requested profile then goes
     * to the playing list with its player ID set, or to the not-yet-playing list. For example,
     * keys [A, B] with a reply entry only for A gives playing [A] and not-yet-playing [B].
     */
    final void requestProfiles(final Map<String, GooglePlus.GooglePlusProfile> profiles, final GooglePlus.RequestFriendsListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        String authUrl = session.getUrl("authUrl");
        String playerID = session.getPlayerID();
        String channelCode = getCode();
        String gameCode = Configuration.getGameCode();
        String gameToken = session.getGameToken();

        final List<String> keys = new ArrayList<>(profiles.keySet());

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener()
        {
            @Override
            public void onReceive(Result result, String response)
            {
                if (result.isSuccess()) {
                    try {
                        JSONObject responseJSONObject = new JSONObject(response);

                        int resultCode = responseJSONObject.optInt("resultCode", -1);
                        String resultMessage = responseJSONObject.getString("resultMessage");

                        if (200 != resultCode) {
                            result = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                            responseRequestFriends(listener, result, null, null);
                        } else {
                            JSONObject resultDataJSONObject = responseJSONObject.getJSONObject("resultData");
                            // count is only logged; the lists are built from the players array
                            // itself.
                            int count = resultDataJSONObject.optInt("count", -1);
                            com.zalvovan.Log.v(TAG, "player count : " + count);

                            JSONArray players = resultDataJSONObject.getJSONArray("players");

                            List<GooglePlus.GooglePlusProfile> googlePlusProfileList = new ArrayList<>();
                            List<GooglePlus.GooglePlusProfile> notPlayingYetFriends = new ArrayList<>();

                            Map<String, String> googleMap = new HashMap<>();
                            for (int i = 0; i < players.length(); i++) {
                                JSONObject player = players.getJSONObject(i);
                                String playerId = player.optString("playerId");
                                String googleKey = player.optString(getIdKey());
                                // Entries missing either ID are skipped, and a repeated googleKey
                                // keeps the last playerId.
                                if ((!TextUtils.isEmpty(playerId)) && (!TextUtils.isEmpty(googleKey))) {
                                    googleMap.put(googleKey, playerId);
                                }
                            }

                            for (String key : keys) {
                                GooglePlus.GooglePlusProfile profile = profiles.get(key);
                                if (googleMap.containsKey(key)) {
                                    profile.setPlayerID(googleMap.get(key));
                                    googlePlusProfileList.add(profile);
                                } else {
                                    notPlayingYetFriends.add(profile);
                                }
                            }


                            com.zalvovan.Log.v(TAG, "googlePlusProfileList : " + googlePlusProfileList + "\nbudyList: " + notPlayingYetFriends);
                            // Logs both list sizes with the channel code before reporting success.
                            ZalvovanLog.getBuddyList(googlePlusProfileList.size(), notPlayingYetFriends.size(), getCode());

                            result = new Result(0, "Success");
                            responseRequestFriends(listener, result, googlePlusProfileList, notPlayingYetFriends);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                        responseRequestFriends(listener, result, null, null);
                    }
                } else {
                    responseRequestFriends(listener, result, null, null);
                }
            }
        };

        ChannelNetwork.profiles(authUrl, playerID, channelCode, gameCode, keys, gameToken, httpAsyncTaskListener);
    }

    /**
     * Loads this player's Games stats asynchronously through the client returned by
     * GooglePlus.getGoogleAPIClient(), returning at once, with no forced reload. On success with
     * stats present, it logs threshold checks: more than 7 days since last played, more than 1000
     * sessions, churn probability exactly 1.0. It then forwards the stats to GooglePlusLog. A
     * failed status is only logged.
     */
    final void checkPlayerStats() {
        if (GooglePlus.getGoogleAPIClient() == null) {
            com.zalvovan.Log.d(TAG, "getGoogleAPIClient is null");
            return;
        }

        Games.Stats.loadPlayerStats(GooglePlus.getGoogleAPIClient(), false).setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>()
        {
            @Override
            public void onResult(Stats.LoadPlayerStatsResult result)
            {
                Status status = result.getStatus();

                if (status.isSuccess()) {
                    PlayerStats stats = result.getPlayerStats();
                    com.zalvovan.Log.e(TAG, "stats " + stats);

                    if (stats != null) {
                        int beforeGameLaunchCnt = stats.getDaysSinceLastPlayed();

                        com.zalvovan.Log.d(TAG, "Player stats loaded " + beforeGameLaunchCnt);

                        if (stats.getDaysSinceLastPlayed() > 7) {
                            com.zalvovan.Log.d(TAG, "It's been longer than a week");
                        }

                        if (stats.getNumberOfSessions() > 1000) {
                            com.zalvovan.Log.d(TAG, "Veteran player");
                        }

                        if (stats.getChurnProbability() == 1.0F) {
                            com.zalvovan.Log.d(TAG, "Player is at high risk of churn");
                        }

                        GooglePlusLog.playerStats(stats);
                    }
                }
                else {
                    com.zalvovan.Log.d(TAG, "Failed to fetch Stats Data status: " + status.getStatusMessage());
                }
            }
        });
    }

    /**
     * Called once per requestGoogleMapping call: on the caller's thread for a pair already saved,
     * otherwise from the network listener.
     */
    public static interface GoogleMappingCallback
    {
        public abstract void onReceived(Result result);
    }

    /**
     * One-shot sign-in result. On success the second argument is the Games player ID and the third
     * the server auth code, which is null for auto sign-in; on failure both are null.
     */
    public static abstract interface SignInCallback
    {
        public abstract void onSignIn(Result result, String userID, String code);
    }

    /**
     * Called once by the private signOut, on a pool thread.
     */
    public static abstract interface SignOutListener
    {
        public abstract void onSignOut(Result result);
    }

    /**
     * The instance is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class GooglePlusImplHolder
    {
        static final GooglePlusImpl instance = new GooglePlusImpl();

        private GooglePlusImplHolder() {
        }
    }

    public static GooglePlusImpl getInstance() {
        return GooglePlusImplHolder.instance;
    }
}
