/*
 * Connects a player through the Twitter SDK as one sign-in channel, exposed as a single shared
 * instance. initialize reads three manifest meta-data values and registers the Twitter kit with
 * Fabric. signIn starts SDK authorization, and the resulting activity result must be passed to
 * onActivityResult, which hands it to the auth client that signIn stored. On success the user id
 * and token are saved through ChannelDataManager, and setChannel later reads both back to post
 * them to the auth server. autoSignIn and requestMyProfile verify the SDK's active session on a
 * pool thread, while signOut clears the stored values and the SDK session.
 */
package com.zalvovan.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Twitter.RequestMyProfileListener;
import com.zalvovan.Twitter.TwitterProfile;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public entry point that touches the SDK first checks for the SDK class and reports result
 * 196611 when it is absent, instead of calling into it.
 */
public class TwitterImpl implements IChannel {
    /**
     * These three constants name application meta-data entries; the private getters read the same
     * names, and initialize needs all three to be present.
     */
    public static final String TWITTER_CONSUMER_KEY = "twitter.consumer.key";
    public static final String TWITTER_CONSUMER_SECRET = "twitter.consumer.secret";
    public static final String IO_FACBRIC_APIKEY = "io.fabric.ApiKey";
    static final String TAG = TwitterImpl.class.getName();
    private static final String PACKAGE_NAME = "com.twitter.sdk.android.Twitter";
    /**
     * Logged at construction; isNewVersion and both sign-in paths repeat the same literal, so they
     * must change together for version reporting to stay consistent.
     */
    private static final String VERSION = "1.0.0.4000";
    /**
     * Replaced on every signIn call and kept so that onActivityResult can forward the
     * authorization result to the client that started it.
     */
    private TwitterAuthClient twitterAuthClient;
    /**
     * Set by onActivityResult on a canceled result and read, then reset, by the authorize failure
     * callback to choose code 131073 over 65538.
     */
    boolean isUserCancel = false;

    TwitterImpl() {
        Log.i(TAG, "[Plug-in Version] Twitter : " + VERSION);
    }

    /**
     * The holder class is initialized by the JVM on the first call, so the single instance is
     * created lazily and only once.
     */
    public static TwitterImpl getInstance() {
        return TwitterImpl.TwitterImplHolder.instance;
    }

    public String getName() {
        return "Twitter";
    }

    public String getCode() {
        return "12";
    }

    public String getIdKey() {
        return "twitterKey";
    }

    public boolean provideOption() {
        return true;
    }

    public boolean provideCancelOption() {
        return true;
    }

    public boolean checkConfiguration() {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.w(TAG, "twitter sdk not included");
            return false;
        }
        return true;
    }

    public void print() {
        if (Utils.containsClass(PACKAGE_NAME)) {
            try {
                Class.forName("com.twitter.sdk.android.Twitter");
                Log.i(TAG, "Twitter SDK version 1.3.10");
            } catch (ClassNotFoundException e) {
            }
        }
    }

    /**
     * Logs and returns without registering anything when there is no activity or when any of the
     * three meta-data values is missing. The Fabric key is only checked for presence; the kit is
     * built from the consumer key and secret alone.
     */
    public void initialize() {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "activity is null");
        } else {
            Context context = activity.getApplicationContext();
            String fabricKey = this.getIoFabricApikey(context);
            String consumerKey = this.getConsumerKey(context);
            String consumerSecret = this.getConsumerSecret(context);
            if (fabricKey == null || consumerKey == null || consumerSecret == null) {
                com.zalvovan.Log.e(TAG, "io.fabric.ApiKey or twitter.consumer.key or twitter.consumer.secret is null");
                return;
            }

            TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
            Fabric.with(activity, new Kit[]{new Twitter(authConfig)});
        }
    }

    public void signIn(final Session.ConnectToChannelListener listener) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.e(TAG, "Twitter SDK not found");
            if (listener != null) {
                listener.onConnect(new Result(196611, "Twitter SDK not found"), new ArrayList());
            }

        } else {
            // isNewVersion stores the current version as a side effect, so the new-version report
            // is sent only on the first sign-in after the stored value changes.
            if (this.isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                TwitterLog.sendNewVersion("Twitter", "1.0.0.4000", ConfigurationImpl.getInstance().getGameCode());
            }

            final Activity activity = ActivityManager.getInstance().getActivity();
            this.signIn(activity, new TwitterImpl.SignInCallback() {
                public void onSignIn(Result result, String channelId, String channelToken) {
                    // The id and token are saved before player info is requested, because
                    // setChannel reads both back from ChannelDataManager rather than receiving
                    // them as arguments.
                    if (true == result.isSuccess()) {
                        ChannelDataManager.setConnectedChannelID(activity, TwitterImpl.this.getName(), channelId);
                        ChannelDataManager.setChannelToken(activity, TwitterImpl.this.getName(), channelToken);
                        ChannelManager.getInstance().requestPlayerInfoByChannelID(TwitterImpl.this.getName(), channelId, listener);
                    } else {
                        listener.onConnect(result, new ArrayList());
                    }

                }
            });
        }
    }

    public void autoSignIn(final Session.ChannelSignInListener listener) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.e(TAG, "Twitter SDK not found");
            if (listener != null) {
                listener.onChannelSignIn(new Result(196611, "Twitter SDK not found"), this.getName());
            }

        } else {
            if (this.isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                TwitterLog.sendNewVersion("Twitter", "1.0.0.4000", ConfigurationImpl.getInstance().getGameCode());
            }

            // The listener receives the channel name on both success and failure; the branches
            // differ only in what they log.
            this.autoSignIn(ActivityManager.getInstance().getActivity(), new TwitterImpl.AutoSignInCallback() {
                public void onSignIn(Result result) {
                    if (true == result.isSuccess()) {
                        com.zalvovan.Log.d(TwitterImpl.TAG, "Twitter, autoSignIn is succeed.");
                    } else {
                        com.zalvovan.Log.d(TwitterImpl.TAG, "Twitter, auto signIn is failed.");
                    }

                    listener.onChannelSignIn(result, TwitterImpl.this.getName());
                }
            });
        }
    }

    public void signOut(final Session.DisconnectFromChannelListener listener) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.e(TAG, "Twitter SDK not found");
            if (listener != null) {
                listener.onDisconnect(new Result(196611, "Twitter SDK not found"));
            }

        } else {
            // The stored id and token are cleared before the SDK sign-out runs, so they are
            // removed even when there is no active session and the result is 196609.
            Context context = ActivityManager.getInstance().getApplicationContext();
            ChannelDataManager.setConnectedChannelID(context, this.getName(), (String) null);
            ChannelDataManager.setChannelToken(context, this.getName(), (String) null);
            this.signOut(new TwitterImpl.SignOutListener() {
                public void onSignOut(Result result) {
                    if (listener != null) {
                        listener.onDisconnect(result);
                    }

                }
            });
        }
    }

    /**
     * Sends the stored token and user id as optional fields together with the device, app and
     * profile data, and turns the server's JSON reply into a Result for the listener.
     */
    public void setChannel(final String channelID, String nick, final String profileImageURL, final Session.ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String twitterToken = ChannelDataManager.getChannelToken(context, this.getName());
        String twitterUserID = ChannelDataManager.getConnectedChannelID(context, this.getName());
        Map<String, String> optionals = new HashMap();
        optionals.put("channelAccessToken", twitterToken);
        optionals.put("twitterUserId", twitterUserID);
        HttpAsyncTask.HttpAsyncTaskListener httpListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            public void onReceive(Result result, String response) {
                Result connectResult = null;
                // A transport failure is passed through unchanged. A reply missing any of the
                // three fields raises JSONException, which becomes code 196613 with the parser's
                // message.
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int resultCode = jsonObject.getInt("resultCode");
                        String resultMessage = jsonObject.getString("resultMessage");
                        int errorCode = jsonObject.getInt("errorCode");
                        // For example, {"resultCode":200,"resultMessage":"ok","errorCode":0} gives
                        // Success, while resultCode 401 with errorCode 5 gives 65538 with a
                        // message containing "errorCode : 5, resultCode : 401".
                        if (200 == resultCode) {
                            connectResult = new Result(0, "Success");
                        } else {
                            connectResult = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        connectResult = new Result(196613, e.getMessage());
                    }
                } else {
                    connectResult = result;
                }

                listener.onConnect(connectResult, new ArrayList());
            }
        };
        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String appCode = Configuration.getGameCode();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        String uuid = Utils.getAndroidID(context);
        ChannelNetwork.setChannel(optionals, authUrl, this.getCode(), profileImageURL, appCode, channelID, deviceKey, nick, uuid, httpListener);
    }

    /**
     * The lifecycle hooks do nothing for this channel; only onActivityResult carries behaviour.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
    }

    /**
     * Only request code 140 is handled. Without forwarding the result to the stored auth client,
     * the authorize callbacks in signIn would not be delivered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (140 == requestCode) {
            if (this.twitterAuthClient == null) {
                com.zalvovan.Log.e(TAG, "twitterAuthClient is null");
                return;
            }

            // A result code of 0 is Activity.RESULT_CANCELED. The flag is set before forwarding so
            // that the failure callback triggered by the forward already sees it.
            if (resultCode == 0) {
                this.isUserCancel = true;
            }

            this.twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * On a fresh install nothing is stored, so getVersion returns "1.0.0", which differs from
     * "1.0.0.4000". The new value is then written and true is returned, and later calls return
     * false until the stored value changes again.
     */
    boolean isNewVersion(Context context) {
        boolean result = false;
        if (!TwitterDataManager.getVersion(context).equals("1.0.0.4000")) {
            TwitterDataManager.setVersion(context, "1.0.0.4000");
            result = true;
        }

        return result;
    }

    /**
     * A null activity yields 196610, and a missing active session yields 65538 straight away on
     * the caller's thread. Otherwise the credentials check is started from a pool thread, and its
     * outcome becomes 0 or 65538 with the SDK's message.
     */
    private void autoSignIn(final Activity activity, final TwitterImpl.AutoSignInCallback callback) {
        com.zalvovan.Log.v(TAG, "autoSignIn");
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "Check your parameter on 'activity'");
            if (callback != null) {
                callback.onSignIn(new Result(196610, "Check your parameter on 'activity'"));
            }

        } else {
            final TwitterSession activeSession = (TwitterSession) Twitter.getSessionManager().getActiveSession();
            if (activeSession == null) {
                callback.onSignIn(new Result(65538, "Twitter autoSignIn fail"));
            } else {
                ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
                    public void run() {
                        Twitter.getApiClient(activeSession).getAccountService().verifyCredentials(false, false, new Callback<User>() {
                            public void failure(TwitterException exception) {
                                Result result = new Result(65538, exception.getMessage());
                                callback.onSignIn(result);
                            }

                            public void success(com.twitter.sdk.android.core.Result<User> result) {
                                Result signInResult = new Result(0, "Success");
                                callback.onSignIn(signInResult);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * A null activity reports 196610 with a null id and token.
     */
    private void signIn(Activity activity, final TwitterImpl.SignInCallback callback) {
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "Check your parameter on 'activity'");
            if (callback != null) {
                callback.onSignIn(new Result(196610, "Check your parameter on 'activity'"), null, null);
            }

        } else {
            // A new client per call replaces any earlier one, so onActivityResult always forwards
            // to the most recent authorization.
            this.twitterAuthClient = new TwitterAuthClient();
            this.twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
                public void success(com.twitter.sdk.android.core.Result<TwitterSession> twitterSessionResult) {
                    com.zalvovan.Log.v(TwitterImpl.TAG, "authorize.success " + twitterSessionResult);
                    if (callback != null) {
                        // The numeric user id is turned into its decimal string to serve as the
                        // channel id, paired with the session's auth token.
                        String token = ((TwitterSession) twitterSessionResult.data).getAuthToken().token;
                        long memberId = ((TwitterSession) twitterSessionResult.data).getUserId();
                        Result result = new Result(0, "Success");
                        callback.onSignIn(result, String.valueOf(memberId), token);
                    }

                }

                public void failure(TwitterException exception) {
                    com.zalvovan.Log.v(TwitterImpl.TAG, "authorize.failure " + exception);
                    if (callback != null) {
                        Result result;
                        // The flag is cleared after use, so a later failure that is not a
                        // cancellation reports 65538 again.
                        if (TwitterImpl.this.isUserCancel) {
                            result = new Result(131073, exception.getMessage());
                            TwitterImpl.this.isUserCancel = false;
                        } else {
                            result = new Result(65538, exception.getMessage());
                        }

                        callback.onSignIn(result, null, null);
                    }

                }
            });
        }
    }

    /**
     * Runs synchronously on the caller's thread. A missing active session reports 196609 without
     * touching the SDK; otherwise the session is cleared, the SDK logs out, and Success is
     * reported.
     */
    private void signOut(TwitterImpl.SignOutListener listener) {
        TwitterSession activeSession = (TwitterSession) Twitter.getSessionManager().getActiveSession();
        if (activeSession == null) {
            listener.onSignOut(new Result(196609, "Twitter ActiveSession is null."));
        } else {
            Twitter.getSessionManager().clearActiveSession();
            Twitter.logOut();
            listener.onSignOut(new Result(0, "Success"));
        }
    }

    /**
     * Without an active session it answers 196609 with a null profile. Otherwise it verifies
     * credentials from a pool thread and, on success, builds the profile from the returned user
     * and the current player id.
     */
    public void requestMyProfile(final RequestMyProfileListener listener) {
        final TwitterSession activeSession = (TwitterSession) Twitter.getSessionManager().getActiveSession();
        if (activeSession == null) {
            this.responseRequestMyProfile(listener, new Result(196609, "Twitter ActiveSession is null."), (TwitterProfile) null);
        } else {
            ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
                public void run() {
                    Twitter.getApiClient(activeSession).getAccountService()
                            .verifyCredentials(true, true, new Callback<User>() {
                                public void failure(TwitterException exception) {
                                    Result result = new Result(65538, exception.getMessage());
                                    TwitterImpl.this.responseRequestMyProfile(listener, result, (TwitterProfile) null);
                                }

                                public void success(com.twitter.sdk.android.core.Result<User> result) {
                                    TwitterProfile profile = new TwitterProfile((User) result.data, Session.getInstance().getPlayerID());
                                    Result response = new Result(0, "Success");
                                    TwitterImpl.this.responseRequestMyProfile(listener, response, profile);
                                }
                            });
                }
            });
        }

    }

    /**
     * With an activity available, the listener runs on the UI thread; without one it runs directly
     * on whichever thread called this method, which may be a background thread.
     */
    final void responseRequestMyProfile(final RequestMyProfileListener listener, final Result result, final TwitterProfile profile) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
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
     * A null context is logged and gives null. The meta-data value itself may also be null, and
     * either case makes initialize return early.
     */
    private String getIoFabricApikey(Context context) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        } else {
            return Utils.getMetaDataString(context, "io.fabric.ApiKey");
        }
    }

    private String getConsumerKey(Context context) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        } else {
            return Utils.getMetaDataString(context, "twitter.consumer.key");
        }
    }

    private String getConsumerSecret(Context context) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        } else {
            return Utils.getMetaDataString(context, "twitter.consumer.secret");
        }
    }

    public interface SignOutListener {
        void onSignOut(Result result);
    }

    public interface AutoSignInCallback {
        void onSignIn(Result result);
    }

    /**
     * On failure, channelId and channelToken are null; on success they hold the user id string and
     * the auth token.
     */
    public interface SignInCallback {
        void onSignIn(Result result, String channelId, String channelToken);
    }

    /**
     * Holds the single instance so that it is built only when getInstance first touches this
     * class.
     */
    private static class TwitterImplHolder {
        static final TwitterImpl instance = new TwitterImpl();

        private TwitterImplHolder() {
        }
    }
}
