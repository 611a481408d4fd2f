/*
 * Implements the IChannel plug-in for the EveryZalvovan login channel as a lazily created
 * singleton. Sign-in first tries an application sign-in with a stored persistent token. When there
 * is no token, or that attempt fails, it launches LoginActivity and resumes in onActivityResult;
 * both paths end in accessToServer before the user id and public token reach a SignInCallback. A
 * successful sign-in stores the channel id and token through ChannelDataManager, and setChannel,
 * the request cookie and the profile and friend calls read them back. Profile and friend requests
 * need a CipherOption, fetched from the security GMC2 settings and cached in the option field, to
 * decrypt responses; listener results go back on the UI thread when an activity exists.
 */
package com.zalvovan.everynetmarble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.EveryZalvovan.EveryZalvovanProfile;
import com.zalvovan.EveryZalvovan.RequestFriendsListener;
import com.zalvovan.EveryZalvovan.RequestMyProfileListener;
import com.zalvovan.LoginActivity;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Session.ChannelSignInListener;
import com.zalvovan.Session.ConnectToChannelListener;
import com.zalvovan.Session.DisconnectFromChannelListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.CipherOption;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.SimpleCrypto;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance serves every caller through getInstance, so the mutable fields signInCallback
 * and option are shared state. A second interactive sign-in started before the first returns
 * overwrites the pending callback.
 */
public class EveryZalvovanImpl implements IChannel {

    /**
     * The tag is the fully qualified class name and is used for both the Android Log and the
     * com.zalvovan Log calls.
     */
    static final String TAG = EveryZalvovanImpl.class.getName();

    // plug-in version
    private static final String VERSION = "1.1.0.4000";
    private static final String PACKAGE_NAME = "com.zalvovan.EveryZalvovan";

    /**
     * onActivityResult compares against this code to recognise the LoginActivity result started by
     * signIn; results with any other request code are ignored there.
     */
    private final int REQUEST_CODE_EVERYNETMARBLE_LOGIN = 40724;

    /**
     * This transformation name is combined with the key and iv fetched in getCipherOption to build
     * the CipherOption that decrypts profile and buddy responses.
     */
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";

    /**
     * On success, u is the channel user id (the "cn" value from application sign-in, or the stored
     * connected id after interactive login) and pt is the public token. The failure paths built in
     * this class pass null for both.
     */
    public interface SignInCallback{
        void onSignIn(Result result, String u, String pt);
    }

    /**
     * Reports true only after both key and iv came back non-empty and the option field was set;
     * every other outcome reports false and leaves option untouched.
     */
    interface GetCipherOptionListener{
        void onGetCipherOption(boolean isSuccess);
    }

    /**
     * Pending callback for the interactive login. It is set just before LoginActivity is started
     * and read in onActivityResult, which clears it on cancel and on unknown result codes.
     */
    SignInCallback signInCallback;

    /**
     * Null until getCipherOption succeeds. requestMyProfile and requestFriends fetch it only while
     * it is null, so a failed fetch is retried on the next request, and a fetched value is reused
     * for every later decryption.
     */
    CipherOption option;

    /**
     * Package-private, so outside the package the instance is reached through getInstance; the
     * plug-in version is logged when the singleton is built.
     */
    EveryZalvovanImpl() {
        Log.i(TAG, "[Plug-in Version] " + getName() + " : " + VERSION);
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds the instance, on the
     * first getInstance call, and class initialisation runs once even with concurrent callers.
     */
    private static class EveryZalvovanImplHolder {
        private static final EveryZalvovanImpl instance = new EveryZalvovanImpl();
    }

    public static EveryZalvovanImpl getInstance() {
        return EveryZalvovanImplHolder.instance;
    }

    public String getName() {
        return "EveryZalvovan";
    }

    /**
     * requestProfiles reads this key from each player record returned by the auth server to get
     * that player's EveryZalvovan id.
     */
    public String getIdKey() {
        return "emailIdKey";
    }

    /**
     * Plugin code sent with setChannel and the profiles request, and passed to
     * ZalvovanLog.getBuddyList.
     */
    public String getCode() {
        return "0";
    }

    public boolean provideOption() {
        return true;
    }

    public boolean provideCancelOption() {
        return true;
    }

    public boolean checkConfiguration() { return true; }

    public void print() {

    }

    public void initialize() {

    }

    /**
     * On success the user id and token are stored under this channel's name, and the listener is
     * handed to ChannelManager, which looks up players for that channel id and reports to it. On
     * failure the listener gets the failure result and an empty player list directly.
     */
    public void signIn(final ConnectToChannelListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (null != activity) {
            // isNewVersion also writes the current version to storage, so the new-version log goes
            // out only on the first sign-in after the stored version differs from VERSION.
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                EveryZalvovanLog.sendNewVersion(getName(), VERSION,
                        ConfigurationImpl.getInstance().getGameCode());
            }
        }

        // The activity may be null here; the private signIn then reports a failure result instead
        // of starting any login.
        signIn(activity, new SignInCallback() {
            public void onSignIn(Result result, String u, String pt) {
                if (true == result.isSuccess()) {
                    ChannelDataManager.setConnectedChannelID(activity, getName(), u);
                    ChannelDataManager.setChannelToken(activity, getName(), pt);
                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), u, listener);
                } else {
                    listener.onConnect(result, new ArrayList<>());
                }
            }
        });
    }

    /**
     * Silent sign-in with no login screen. Both outcomes are logged, storage is updated only on
     * success, and the listener receives the result together with the channel name in either
     * branch.
     */
    public void autoSignIn(final ChannelSignInListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (null != activity) {
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                EveryZalvovanLog.sendNewVersion(getName(), VERSION,
                        ConfigurationImpl.getInstance().getGameCode());
            }
        }

        autoSignIn(activity, new SignInCallback() {

            @Override
            public void onSignIn(Result result, String u, String pt) {
                if (true == result.isSuccess()) {
                    com.zalvovan.Log.d(TAG, getName() + ", autoSignIn is succeed.");
                    ChannelDataManager.setConnectedChannelID(activity, getName(), u);
                    ChannelDataManager.setChannelToken(activity, getName(), pt);
                } else{
                    com.zalvovan.Log.d(TAG, getName() + ", auto signIn is failed.");
                }

                listener.onChannelSignIn(result, getName());
            }
        });
    }

    /**
     * Completes synchronously with no network call. It clears the cookies, the stored channel id
     * and token and the persistent token, then reports a success result if a listener was given.
     */
    public void signOut(final DisconnectFromChannelListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        Utils.clearEveryZalvovanCookies(activity);
        ChannelDataManager.setConnectedChannelID(activity, getName(), null);
        ChannelDataManager.setChannelToken(activity, getName(), null);
        // With the persistent token empty, the next signIn skips auto sign-in and goes straight to
        // LoginActivity.
        EveryZalvovanDataManager.setPersistentToken(activity, null);
        com.zalvovan.Log.d(TAG, "everyZalvovan logout success");
        if (null != listener) {
            listener.onDisconnect(new Result(0, "Success"));
        }
    }

    /**
     * Links channelID to playerID on the auth server and sends the stored channel token as the
     * channelAccessToken option. A failed request passes its Result through unchanged. Otherwise
     * resultCode 200 maps to Success, any other code to an error carrying the server's errorCode,
     * resultCode and resultMessage, and malformed JSON to an exception result. The listener always
     * receives an empty list.
     */
    public void setChannel(String playerID, String gameToken, String channelID, final ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        final String channelAccessToken = ChannelDataManager.getChannelToken(context, getName());

        Map<String, String> optionMap = new HashMap<>();
        optionMap.put("channelAccessToken", channelAccessToken);

        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        String gmUUID = SessionImpl.getInstance().getDeviceKey();
        // Two device identifiers go with the request: the session's device key and the Android ID
        // of this device.
        String wmUUID = Utils.getAndroidID(context);
        ChannelNetwork.setChannel(optionMap, authUrl, getCode(), channelID, gameCode, playerID, gmUUID, gameToken, wmUUID, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result getResult, String response) {
                Result result = getResult;
                if (getResult.isSuccess()) {
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        // getInt and getString throw when a field is missing, so a response with
                        // resultCode 200 but no errorCode still ends in the exception branch, not
                        // in Success.
                        int resultCode = resultJson.getInt("resultCode");
                        String resultMessage = resultJson.getString("resultMessage");
                        int errorCode = resultJson.getInt("errorCode");
                        if (200 == resultCode) {
                            result = new Result(0, "Success");
                        } else {
                            String errorMessage = "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage;
                            result = new Result(65538, errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }

                listener.onConnect(result, new ArrayList<>());
            }
        });
    }

    //
    // Activity Life Cycle
    //
    public void onResume() {

    }

    /**
     * These lifecycle hooks have empty bodies; of the IChannel callbacks in this class, only
     * onActivityResult does any work.
     */
    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Only the login request code is handled. In Android, 0 is Activity.RESULT_CANCELED and -1 is
     * Activity.RESULT_OK; any other code becomes an unknown failure.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.zalvovan.Log.i(TAG, "[onActivityResult] requestCode: " + requestCode + " resultCode: " + resultCode);
        if (REQUEST_CODE_EVERYNETMARBLE_LOGIN == requestCode) {
            if (0 == resultCode) {
                if (null != signInCallback) {
                    Result result = new Result(131073, "User canceled EveryZalvovan logIn");
                    signInCallback.onSignIn(result, null, null);
                    signInCallback = null;
                }
            } else if (-1 == resultCode) {
                Context context = ActivityManager.getInstance().getApplicationContext();
                String u = ChannelDataManager.getConnectedChannelID(context, getName());
                String pt = ChannelDataManager.getChannelToken(context, getName());
                accessToServer(signInCallback, u, pt);
            } else {
                if (null != signInCallback) {
                    Result result = new Result(65537, "UnKnown");
                    signInCallback.onSignIn(result, null, null);
                    signInCallback = null;
                }
            }
        }
    }

    /**
     * Compares the stored version with VERSION and overwrites it on a mismatch, so only the first
     * call after a change returns true. For example, if the stored value is "1.1.0.3000", the
     * first call returns true and stores "1.1.0.4000", and every later call returns false.
     */
    boolean isNewVersion(Context context) {
        String ver = EveryZalvovanDataManager.getVersion(context);
        boolean result = false;

        if (!ver.equals(VERSION)) {
            result = true;
            EveryZalvovanDataManager.setVersion(context, VERSION);
        }

        return result;
    }

    /**
     * Requests the "security" settings, version "1.0.0", for the given game code and zone. A
     * successful response missing either the key or the iv is treated like a failed request, and
     * option stays null.
     */
    private void getCipherOption(final Context context, String gameCode, String zone, final GetCipherOptionListener listener){
        SessionNetwork.getGMC2(context, "security", "1.0.0", gameCode, zone, new SessionNetwork.GetGMC2Listener() {
            @Override
            public void onGetGMC2(Result result, Map<String, String> gmc2) {
                if(result.isSuccess()){

                    String key = gmc2.get("key");
                    String iv = gmc2.get("iv");

                    if(TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)){
                        listener.onGetCipherOption(false);
                    } else {
                        option = new CipherOption(CIPHER_ALGORITHM, key, iv);
                        listener.onGetCipherOption(true);
                    }
                } else {
                    listener.onGetCipherOption(false);
                }
            }
        }, true);
    }

    /**
     * With no stored persistent token, it fails at once without any network call. Otherwise it
     * posts an application sign-in that sends the game code, the default locale string (for
     * example "en_US") and the token.
     */
    private void autoSignIn(final Activity activity, final SignInCallback callback){
        com.zalvovan.Log.d(TAG, "Try everyZalvovan auto signIn");

        String persistentToken = EveryZalvovanDataManager.getPersistentToken(activity.getApplicationContext());
        if (TextUtils.isEmpty(persistentToken)) {
            com.zalvovan.Log.d(TAG, "EveryZalvovan persistentToken is null");
            if (null != callback) {
                Result result = new Result(65538, "EveryZalvovan persistentToken is null");
                callback.onSignIn(result, null, null);
            }
        } else {
            String gameCode = Configuration.getGameCode();
            String locale = Locale.getDefault().toString();
            String url = SessionImpl.getInstance().getUrl("applicationSignUrl");

            EveryZalvovanNetwork.applicationSignIn(url, gameCode, locale, persistentToken, new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result getResult, String response) {
                    if (getResult.isSuccess()) {
                        try {
                            // Everything needed comes from the root "response" object: errorCode,
                            // errorMessage, the "cookies" object and the "clients" object.
                            JSONObject responseData = new JSONObject(response).getJSONObject("response");
                            int errorCode = responseData.getInt("errorCode");
                            String errorMessage = responseData.getString("errorMessage");
                            // A non-zero errorCode means the token was rejected. The stored token
                            // is deleted so that the next signIn falls back to LoginActivity
                            // instead of sending the same token again.
                            if(0 != errorCode){
                                com.zalvovan.Log.d(TAG, "applicationSignIn errorCode : " + errorCode + ", errorMessage : " + errorMessage + "\napplicationSignIn fail. delete persistentToken");
                                EveryZalvovanDataManager.setPersistentToken(activity.getApplicationContext(), null);
                                if(null != callback){
                                    Result result = new Result(65538, "errorCode:" + errorCode);
                                    callback.onSignIn(result, null, null);
                                }
                                return;
                            }

                            JSONObject cookies = responseData.getJSONObject("cookies");
                            final String channelAccessToken = cookies.getString("PublicToken");
                            // SecureToken is an object whose value sits under "$". optString gives
                            // an empty string when "$" is missing, whereas every other field here
                            // throws and ends in the catch block.
                            final String secureToken = cookies.getJSONObject("SecureToken").optString("$");

                            JSONObject clients = responseData.getJSONObject("clients");
                            String u = clients.getString("cn");
                            final String displayCn = clients.getString("DisplayCn");
                            final boolean mobileVerification = clients.getBoolean("MobileVerification");
                            final String org_persistentSignToken = clients.getString("PersistentSignToken");

                            // The PersistentSignToken returned by the server replaces the stored
                            // token, so the next auto sign-in sends this value instead of the one
                            // just used.
                            EveryZalvovanDataManager.setPersistentToken(activity.getApplicationContext(), org_persistentSignToken);
                            // The token must be stored before accessToServer runs, because
                            // getRequestCookie reads it back to build the PublicToken cookie;
                            // swapping the order would send the previous token.
                            ChannelDataManager.setChannelToken(activity.getApplicationContext(), getName(), channelAccessToken);

                            // The same values are written into the cookie store through
                            // CookieHelper. signOut clears them again through
                            // Utils.clearEveryZalvovanCookies.
                            Map<String, String> cookieMap = new HashMap<String, String>();
                            cookieMap.put("PublicToken", channelAccessToken);
                            cookieMap.put("PersistentSignToken", org_persistentSignToken);
                            cookieMap.put("cn", u);
                            cookieMap.put("DisplayCn", displayCn);
                            cookieMap.put("MobileVerification", String.valueOf(mobileVerification));
                            cookieMap.put("SecureToken", secureToken);

                            CookieHelper.setZalvovanCookies(activity.getApplicationContext(), cookieMap);
                            com.zalvovan.Log.d(TAG, "EveryZalvovan auto signIn success");

                            // The caller's callback receives the result of the access request,
                            // along with u and the public token. The connected channel id is
                            // stored by the public signIn and autoSignIn callbacks, not here.
                            accessToServer(callback, u, channelAccessToken);
                        } catch (JSONException e) {
                            // Every JSON read that can throw comes before the new token is stored.
                            // A malformed response therefore keeps the current persistent token,
                            // unlike a non-zero errorCode, which deletes it.
                            e.printStackTrace();

                            if (null != callback) {
                                Result result = new Result(196613, e.getMessage());
                                callback.onSignIn(result, null, null);
                            }
                        }
                    } else {
                        callback.onSignIn(getResult, null, null);
                    }
                }
            });
        }
    }

    /**
     * A null activity fails at once. With no stored persistent token, LoginActivity is launched.
     * With a token, auto sign-in runs first; its success path already calls accessToServer, and
     * this callback calls it again before signInCallback fires.
     */
    private void signIn(final Activity activity, final SignInCallback signInCallback) {
        if (null == activity) {
            signInCallback.onSignIn(new Result(65538, "Activity is null"), null, null);
            return;
        }
        String persistentToken = EveryZalvovanDataManager.getPersistentToken(activity.getApplicationContext());
        if(TextUtils.isEmpty(persistentToken)){
            this.signInCallback = signInCallback;
            Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE_EVERYNETMARBLE_LOGIN);
        } else {
            autoSignIn(activity, new SignInCallback() {
                @Override
                public void onSignIn(Result result, String u, String pt) {
                    if(result.isSuccess()) {
                        accessToServer(signInCallback, u, pt);
                    } else {
                        // A failed auto sign-in falls back to interactive login, and the outer
                        // callback is parked in the field for onActivityResult. After an errorCode
                        // rejection the token is already deleted, so later sign-ins also go
                        // straight to the login screen.
                        EveryZalvovanImpl.this.signInCallback = signInCallback;
                        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                        activity.startActivityForResult(intent, REQUEST_CODE_EVERYNETMARBLE_LOGIN);
                    }
                }
            });
        }
    }

    /**
     * A null listener only logs a warning, and the result is dropped. With an activity, delivery
     * is posted to the UI thread; without one, the listener is called on whatever thread invoked
     * this method, typically the network callback.
     */
    final void responseRequestMyProfile(final RequestMyProfileListener listener, final Result result, final EveryZalvovanProfile profile){
        if (null == listener) {
            com.zalvovan.Log.w(TAG, "listener is null");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            listener.onReceived(result, profile);
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onReceived(result, profile);
                }
            });
        }
    }

    /**
     * Uses the same delivery rule as responseRequestMyProfile: a null listener drops the result,
     * and delivery goes through the UI thread when an activity exists.
     */
    final void responseRequestFriends(final RequestFriendsListener listener, final Result result, final List<EveryZalvovanProfile> everyZalvovanProfileList, final List<EveryZalvovanProfile> buddyList) {
        if (null == listener) {
            com.zalvovan.Log.w(TAG, "listener is null");
            return;
        }


        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            listener.onReceived(result, everyZalvovanProfileList, buddyList);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(result,everyZalvovanProfileList, buddyList);
                }
            });
        }
    }

    /**
     * A null or empty channel id from ChannelManager counts as not signed in and delivers a null
     * profile. Later failures deliver an empty EveryZalvovanProfile instead, so callers must
     * handle both.
     */
    public void requestMyProfile(final Context context, final RequestMyProfileListener listener){
        String channelID = ChannelManager.getInstance().getChannelID(EveryZalvovanImpl.getInstance().getName());
        if (null == channelID || 0 == channelID.length()) {
            com.zalvovan.Log.i(TAG, "EveryZalvovan is not logined");
            Result result = new Result(196609, "EveryZalvovan is not logined");
            responseRequestMyProfile(listener, result, null);
            return;
        }

        // The cipher option is needed to decrypt the profile response, so it is fetched first
        // whenever it is not yet cached.
        if(null == option){
            getCipherOption(context, Configuration.getGameCode(), Configuration.getZone(), new EveryZalvovanImpl.GetCipherOptionListener() {
                @Override
                public void onGetCipherOption(boolean isSuccess) {
                    if (true == isSuccess) {
                        requestGetProfile(listener);
                    } else {
                        Result result = new Result(65538, "Fail to get security values.");
                        EveryZalvovanProfile profile = new EveryZalvovanProfile();
                        responseRequestMyProfile(listener, result, profile);
                    }
                }
            });
        } else {
            requestGetProfile(listener);
        }
    }

    /**
     * Gated the same way as requestMyProfile. Every failure path in this class hands the listener
     * two empty lists, never null, for both the app buddies and the other buddies.
     */
    public void requestFriends(final Context context, final RequestFriendsListener listener){
        String channelID = ChannelManager.getInstance().getChannelID(EveryZalvovanImpl.getInstance().getName());
        if (null == channelID || 0 == channelID.length()) {
            com.zalvovan.Log.i(TAG, "EveryZalvovan is not logined");
            Result result = new Result(196609, "EveryZalvovan is not logined");
            List<EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovanProfile>();
            List<EveryZalvovanProfile> buddyList = new ArrayList<EveryZalvovanProfile>();
            responseRequestFriends(listener, result, appBuddyList, buddyList);
            return;
        }

        if(null == option){
            getCipherOption(context, Configuration.getGameCode(), Configuration.getZone(), new EveryZalvovanImpl.GetCipherOptionListener() {
                @Override
                public void onGetCipherOption(boolean isSuccess) {
                    if (true == isSuccess) {
                        requestGetBuddyList(listener);
                    } else {
                        Result result = new Result(65538, "Fail to get security values.");
                        List<EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovanProfile>();
                        List<EveryZalvovanProfile> buddyList = new ArrayList<EveryZalvovanProfile>();
                        responseRequestFriends(listener, result, appBuddyList, buddyList);
                    }
                }
            });
        } else {
            requestGetBuddyList(listener);
        }
    }

    /**
     * The response body is ignored. The callback gets the request's Result unchanged and the same
     * u and pt whether the request succeeded or not, and a null callback skips the notification.
     */
    final void accessToServer(final SignInCallback callback, final String u, final String pt) {
        String profileUrl = SessionImpl.getInstance().getUrl("profileUrl");
        List<String> cookies = getRequestCookie();
        String gameCode = Configuration.getGameCode();
        EveryZalvovanNetwork.access(profileUrl, cookies, gameCode, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (null != callback) {
                    callback.onSignIn(result, u, pt);
                }
            }
        });
    }

    /**
     * Sends the cipher option, the PublicToken cookie and the channel id, decrypts the response
     * and parses its "profiles" array. Only the first profile is used, and it is stamped with the
     * current session's player id before delivery.
     */
    final void requestGetProfile(final RequestMyProfileListener listener){
        String url = SessionImpl.getInstance().getUrl("profileUrl");
        List<String> cookies = getRequestCookie();
        String channelID = ChannelManager.getInstance().getChannelID(EveryZalvovanImpl.getInstance().getName());
        EveryZalvovanNetwork.getProfiles(url, option, cookies, channelID, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    String responseData = null;
                    try {
                        responseData = SimpleCrypto.decrypt(response, option);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = new Result(65538, "Fail to decrypt: " + response);
                        EveryZalvovanProfile profile = new EveryZalvovanProfile();
                        responseRequestMyProfile(listener, result, profile);
                        return;
                    }

                    List<EveryZalvovanProfile> profileList = loadJson(responseData, "profiles");
                    // Both an unparseable response (null list) and an empty "profiles" array count
                    // as failure here, unlike the buddy list, where an empty array is a success.
                    if(null == profileList || 0 == profileList.size()){
                        result = new Result(65538, "Fail to parse profile: " + responseData);
                        EveryZalvovanProfile profile = new EveryZalvovanProfile();
                        responseRequestMyProfile(listener, result, profile);
                        return;
                    }

                    EveryZalvovanProfile profile = profileList.get(0);
                    String playerID = Session.getInstance().getPlayerID();
                    profile.setPlayerID(playerID);
                    responseRequestMyProfile(listener, result, profile);
                } else {
                    EveryZalvovanProfile profile = new EveryZalvovanProfile();
                    responseRequestMyProfile(listener, result, profile);
                }
            }
        });
    }

    /**
     * Builds a single cookie string of the form "PublicToken=<token>; " from the channel token
     * stored under this channel's name.
     */
    private List<String> getRequestCookie() {
        List<String> cookies = new ArrayList<String>();
        Context context = ActivityManager.getInstance().getApplicationContext();
        cookies.add("PublicToken=" + ChannelDataManager.getChannelToken(context, EveryZalvovanImpl.getInstance().getName()) + "; ");
        return cookies;
    }

    // Returns null if the JSON can't be parsed or has no array under nodeName
    final List<EveryZalvovanProfile> loadJson(String responseJson, String nodeName) {
        List<EveryZalvovanProfile> everyZalvovanProfileList = null;

        JSONObject jsonRootObject;
        try {
            jsonRootObject = new JSONObject(responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return everyZalvovanProfileList;
        }

        List<EveryZalvovanProfile> profileList = new ArrayList<>();
        // optJSONArray returns null when the node is missing or is not an array, which leads to
        // the null return. Array entries that are not objects are skipped, so ["x", {...}] yields
        // a list holding one profile.
        JSONArray profiles = jsonRootObject.optJSONArray(nodeName);
        if (null != profiles) {
            for (int i = 0; i < profiles.length(); i++) {
                JSONObject nodeObj = profiles.optJSONObject(i);
                if (null != nodeObj) {
                    profileList.add(new EveryZalvovanProfile(nodeObj));
                }
            }
            everyZalvovanProfileList = profileList;
        }

        return everyZalvovanProfileList;
    }

    /**
     * Decrypts the community response and parses its "buddies" array. Unparseable data is a
     * failure, an empty array is a success with two empty lists, and otherwise the buddies are
     * de-duplicated by id and passed to requestProfiles to be split.
     */
    final void requestGetBuddyList(final RequestFriendsListener listener) {
        String url = SessionImpl.getInstance().getUrl("communityUrl");
        List<String> cookies = getRequestCookie();
        EveryZalvovanNetwork.getBuddyList(url, cookies, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                List<EveryZalvovanProfile> buddyList = null;

                if (result.isSuccess()) {
                    String responseData = null;
                    try {
                        responseData = SimpleCrypto.decrypt(response, option);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = new Result(65538, "Fail to decrypt: " + response);
                        List<EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovanProfile>();
                        buddyList = new ArrayList<EveryZalvovanProfile>();
                        responseRequestFriends(listener, result, appBuddyList, buddyList);
                        return;
                    }

                    buddyList = loadJson(responseData, "buddies");
                    if(null == buddyList){
                        result = new Result(65538, "Fail to parse profile list: " + responseData);
                        List<EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovanProfile>();
                        buddyList = new ArrayList<EveryZalvovanProfile>();
                        responseRequestFriends(listener, result, appBuddyList, buddyList);
                        return;
                    }

                    // An empty buddy list finishes as a success without calling the auth server.
                    if(0 == buddyList.size()){
                        result = new Result(0, "Success");
                        final List<EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovanProfile>();
                        buddyList = new ArrayList<EveryZalvovanProfile>();
                        responseRequestFriends(listener, result, appBuddyList, buddyList);
                        return;
                    }
                } else {
                    List<EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovanProfile>();
                    buddyList = new ArrayList<EveryZalvovanProfile>();
                    responseRequestFriends(listener, result, appBuddyList, buddyList);
                    return;
                }

                // Profiles are keyed by EveryZalvovan ID. If an ID appears twice, the later
                // profile wins, and each ID is looked up once.
                Map<String, EveryZalvovanProfile> profilemap = new HashMap<String, EveryZalvovanProfile>();
                for (EveryZalvovanProfile profile : buddyList) {
                    profilemap.put(profile.getEveryZalvovanID(), profile);
                }

                requestProfiles(profilemap, listener);
            }
        });
    }

    /**
     * Sends every buddy id to the auth server's profiles endpoint, authenticated with the session
     * player id and game token. Buddies the server reports as players get a player id and go into
     * the first list; all the others go into the second list.
     */
    final void requestProfiles(final Map<String, EveryZalvovanProfile> profileMap, final RequestFriendsListener listener) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String url = sessionImpl.getUrl("authUrl");
        String publicKey = sessionImpl.getPlayerID();
        String pluginCode = getCode();
        String gameCode = Configuration.getGameCode();
        String privateKey = sessionImpl.getGameToken();

        List<String> profileKeyList = new ArrayList<String>(profileMap.keySet());
        ChannelNetwork.profiles(url, publicKey, pluginCode, gameCode, profileKeyList, privateKey, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result getResult, String response) {
                Result result = getResult;
                final List<EveryZalvovanProfile> everyZalvovanProfileList = new ArrayList<EveryZalvovanProfile>();
                final List<EveryZalvovanProfile> budyList = new ArrayList<EveryZalvovanProfile>();
                if (getResult.isSuccess()) {
                    try {
                        final JSONObject resultJson = new JSONObject(response);
                        // A missing resultCode defaults to -1 and leads to the auth-server error
                        // branch. A missing resultMessage, by contrast, throws and leads to the
                        // exception result.
                        final int resultCode = resultJson.optInt("resultCode", -1);
                        final String resultMessage = resultJson.getString("resultMessage");
                        if (200 == resultCode) {
                            JSONObject resultData = resultJson.getJSONObject("resultData");
                            int count = resultData.optInt("count", -1);
                            com.zalvovan.Log.i(TAG, "player count : " + count);

                            JSONArray jsonArray = resultData.getJSONArray("players");
                            Map<String, String> everyZalvovanIdMap = new HashMap<String, String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String playerID = jsonObject.optString("playerId");
                                String everyZalvovanID = jsonObject.optString(EveryZalvovanImpl.getInstance().getIdKey());
                                // Player records missing either playerId or the id key are
                                // skipped, so the buddies they belong to land in the second list.
                                if (TextUtils.isEmpty(playerID) || TextUtils.isEmpty(everyZalvovanID)) {
                                    continue;
                                }

                                everyZalvovanIdMap.put(everyZalvovanID, playerID);
                            }

                            Set<String> set = profileMap.keySet();
                            // Iterating the buddy map's keys puts each buddy into exactly one
                            // list. For example, with buddies A, B and C and players returned for
                            // A and C, the first list holds A and C with their player ids and the
                            // second holds B. Order follows HashMap iteration, not the order of
                            // the buddy response.
                            for (String everyZalvovanID : set) {
                                EveryZalvovanProfile profileInfo = profileMap.get(everyZalvovanID);
                                if (everyZalvovanIdMap.containsKey(everyZalvovanID)) {
                                    profileInfo.setPlayerID(everyZalvovanIdMap.get(everyZalvovanID));
                                    everyZalvovanProfileList.add(profileInfo);
                                } else {
                                    budyList.add(profileInfo);
                                }
                            }

                            com.zalvovan.Log.i(TAG, "everyZalvovanProfileList : " + everyZalvovanProfileList + "\nbudyList: " + budyList);
                            // Records how many buddies were and were not players, tagged with this
                            // plug-in's code, before reporting success.
                            ZalvovanLog.getBuddyList(everyZalvovanProfileList.size(), budyList.size(), EveryZalvovanImpl.getInstance().getCode());
                            result = new Result(0, "Success");
                            responseRequestFriends(listener, result, everyZalvovanProfileList, budyList);
                        } else {
                            String errorMessage = "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage;
                            result = new Result(65538, errorMessage);
                            responseRequestFriends(listener, result, everyZalvovanProfileList, budyList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                        responseRequestFriends(listener, result , everyZalvovanProfileList, budyList);
                    }
                } else {
                    responseRequestFriends(listener, getResult , everyZalvovanProfileList, budyList);
                }
            }
        });
    }
}
