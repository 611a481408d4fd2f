/*
 * Connects a game session to a Facebook account through the Facebook SDK and exposes the account's
 * social features as a channel plug-in. Sign-in reuses the active SDK Session if it is open, or
 * else opens one on the UI thread, then fetches the user's IDs through Graph requests handled by
 * helper callback classes; setChannel and the profile lookups send data to the game server through
 * ChannelNetwork. Each social call checks its preconditions in a fixed order before it posts a
 * Graph request or dialog to the UI thread. The checks are an activity, the SDK classes, in most
 * calls a game token, and an open session. Posting to the feed or to photos first asks for
 * publish_actions if the session lacks it. Shared state is the singleton held by
 * FacebookImplHolder, the stored plug-in version read by isNewVersion, and the static campaign
 * fields that sendLog reads.
 */
package com.zalvovan.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AppLinkData;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.zalvovan.Configuration;
import com.zalvovan.Facebook;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.storage.UtilsDataManager;
import com.zalvovan.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Channel plug-in used as a singleton through getInstance. Most public calls report a missing
 * activity by calling the listener directly on the caller's thread, and report every later failure
 * through activity.runOnUiThread.
 */
public class FacebookImpl implements IChannel {
    /**
     * Also used as the log tag by code outside this class that refers to FacebookImpl.TAG.
     */
    final static String TAG = FacebookImpl.class.getName();
    /**
     * Compared with the stored value in isNewVersion. The constructor logs the same literal on its
     * own, so a version change has to update both places.
     */
    private static final String VERSION = "1.0.1.4000";
    /**
     * Class whose presence, checked through Utils.containsClass, shows that the Facebook SDK is on
     * the classpath. Several methods repeat the literal instead of using this constant, so
     * renaming it means updating those literals too.
     */
    private static final String PACKAGE_NAME = "com.facebook.Settings";

    /**
     * Package-visible statics that are not assigned anywhere in this class. sendLog sends whatever
     * they hold at call time, which is null if nothing has set them.
     */
    static String campaignName;
    static String adSetName;
    static String adName;
    static String deepLink;

    public String getName() {
        return "Facebook";
    }

    /**
     * Channel code sent to the game server by setChannel and by every requestProfiles overload.
     */
    public String getCode() {
        return "1";
    }

    public String getIdKey() {
        return "facebookKey";
    }

    public boolean provideOption() {
        return true;
    }

    public boolean provideCancelOption() {
        return true;
    }

    public boolean checkConfiguration() {
        return true;
    }

    /**
     * The SDK class is probed before com.facebook.Settings is touched, because calling its static
     * method without the SDK would throw NoClassDefFoundError.
     */
    public void print() {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            com.zalvovan.Log.i(TAG, "Not found Facebook SDK");
            return;
        }
        android.util.Log.i(TAG, "Facebook SDK version " + com.facebook.Settings.getSdkVersion());
    }

    public void initialize() {
    }

    /**
     * Flow: report the plug-in version if it changed, fail if the SDK is missing, reuse an open
     * session, or else open one on the UI thread. Every failure is reported through
     * listener.onConnect with an empty list rather than null.
     */
    public void signIn(com.zalvovan.Session.ConnectToChannelListener listener) {
        boolean containsFacebookSDK = Utils.containsClass(PACKAGE_NAME);

        // The version report needs an activity. isNewVersion also stores the new version as a side
        // effect, so without an activity the stored version stays old and is reported on a later
        // call.
        if (ActivityManager.getInstance().getActivity() != null) {
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                FacebookLog.sendNewVersion(getName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
            }
        }

        if (!containsFacebookSDK) {
            Log.e(TAG, "Facebook SDK not found");
            // The missing-SDK error code, 196611, is the same one that signOut and
            // facebookChannelLogout report.
            listener.onConnect(
                    new Result(196611, "Facebook SDK not found"),
                    new ArrayList());
        } else {
            Session session = Session.getActiveSession();

            // An open session skips login and goes straight to the ID lookup.
            if (session != null && session.isOpened()) {
                requestIDsForBusiness(session, listener);
            } else {
                final Session.StatusCallback openSessionListener = new SignInStatusCallback(this, listener);

                final Activity activity = ActivityManager.getInstance().getActivity();
                // The activity is checked only on the path that has to show login UI, and the
                // error is delivered on the caller's thread.
                if (activity == null) {
                    Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
                    listener.onConnect(
                            new Result(196609, "Session is not created. call API\nboolean Session.createSession(Activity activity)"),
                            new ArrayList());
                    return;
                }
                // The session is opened on the UI thread. SignInStatusCallback receives both this
                // plug-in and the caller's listener.
                activity.runOnUiThread(new SignInSessionOpener(this, activity, openSessionListener));
            }
        }
    }

    /**
     * Calls Session straight away, without the containsClass probe that signIn does first, and
     * passes the activity even when it is null.
     */
    public void autoSignIn(final com.zalvovan.Session.ChannelSignInListener listener) {
        Session session = Session.getActiveSession();
        Log.v(TAG, "try to facebook autoSignIn : " + session);

        if (ActivityManager.getInstance().getActivity() != null) {
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                FacebookLog.sendNewVersion(getName(), VERSION,
                        ConfigurationImpl.getInstance().getGameCode());
            }
        }

        // An already open session goes straight to the business-ID check. Otherwise the session is
        // opened silently from the cache.
        if (session != null && session.isOpened()) {
            facebookAutoSignInCheckAccessToken(session, listener);
        } else {
            // Passing false opens the session only from cached token data and never shows login
            // UI.
            Session.openActiveSession(
                    ActivityManager.getInstance().getActivity(),
                    false,
                    new AutoSignInStatusCallback(this, listener)
            );
        }
    }

    /**
     * Requires a non-null activity, because runOnUiThread is called on it without a check.
     * AutoSignInBusinessIdCallback gets the listener, the session and the activity so it can
     * finish on the UI thread.
     */
    final void facebookAutoSignInCheckAccessToken(final Session session, com.zalvovan.Session.ChannelSignInListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        final Request.Callback facebookListener = new AutoSignInBusinessIdCallback(this, listener, session, activity);
        activity.runOnUiThread(new AutoSignInBusinessIdFetch(this, session, facebookListener));
    }

    /**
     * Clears the stored channel ID and token before it looks at the session. Local sign-out
     * therefore happens even when the session is null or already closed, and a non-null listener
     * is told Success in all three cases.
     */
    public void signOut(com.zalvovan.Session.DisconnectFromChannelListener listener) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            if (listener != null) {
                listener.onDisconnect(
                        new Result(196611, "Facebook SDK not found"));
            }
        } else {
            final Context context = ActivityManager.getInstance().getApplicationContext();

            // Both values are keyed by getName(), so they must match the keys that sign-in stored
            // them under.
            ChannelDataManager.setConnectedChannelID(context, getName(), null);
            ChannelDataManager.setChannelToken(context, getName(), null);

            Session session = Session.getActiveSession();

            if (session != null) {
                if (session.isOpened()) {
                    // Also drops the cached token, so a later autoSignIn, which opens only from
                    // cache, cannot silently reopen this account.
                    session.closeAndClearTokenInformation();

                    Log.d(TAG, "Facebook logout success");
                } else {
                    Log.d(TAG, "Facebook session is closed");
                }
            } else {
                Log.d(TAG, "Facebook session is null");
            }

            if (listener != null) {
                listener.onDisconnect(new Result(0, "Success"));
            }
        }
    }

    /**
     * Links the player to the Facebook channel on the game server. It sends the stored channel
     * token as a header plus the channel code, tag, both game codes, the device key and the
     * Android ID. The reply goes to SetChannelReplyListener.
     */
    public void setChannel(final String playerID, String gameCode, String tag,
                           final com.zalvovan.Session.ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        // This can be null, for example after signOut has cleared it. HashMap accepts a null
        // value, so the header is then put with null.
        String channelToken = ChannelDataManager.getChannelToken(context, getName());
        Map<String, String> headers = new HashMap();
        headers.put("channelAccessToken", channelToken);

        HttpAsyncTask.HttpAsyncTaskListener connectListener = new SetChannelReplyListener(this, listener);
        String url = SessionImpl.getInstance().getUrl("authUrl");
        // This comes from Configuration, while the gameCode parameter is passed separately later
        // in the argument list. The two are distinct arguments to ChannelNetwork.setChannel.
        String gameCode_ = Configuration.getGameCode();
        String appKey = SessionImpl.getInstance().getDeviceKey();
        String adid = Utils.getAndroidID(context);

        ChannelNetwork.setChannel(headers, url, getCode(), tag, gameCode_, playerID, appKey, gameCode, adid, connectListener);
    }

    /**
     * The lifecycle hooks from here to onRequestPermissionsResult do nothing; only
     * onActivityResult forwards anything to the SDK.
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

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Forwards the login and permission activity results to the active session. Without this, a
     * session opened by signIn or a publish permission request started here would not receive the
     * result of the login screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns before any SDK class is referenced when the SDK is absent.
        if (!Utils.containsClass(PACKAGE_NAME)) {
            return;
        }

        // Only the SDK's default authorize request code is forwarded, and any other request code
        // is ignored.
        if (requestCode == com.facebook.Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            Session session = Session.getActiveSession();
            if (session != null) {
                session.onActivityResult(ActivityManager.getInstance().getActivity(), requestCode, resultCode, data);
            }
        }
    }

    /**
     * The JVM initializes the holder class once, on the first getInstance call, so the instance is
     * created lazily and exactly once.
     */
    private static class FacebookImplHolder {
        static FacebookImpl instance = new FacebookImpl();
    }

    /**
     * Package-private, so code outside the package obtains the instance only through getInstance.
     */
    FacebookImpl() {
        android.util.Log.i(TAG, "[Plug-in Version] Facebook : 1.0.1.4000");
    }

    public static FacebookImpl getInstance() {
        return FacebookImplHolder.instance;
    }

    /**
     * Returns true at most once per version change and stores VERSION as it does so. For example,
     * a stored value of "1.0.1.3000" returns true and rewrites it to "1.0.1.4000", and the next
     * call returns false.
     */
    boolean isNewVersion(Context context) {
        boolean isNewVersion = false;
        String oldVersion = FacebookDataManager.getVersion(context);

        if (!oldVersion.equals(VERSION)) {
            FacebookDataManager.setVersion(context, VERSION);
            isNewVersion = true;
        }

        return isNewVersion;
    }

    /**
     * Does the same clearing and session close as signOut, but returns early when the SDK is
     * missing. A null listener is allowed on every path.
     */
    final void facebookChannelLogout(com.zalvovan.Session.DisconnectFromChannelListener listener) {
        if (!Utils.containsClass(PACKAGE_NAME)) {
            if (listener != null) {
                listener.onDisconnect(new Result(196611, "Facebook SDK not found"));
            }

            return;
        }

        final Context context = ActivityManager.getInstance().getApplicationContext();

        ChannelDataManager.setConnectedChannelID(context, getName(), null);

        ChannelDataManager.setChannelToken(context, getName(), null);

        Session session = Session.getActiveSession();
        if (session != null) {
            if (session.isOpened()) {
                session.closeAndClearTokenInformation();
                Log.d(TAG, "Facebook logout success");
            } else {
                Log.d(TAG, "Facebook session is closed");
            }
        } else {
            Log.d(TAG, "Facebook session is null");
        }

        if (listener != null) {
            listener.onDisconnect(new Result(0, "Success"));
        }
    }

    /**
     * Asks for the app-scoped ids of the user (/me/ids_for_business). When none belongs to this
     * application, the reply handler falls back to requestFacebookMe.
     */
    final void requestIDsForBusiness(final Session session, com.zalvovan.Session.ConnectToChannelListener listener){
        // Requires a non-null activity, because runOnUiThread is called on it without a check.
        final Activity activity = ActivityManager.getInstance().getActivity();
        final Request.Callback facebookListener = new SignInBusinessIdCallback(this, listener, session, activity);
        activity.runOnUiThread(new SignInBusinessIdFetch(this, session, facebookListener));
    }

    /**
     * Fetches id, name and email for the open session. SignInMeCallback receives the session,
     * activity and listener so it can continue sign-in.
     */
    final void requestFacebookMe(final Session session, final com.zalvovan.Session.ConnectToChannelListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        final Request.Callback facebookListener = new SignInMeCallback(this, session, activity, listener);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The Request is created and started asynchronously on the UI thread, and its
                // reply goes to SignInMeCallback.
                new Request(session, "/me?fields=id,name,email", null, HttpMethod.GET, facebookListener).executeAsync();
            }
        });
    }

    /**
     * Checks, in this order, for an activity, a game token, the SDK and an open session. Only the
     * first failure is reported on the caller's thread; the rest go through the UI thread, each
     * with a null profile.
     */
    public void requestMyProfile(final Facebook.RequestMyProfileListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session is not created. call API\nboolean session.createSession(Activity activity)");
            listener.onReceived(new Result(196609,
                            "Session is not created. call API\nboolean session.createSession(Activity activity)"),
                            null);

            return;
        }

        // The game token comes from the plug-in's SessionImpl, not from the Facebook session, and
        // it is checked before the SDK probe.
        if (TextUtils.isEmpty(session.getGameToken())) {
            Log.e(TAG, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    listener.onReceived(
                            new Result(
                                    Result.GAME_TOKEN_NULL,
                                    "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);"
                            ),
                            null
                    );
                }
            });

            return;
        }

        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Facebook SDK not found");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onReceived(
                            new Result(
                                    Result.CHANNEL_ID_NULL,
                                    "Facebook SDK not found"
                            ),
                            null);
                }
            });
            return;
        }

        final Session fSession = Session.getActiveSession();

        // A missing SDK and a closed session both report Result.CHANNEL_ID_NULL and differ only in
        // their message.
        if (fSession == null || !fSession.isOpened()) {
            Log.w(TAG, "Facebook session is null or not opened");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onReceived(
                            new Result(
                                    Result.CHANNEL_ID_NULL,
                                    "Facebook session is null or not opened"
                            ),
                            null);
                }
            });
            return;
        }
        // MyProfileCallback is given the game SessionImpl, not the Facebook session.
        final Request.Callback myProfileListener = new MyProfileCallback(this, activity, listener, session);

        activity.runOnUiThread(new Runnable() {

            public void run() {
                // Requests /me with no field list, unlike requestFacebookMe, which asks for id,
                // name and email.
                new Request(fSession, "/me",
                        null, HttpMethod.GET,myProfileListener).executeAsync();
            }
        });
    }

    /**
     * Delivers a friends result on the UI thread when an activity exists, or directly on the
     * current thread when it does not. A null listener is only logged.
     */
    final void responseRequestFriends(Facebook.RequestFriendsListener listener,
                                              Result result,
                                              List<Facebook.FacebookProfile> facebookFriends) {

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (listener == null) {
            Log.v(TAG, "listener is null");
        } else if (activity == null) {
            Log.w(TAG, "activity is null");
            listener.onReceived(result, facebookFriends);
        } else {
            // The final copies let the anonymous Runnable capture the listener, the result and the
            // list.
            final Facebook.RequestFriendsListener l = listener;
            final Result r = result;
            final List<Facebook.FacebookProfile> f = facebookFriends;
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    l.onReceived(r, f);
                }
            });
        }
    }

    /**
     * Sends the friends' IDs to the game server together with the player ID, channel code, game
     * code and game token. FriendProfilesReplyListener keeps fbIDMap for the reply. The three
     * requestProfiles overloads are chosen by their listener type.
     */
    void requestProfiles(List<String> friends,
                                 Map<String, String> fbIDMap,
                                 Facebook.RequestFriendsListener listener){

        SessionImpl session = SessionImpl.getInstance();
        String baseUrl = session.getUrl("authUrl");
        String fromPlayerID = session.getPlayerID();
        String channelCode = this.getCode();
        String gameCode = Configuration.getGameCode();
        String gameToken = session.getGameToken();
        HttpAsyncTask.HttpAsyncTaskListener serverListener = new FriendProfilesReplyListener(this, listener, fbIDMap);
        ChannelNetwork.profiles(baseUrl, fromPlayerID, channelCode, gameCode, friends, gameToken, serverListener);
    }

    /**
     * Checks for an activity, a game token, the SDK and an open session, in that order, then
     * fetches /me/friends. Every early error carries a null list.
     */
    public void requestFBFriends(Facebook.RequestFriendsListener listener) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session is not created. call API\nboolean session.createSession(Activity activity)");

            // responseRequestFriends sees the same null activity and so calls the listener
            // directly on this thread.
            responseRequestFriends(listener,
                    new Result(
                            196609,
                            "Session is not created. call API\nboolean session.createSession(Activity activity)"
                    ),
                    null);

            return;
        }

        final Facebook.RequestFriendsListener l = listener;
        if (TextUtils.isEmpty(sessionImpl.getGameToken())) {
            Log.e(TAG, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    l.onReceived(
                            new Result(
                                    Result.GAME_TOKEN_NULL,
                                    "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);"),
                            null);
                }
            });

            return;
        }

        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "Facebook SDK not found");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    l.onReceived(
                            new Result(
                                    Result.CHANNEL_ID_NULL,
                                    "Facebook SDK not found"
                            ),
                            null);
                }
            });
            return;
        }

        final Session fSession = Session.getActiveSession();
        // The callback is built before the session check and goes unused if that check fails.
        final Request.Callback appServerListener = new FriendsCallback(this, activity, l);

        if (fSession == null || !fSession.isOpened()) {
            Log.w(TAG, "Facebook session is null or not opened");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    l.onReceived(
                            new Result(
                                    Result.CHANNEL_ID_NULL,
                                    "Facebook session is null or not opened"
                            ),
                            null);
                }
            });
            return;
        }

        activity.runOnUiThread(new Runnable() {

            public void run() {
                // The reply is handled by FriendsCallback with the activity, so it can report on
                // the UI thread.
                new Request(fSession, "/me/friends",
                        null, HttpMethod.GET,appServerListener).executeAsync();
            }
        });
    }

    /**
     * Checks for an activity, the SDK, a non-empty message and an open session, in that order;
     * there is no game-token check here. Every failure passes an empty ArrayList, never null, and
     * the title is not validated.
     */
    public void inviteFriends(final String message, final String title,
                              final Facebook.InviteFriendsListener listener) {

        SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
            listener.onInvite(
                    new Result(
                            196609,
                            "Session is not created. call API\nboolean Session.createSession(Activity activity)"
                    ),
                    new ArrayList());
            return;
        }
        if (Utils.containsClass(PACKAGE_NAME)) {
            // A missing SDK is therefore reported before an empty message.
            if (!TextUtils.isEmpty(message)) {
                final Session fSession = Session.getActiveSession();
                if ((fSession == null) || (!fSession.isOpened())) {
                    Log.d(TAG, "Facebook session is null or not opened");
                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            listener.onInvite(
                                    new Result(
                                            Result.CHANNEL_ID_NULL,
                                            "Facebook session is null or not opened"
                                    ),
                                    new ArrayList());
                        }
                    });
                } else {
                    // A Requests dialog with the caller's title and message, offered to friends who
                    // do not use the app yet.
                    activity.runOnUiThread(new InviteDialogOpener(this, title, message, activity, fSession, listener));
                }
            } else {
                Log.e(TAG, "message is null or empty");
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        listener.onInvite(
                                new Result(
                                        Result.ERROR,
                                        "message is null or empty"
                                ),
                                new ArrayList());
                    }
                });
            }
        } else {
            Log.e(TAG, "Facebook SDK not found");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    listener.onInvite(
                            new Result(
                                    Result.CHANNEL_ID_NULL,
                                    "Facebook SDK not found"
                            ),
                            new ArrayList());
                }
            });
        }
    }

    /**
     * Inviter variant of requestProfiles: it sends the inviter IDs to the game server, and
     * InviterProfilesReplyListener keeps fbInviters for the reply.
     */
    void requestProfiles(List<String> inviters, Map<String, String> fbInviters,
                                 Facebook.RequestInvitersListener listener){
        SessionImpl session = SessionImpl.getInstance();
        String baseUrl = session.getUrl("authUrl");
        String fromPlayerID = session.getPlayerID();
        String channelCode = this.getCode();
        String gameCode = Configuration.getGameCode();

        String gameToken = session.getGameToken();
        HttpAsyncTask.HttpAsyncTaskListener serverListener = new InviterProfilesReplyListener(this, listener, fbInviters);
        ChannelNetwork.profiles(baseUrl, fromPlayerID, channelCode, gameCode, inviters, gameToken, serverListener);
    }

    /**
     * Checks for an activity, the SDK, a game token and an open session, in that order.
     * requestMyProfile and requestFBFriends check the token before the SDK, so which error is
     * reported first depends on the method.
     */
    public void requestInviters(final Facebook.RequestInvitersListener listener) {
        SessionImpl session = SessionImpl.getInstance();

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");

            listener.onReceived(
                    new Result(
                            196609,
                            "Session is not created. call API\nboolean Session.createSession(Activity activity)"
                    ),
                    null);

            return;
        }

        if (!Utils.containsClass("com.facebook.Settings")) {
            Log.e(TAG, "Facebook SDK not found");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    listener.onReceived(
                            new Result(
                                    Result.CHANNEL_ID_NULL,
                                    "Facebook SDK not found"
                            ),
                            null);
                }
            });
            return;
        }

        if (TextUtils.isEmpty(session.getGameToken())) {
            Log.e(TAG, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    listener.onReceived(
                            new Result(
                                    Result.GAME_TOKEN_NULL,
                                    "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);"
                            ), null);
                }
            });
            return;
        }
        final Session fSession = Session.getActiveSession();

        // Built before the session check, this callback is used only when the session is open.
        final Request.Callback appServerListener = new InvitersAppRequestsCallback(this, listener, activity);
        if ((fSession == null) || (!fSession.isOpened())) {
            Log.e(TAG, "Facebook session is null or not opened");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    listener.onReceived(
                            new Result(
                                    Result.CHANNEL_ID_NULL,
                                    "Facebook session is null or not opened"
                            ),
                            null);
                }
            });
        } else {
            // The request is posted to the UI thread, and the reply is handled by
            // InvitersAppRequestsCallback on the activity.
            activity.runOnUiThread(new InvitersAppRequestsFetch(this, fSession, appServerListener));
        }
    }

    /**
     * Performs none of its own checks: it uses the current activity and the active session as they
     * are. Callers must therefore ensure an activity exists and the session is open. The callback
     * receives the request IDs and the session.
     */
    final void requestAppRequests(final List<String> requestIDs, final Facebook.DeleteInvitersListener listener){
        SessionImpl.getInstance();

        final Activity activity = ActivityManager.getInstance().getActivity();
        final Session fSession = Session.getActiveSession();
        final Request.Callback l = new DeleteInvitersAppRequestsCallback(this, listener, activity, requestIDs, fSession);

        activity.runOnUiThread(new DeleteInvitersAppRequestsFetch(this, fSession, l));
    }

    /**
     * Delete-path variant: it resolves the player IDs on the game server, and
     * DeleteInvitersReplyListener gets the activity so it can report on the UI thread.
     */
    private void requestProfiles(List<String> inviters, Facebook.DeleteInvitersListener listener){

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();

        String baseUrl = session.getUrl("authUrl");
        String fromPlayerID = session.getPlayerID();
        String channelCode = this.getCode();
        String gameCode = Configuration.getGameCode();

        String gameToken = session.getGameToken();

        final HttpAsyncTask.HttpAsyncTaskListener deleteInvitersListener = new DeleteInvitersReplyListener(this, listener, activity);

        ChannelNetwork.profiles(baseUrl, fromPlayerID, channelCode, gameCode, inviters, gameToken, deleteInvitersListener);
    }

    /**
     * Checks for an activity, the SDK, a game token, a non-empty list and an open session, then
     * resolves the IDs through the private requestProfiles. The first three checks call the
     * listener unconditionally, so the listener must not be null.
     */
    public void deleteInviters(final List<String> playerIDList,
                               final Facebook.DeleteInvitersListener listener) {
        SessionImpl session = SessionImpl.getInstance();

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
            listener.onDelete(new Result(196609,
                    "Session is not created. call API\nboolean Session.createSession(Activity activity)"));

            return;
        }

        if (!Utils.containsClass("com.facebook.Settings")) {
            Log.e(TAG, "Facebook SDK not found");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    listener.onDelete(new Result(Result.CHANNEL_ID_NULL,
                            "Facebook SDK not found"));
                }
            });
            return;
        }

        if (TextUtils.isEmpty(session.getGameToken())) {
            Log.e(TAG, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    listener.onDelete(new Result(Result.GAME_TOKEN_NULL,
                            "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);"));
                }
            });
            return;
        }

        // Both a null list and an empty list fail with Result.ERROR before the session is checked.
        if ((playerIDList == null) || (playerIDList.size() == 0)) {
            Log.e(TAG, "inviterPlayerIDList is null or size 0");
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        listener.onDelete(new Result(Result.ERROR,
                                "inviterPlayerIDList is null or size 0"));
                    }
                });
            }
            return;
        }

        Session fSession = Session.getActiveSession();

        if ((fSession == null) || (!fSession.isOpened())) {
            Log.w(TAG, "Facebook session is null or not opened");
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        listener.onDelete(
                                new Result(Result.CHANNEL_ID_NULL,
                                        "Facebook session is null or not opened"));
                    }
                });
            }
            return;
        }

        // The session is checked but not passed on; requestProfiles reads the game session state
        // from SessionImpl again.
        requestProfiles(playerIDList, listener);
    }

    /**
     * Posts to /me/feed through a Graph request. The message is always put, even when empty or
     * null, while the other fields are added only if they are non-empty. For example, name "A"
     * with an empty picture yields a bundle holding only message and name. There is no activity
     * check, so callers must supply an activity.
     */
    final void meFeed(Session session, String message, String name, String picture, String link, String caption, String description, final Facebook.PostStatusUpdateListener listener ) {
        SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();

        final Request.Callback feedListener = new FeedPostCallback(this, activity, listener);

        Bundle params = new Bundle();

        params.putString("message", message);

        if(!TextUtils.isEmpty(name)) {
            params.putString("name", name);
        }

        if(!TextUtils.isEmpty(picture)) {
            params.putString("picture", picture);
        }

        if(!TextUtils.isEmpty(link)) {
            params.putString("link", link);
        }

        if(!TextUtils.isEmpty(caption)) {
            params.putString("caption", caption);
        }

        if(!TextUtils.isEmpty(description)) {
            params.putString("description", description);
        }

        final Bundle bundle = params;
        final Session fSession = session;

        // Both the Bundle and the session are captured as finals and sent from the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new Request(fSession, "/me/feed", bundle, HttpMethod.POST, feedListener).executeAsync();
            }
        });
    }

    /**
     * Shows the SDK feed dialog instead of posting directly, so no publish permission is requested
     * on this path. The listener gets CANCEL when the user cancels, ERROR with the exception text
     * on any other error, and SUCCESS otherwise.
     */
    public void postStatusUpdate(String name,
                                 String picture, String link, String caption, String description,
                                 final Map<String, String> metaData,
                                 final Facebook.PostStatusUpdateListener listener
    ) {
        SessionImpl.getInstance();

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
            listener.onPost(
                    new Result(
                            196609,
                            "Session is not created. call API\nboolean Session.createSession(Activity activity)"
                    ));
            return;
        }

        if(!Utils.containsClass("com.facebook.Settings")) {
            Log.e(TAG, "Facebook SDK not found");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onPost(new Result(
                            Result.CHANNEL_ID_NULL,
                            "Facebook SDK not found"
                    ));
                }
            });
            return;
        }

        Session fSession = Session.getActiveSession();

        if ((fSession == null) || (!fSession.isOpened())) {
            Log.e(TAG, "Facebook session is null or not opened");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onPost(new Result(
                            Result.CHANNEL_ID_NULL,
                            "Facebook session is null or not opened"
                    ));
                }
            });
        } else {
            Bundle params = new Bundle();

            if (!TextUtils.isEmpty(name)) {
                params.putString("name", name);
            }

            if (!TextUtils.isEmpty(picture)) {
                params.putString("picture", picture);
            }

            if (!TextUtils.isEmpty(link)) {
                params.putString("link", link);
            }

            if (!TextUtils.isEmpty(caption)) {
                params.putString("caption", caption);
            }

            if (!TextUtils.isEmpty(description)) {
                params.putString("description", description);
            }

            // metaData is copied after the standard fields, so a matching key replaces one of
            // them. For example, metaData {"link":"b"} with link "a" sends link "b".
            if (metaData != null) {
                Set<String> keys = metaData.keySet();
                Iterator iterator = keys.iterator();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    params.putString(key, metaData.get(key));
                }
            }

            // The builder is created on the calling thread, and only build().show() is posted to
            // the UI thread.
            WebDialog.FeedDialogBuilder feedDialog = new WebDialog.FeedDialogBuilder(activity,
                    fSession, params);
            // The completion listener is attached before the dialog is built so that it is part of
            // the built dialog.
            feedDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                public void onComplete(Bundle values, FacebookException error) {
                    if (error != null) {
                        if ((error instanceof FacebookOperationCanceledException)) {
                            listener.onPost(new Result(
                                    Result.CANCEL,
                                    "CANCEL"
                            ));
                        } else {
                            com.zalvovan.Log.e(FacebookImpl.TAG, error.toString());
                            listener.onPost(new Result(
                                    Result.ERROR,
                                    error.toString()
                            ));
                        }
                    } else {
                        listener.onPost(new Result(
                                Result.SUCCESS,
                                "Success"
                        ));
                    }
                }
            });
            final WebDialog.FeedDialogBuilder bd = feedDialog;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    bd.build().show();
                }
            });
        }
    }

    public void postStatusUpdate(String message, String name, String picture, String link, String caption,
                                 String description,
                                 final Facebook.PostStatusUpdateListener listener) {
        SessionImpl.getInstance();

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
            listener.onPost(
                    new Result(
                            196609,
                            "Session is not created. call API\nboolean Session.createSession(Activity activity)"
                    ));
            return;
        }

        if (!Utils.containsClass("com.facebook.Settings")) {
            Log.e(TAG, "Facebook SDK not found");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onPost(new Result(
                            Result.CHANNEL_ID_NULL,
                            "Facebook SDK not found"
                    ));
                }
            });
            return;
        }

        Session session = Session.getActiveSession();

        if ((session == null) || (!session.isOpened())) {
            Log.e(TAG, "Facebook session is null or not opened");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onPost(new Result(
                            Result.CHANNEL_ID_NULL,
                            "Facebook session is null or not opened"
                    ));
                }
            });
            return;
        }

        // The check is an exact, case-sensitive string match on the permission name.
        List<String> permission = session.getPermissions();

        // The post is deferred until publish_actions is granted. The callback is attached to the
        // session before the permission request, so it sees the state change that the request
        // produces. On that call it detaches itself and posts through meFeed if the permission is
        // now listed; otherwise it reports CANCEL on the UI thread.
        if (!permission.contains("publish_actions")) {
            // ask for publish_actions first and post once the session reports the new permissions
            Log.d(TAG, "permisssion check fail. request permmision : publish_actions");
            List<String> permissions = new ArrayList();
            permissions.add("publish_actions");
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                    activity, permissions);
            Session.StatusCallback postCallback = new FeedPermissionCallback(this, activity, listener, message,
                    name, picture, link, caption, description);
            session.addCallback(postCallback);
            session.requestNewPublishPermissions(newPermissionsRequest);
        } else {

            // Posts immediately when the permission is already granted.
            meFeed(session, message, name, picture, link, caption, description,
                    listener);
        }
    }

    /**
     * Posts a photo with a caption to /me/photos. The message and the image are validated here
     * rather than in postPhoto, so on the deferred-permission path bad input is reported only
     * after the user has answered the permission request.
     */
    final void mePhoto(Session session, final String message, final Bitmap image, final Facebook.PostPhotoListener listener ) {

        SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (TextUtils.isEmpty(message)) {
            Log.e(TAG, "message is null.");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onPost(new Result(
                            Result.ERROR,
                            "message is null."
                    ));
                }
            });
            return;
        }

        if(image == null){
            Log.e(TAG, "image is null.");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onPost(new Result(
                            Result.ERROR,
                            "image is null."
                    ));
                }
            });
            return;
        }

        final Request.Callback feedListener = new PhotoPostCallback(this, activity, listener);
        Bundle params = new Bundle();
        params.putString("message", message);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. The whole image is encoded
        // into memory before the request is built.
        image.compress(Bitmap.CompressFormat.PNG, 100, bos);

        byte[] data = bos.toByteArray();
        // The encoded bytes go into the Bundle under "picture", next to the caption under
        // "message".
        params.putByteArray("picture", data);

        final Bundle bundle = params;
        final Session fSession = session;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                new Request(fSession, "/me/photos", bundle, HttpMethod.POST, feedListener).executeAsync();
            }
        });
    }

    /**
     * Checks for an activity, the SDK and an open session, then either posts at once through
     * mePhoto or first asks for publish_actions.
     */
    public void postPhoto(String message,  Bitmap image,
                          final Facebook.PostPhotoListener listener ) {

        SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");
            listener.onPost(
                    new Result(
                            196609,
                            "Session is not created. call API\nboolean Session.createSession(Activity activity)"
                    ));
            return;
        }

        if (!Utils.containsClass("com.facebook.Settings")) {
            Log.e(TAG, "Facebook SDK not found");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onPost(new Result(
                            Result.CHANNEL_ID_NULL,
                            "Facebook SDK not found"
                    ));
                }
            });
            return;
        }

        Session session = Session.getActiveSession();

        if ((session == null) || (!session.isOpened())) {
            Log.e(TAG, "Facebook session is null or not opened");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onPost(new Result(
                            Result.CHANNEL_ID_NULL,
                            "Facebook session is null or not opened"
                    ));
                }
            });
            return;
        }

        List<String> permission = session.getPermissions();

        // Same permission check as the status-update path, with the result handled by
        // PhotoPermissionCallback.
        if (!permission.contains("publish_actions")) {
            // ask for publish_actions first and post once the session reports the new permissions
            Log.d(TAG, "permisssion check fail. request permmision : publish_actions");
            List<String> permissions = new ArrayList();
            permissions.add("publish_actions");
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                    activity, permissions);
            // The callback captures the Bitmap, so the image stays referenced until it runs.
            Session.StatusCallback postCallback = new PhotoPermissionCallback(this, activity, listener, message, image);
            session.addCallback(postCallback);
            session.requestNewPublishPermissions(newPermissionsRequest);
        } else {
            mePhoto(session, message, image,
                    listener);
        }
    }



    /**
     * Fetches deferred app-link data in the background. A log is sent only when both the data and
     * its target URI are non-null; in every other case nothing happens apart from the null-context
     * log.
     */
    public void fetchDeferredAppLinkData() {
        final Context context = ActivityManager.getInstance().getApplicationContext();

        if (context == null) {
            Log.e(TAG, "context is null");
        } else {
            AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    if (appLinkData != null) {
                        Uri uri = appLinkData.getTargetUri();
                        if (uri != null) {
                            // The "os" query parameter is only logged. The values that sendLog
                            // sends come from the static fields, not from this URI.
                            String referer = uri.getQueryParameter("os");
                            Log.v(FacebookImpl.TAG, new StringBuilder().append("referer:").append(referer).toString());
                            // The application context captured above is used, so the callback does
                            // not depend on a live activity.
                            sendLog(context);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the deep-link event from the static campaign fields, the app version and the package
     * name, plus the fixed match_type and src_sdk values. google_ad_tracking is 1 when
     * limit-ad-tracking is enabled and 0 otherwise. The raw Map holds both String and Integer
     * values.
     */
    static void sendLog(Context context) {
        Map args = new HashMap();
        args.put("Campaign_Name", campaignName);
        args.put("ADSet_Name", adSetName);
        args.put("AD_Name", adName);
        args.put("match_type", "DeepLink");
        args.put("app_version", Utils.getAppVersion(context));
        args.put("app_name", context.getPackageName());
        args.put("DeepLink", deepLink);
        args.put("src_sdk", "Facebook");

        if (UtilsDataManager.getIsLimitAdTrackingEnabled(context)) {
            args.put("google_ad_tracking", Integer.valueOf(1));
        } else {
            args.put("google_ad_tracking", Integer.valueOf(0));
        }

        ZalvovanLog.sendFacebookDeepLinkLog(args);
    }
}
