/*
 * Keeps a registry of channel plugins (IChannel) keyed by name and runs the flows that link a
 * channel account to the game player: connect, choose an option, auto sign-in and disconnect. Most
 * public entry points check their arguments, then call the plugin or the auth server
 * asynchronously. Results go through the response helpers, which log successful connects and run
 * callbacks on the activity's UI thread when an activity exists. requestPlayerInfoByChannelID
 * compares the server's mappings between players and channel IDs. It then binds directly, returns
 * ChannelConnectOption choices, or applies one itself; selectChannelConnectOption applies a chosen
 * option through createChannelConnection or loadChannelConnection. A volatile flag blocks
 * overlapping connectToChannel calls until responseOnConnect clears it.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance; its shared state is the channel map, the
 * optional auto sign-in listener and the connect-in-progress flag.
 */
public class ChannelManager {

    static final String TAG = ChannelManager.class.getName();

    /**
     * 싱글톤 클래스 생성을 위한 static class + JVM 부트 스트래핑 문제해결
     */
    private static class ChannelManagerHolder {
        /**
         * The JVM creates this when the holder class is first loaded, which happens on the first
         * getInstance call, so construction is lazy and happens once without explicit locking.
         */
        static final ChannelManager instance = new ChannelManager();
    }

    /**
     * Plain HashMap with no locking, filled by addChannel. Every loop here walks its keys, so the
     * order in which channels are initialized, printed or signed out is unspecified. Adding a
     * channel while such a loop runs would throw ConcurrentModificationException.
     */
    Map<String, IChannel> channelMap = new HashMap<String, IChannel>();


    /**
     * Receives auto sign-in results through responseChannelSignIn; volatile so a listener set or
     * cleared on one thread is seen by callbacks arriving on another.
     */
    volatile Session.ChannelSignInListener channelSignInListener;

    /**
     * Set by connectToChannel once the name and channel checks pass, and cleared at the start of
     * responseOnConnect. While it is set, a second connectToChannel is answered with 196614
     * instead of starting another sign-in.
     */
    private volatile boolean isCalledConnectToChannel = false;

    /**
     * Package-private, so code outside this package goes through getInstance.
     */
    ChannelManager() {}

    /**
     * Returns the map's live key view rather than a copy, so it reflects channels added later.
     */
    public Set<String> getChannelKeys() {
        return this.channelMap.keySet();
    }

    public IChannel getChannel(String name) {
        return this.channelMap.get(name);
    }

    /**
     * True only if every registered channel passes its own check; it stops at the first failure,
     * and an empty map yields true.
     */
    public boolean checkConfiguration() {
        Set<String> keys = this.channelMap.keySet();
        for (String key : keys) {
            if (!this.channelMap.get(key).checkConfiguration()) {
                return false;
            }
        }
        return true;
    }

    public void print() {
        Set<String> keys = this.channelMap.keySet();
        for (String key : keys) {
            this.channelMap.get(key).print();
        }
    }

    /**
     * Initializes every registered channel in map order.
     */
    void initialize() {
        Set<String> keys = this.channelMap.keySet();
        for (String key : keys) {
            this.channelMap.get(key).initialize();
        }
    }

    /**
     * A null listener clears any stored one. A non-null listener replaces the previous one
     * outright, so at most one listener receives auto sign-in results.
     */
    public void setChannelSignInListener(Session.ChannelSignInListener listener) {
        Log.v(TAG, "setChannelSignInListener. channelSignInListener : " + listener);
        if(null == listener) {
            Log.v(TAG, "channelSignInListener is null. try to delete previous channelSingInListenr");
            if(null == this.channelSignInListener) {
                Log.v(TAG, "saved channelSignInListener is null");
            }
            else {
                this.channelSignInListener = null;
                Log.v(TAG, "saved channelSignInListener is removed");
            }
        }
        else {
            Log.v(TAG, "previous channelSignInListener : " + listener);
            this.channelSignInListener = listener;
            Log.v(TAG, "after channelSignInListener : " + listener);

            Log.v(TAG, "setChannelSignInListener was set");
        }
    }

    /**
     * A missing game token counts as not signed in and yields null without reading storage.
     * Otherwise it returns whatever ChannelDataManager holds for that channel code.
     */
    public String getChannelID(String channelCode) {
        if(null == SessionImpl.getInstance().getGameToken()) {
            Log.v(TAG, "getChannelID. Not SignIn . return null : " + channelCode);
            return null;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        String channelID = ChannelDataManager.getConnectedChannelID(context, channelCode);
        return channelID;
    }

    /**
     * Checks run in order: listener, name, registered channel, in-progress flag, game token. With
     * no listener nothing is reported at all; each later failure goes through responseOnConnect
     * with an empty option list.
     */
    public void connectToChannel(final String channelName, final Session.ConnectToChannelListener listener) {
        Log.v(TAG, "API called : connectToChannel");

        if (null == listener) {
            Log.e(TAG, "ChannelLoginListener is null");
            return;
        }

        if (null == channelName) {
            Log.e(TAG, "ChannelName is null");
            this.responseOnConnect(channelName, null, listener, new Result(196610, "ChannelName is null"), new ArrayList<Session.ChannelConnectOption>());
            return;
        }

        final IChannel channel = this.channelMap.get(channelName);
        if (null == channel) {
            String text = "Channel is null: " + channelName;
            Log.e(TAG, text);
            this.responseOnConnect(channelName, null, listener, new Result(196611, "Not supported API"), new ArrayList<Session.ChannelConnectOption>());
            return;
        }

        // Checked after the name and channel lookups, so bad arguments are still reported while
        // another connect is pending.
        if(true == this.isCalledConnectToChannel) {
            Result result = new Result(196614, "Already API called : connectToChannel");
            this.responseOnConnect(channel.getCode(), null, listener, result, new ArrayList<Session.ChannelConnectOption>());
            return;
        }

        // Set before the token check, so the not-authenticated reply below also passes through
        // responseOnConnect, which clears the flag again.
        this.isCalledConnectToChannel = true;

        if(null == SessionImpl.getInstance().getGameToken()) {
            Log.e(TAG, "Not authenticated");
            Result result = new Result(196609, "Not authenticated");
            this.responseOnConnect(channel.getCode(), null, listener, result, new ArrayList<Session.ChannelConnectOption>());
        }
        else {
            // On success, the plugin's result goes straight to the caller's listener on whatever
            // thread the plugin calls back on, skipping the UI-thread dispatch and connect log in
            // responseOnConnect. On failure, it is routed through responseOnConnect together with
            // the plugin's options.
            channel.signIn(new Session.ConnectToChannelListener() {
                @Override
                public void onConnect(Result result, List<Session.ChannelConnectOption> connectOption) {
                    if (true == result.isSuccess()) {
                        listener.onConnect(result, connectOption);
                        return;
                    }

                    responseOnConnect(channel.getCode(), null, listener, result, connectOption);
                }
            });
        }
    }

    /**
     * Failures before the plugin is reached are sent through responseOnDisconenct. Once signOut is
     * called, the plugin's result goes directly to the listener on the plugin's callback thread.
     */
    public void disconnectFromChannel(final String channelName, final Session.DisconnectFromChannelListener listener) {
        Log.v(TAG, "API called : disconnectFromChannel");

        if(null == listener) {
            Log.e(TAG, "ChannelLogoutListener is null");
            return;
        }

        if(null == channelName) {
            Log.e(TAG, "Channel is null");
            if(null != listener)
                this.responseOnDisconenct(listener, new Result(196610, "Channel is null"));
            return;
        }

        final IChannel channel = this.channelMap.get(channelName);
        if(null == channel) {
            String text = "Channel is null: " + channelName;
            Log.e(TAG, text);
            this.responseOnDisconenct(listener, new Result(196611, "Not supported API"));
            return;
        }

        // Read before signOut, so the disconnect log carries the ID that was stored when the
        // disconnect began.
        final String connectedChannelID = ChannelDataManager.getConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), channelName);
        
        channel.signOut(new Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(Result result) {
                // Only result code 0 is logged as a disconnect; any other code is just forwarded
                // to the listener.
                if(0 == result.getCode()) {
                    ZalvovanLog.disconnecToChannel(channel.getCode(), connectedChannelID);
                }

                if(null != listener) {
                    listener.onDisconnect(result);
                }
            }
        });
    }

    /**
     * A null name or a null option is reported before the listener is checked. In that case
     * responseOnSelect only logs when the listener is null. A null listener with valid arguments
     * returns with no reply.
     */
    public void selectChannelConnectOption(String channelName, Session.ChannelConnectOption channelConnectOption, Session.SelectChannelConnectOptionListener listener) {
        if (null == channelName) {
            Log.e(TAG, "Channel is null");
            if (null != listener) {
                responseOnSelect(channelName, listener, new Result(196610, "Channel is null"));
            }
            return;
        }

        if (null == channelConnectOption) {
            responseOnSelect(channelName, listener, new Result(196610, "channelConnectOption is null"));
            return;
        }

        if (null == listener) {
            Log.e(TAG, "ChannelLoginListener is null");
            return;
        }

        // doSelectChannelConnectOption looks the channel up again and reports 196611 itself if it
        // is absent.
        if (true == this.channelMap.containsKey(channelName)) {
            doSelectChannelConnectOption(channelName, channelConnectOption, listener);
        } else {
            responseOnSelect(channelName, listener, new Result(196611, "Not supported API"));
        }
    }

    /**
     * Runs only once the session holds a player JSON, and skips channels with no stored connected
     * ID. For the rest, the stored ID is compared with the player's field named by the channel's
     * idKey. Example: stored "abc" and player field "abc" starts autoSignIn, whose result reaches
     * the registered ChannelSignInListener. Stored "abc" with the player field "xyz" or missing
     * signs that channel out and ignores the result.
     */
    void channelAutoSignIn() {
        JSONObject player = SessionImpl.getInstance().getPlayer();
        if(null == player) {
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        Set<String> channels = this.getChannelKeys();
        for(String key : channels) {
            IChannel channel = this.channelMap.get(key);
            String idKey = channel.getIdKey();
            // optString with an empty default makes a missing key read as empty, which never
            // matches below.
            String channelIDAtPlayerID = player.optString(idKey, new String());
            final String channelIDAtChannelStorage = ChannelDataManager.getConnectedChannelID(context, key);
            if(!TextUtils.isEmpty(channelIDAtChannelStorage)) {
                if(!TextUtils.isEmpty(channelIDAtPlayerID)
                        && channelIDAtChannelStorage.equals(channelIDAtPlayerID)) {
                    Log.v(TAG, "try to channelSignIn " + key);
                    channel.autoSignIn(new Session.ChannelSignInListener() {
                        @Override
                        public void onChannelSignIn(Result result, String channelCode) {
                            responseChannelSignIn(result, channelCode);
                        }
                    });
                }
                else {
                    Log.v(TAG, "not matched channel: " + key);

                    channel.signOut(new Session.DisconnectFromChannelListener() {
                        @Override
                        public void onDisconnect(Result result) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Signs out every registered channel and ignores each result; the calls are not awaited, so
     * they may still be running when this returns.
     */
    void resetChannel() {
        Set<String> channels = this.getChannelKeys();
        for(String key : channels) {
            IChannel channel = this.channelMap.get(key);
            Log.v(TAG, "try to channelSignIn " + key);

            channel.signOut(new Session.DisconnectFromChannelListener() {
                @Override
                public void onDisconnect(Result result) {

                }
            });
        }
    }

    /**
     * Looks the channel up itself and reports 196611 if it is absent, then dispatches on the
     * option's type.
     */
    private void doSelectChannelConnectOption(String channelName, Session.ChannelConnectOption channelConnectOption, Session.SelectChannelConnectOptionListener listener) {
        IChannel channel = this.getChannel(channelName);
        if(null == channel) {
            String text = channelName + " SDK not found";
            Log.e(TAG, text);
            responseOnSelect(channelName, listener, new Result(196611, text));
            return;
        }

        // Cancel signs the channel out with no listener and reports success at once, so the caller
        // may hear success before the sign-out has finished.
        if(Session.ChannelConnectOptionType.Cancel == channelConnectOption.getType()) {
            channel.signOut(null);
            responseOnSelect(channelName, listener, new Result(0, "Success"));
        }
        else if(Session.ChannelConnectOptionType.CreateChannelConnection == channelConnectOption.getType()) {
            Log.d(TAG, "Select set channel at new playerID");
            createChannelConnection(channelName, channelConnectOption, listener);
        }
        else if(Session.ChannelConnectOptionType.LoadChannelConnection == channelConnectOption.getType()) {
            Log.d(TAG, "Select existing player ID");
            loadChannelConnection(channelName, channelConnectOption, listener);
        }
        else {
            Log.e(TAG, "Not Supported Option");

            // Any other type is reported as 196611, with the type's string form as the message.
            responseOnSelect(channelName, listener, new Result(196611, channelConnectOption.getType() + ""));
        }
    }

    /**
     * Registers a brand-new player with the auth server, binds the channel to it, and only then
     * switches the session to that player. Each new ID is a random UUID with its hyphens stripped
     * and upper-cased, giving 32 hex characters. If the server call, the JSON parse or the channel
     * binding fails, the session keeps its previous player and the failure goes to
     * responseOnSelect.
     */
    final void createChannelConnection(final String channelName, final Session.ChannelConnectOption channelConnectOption, final Session.SelectChannelConnectOptionListener listener) {
        final String newPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
        final String newDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

        StringBuffer tmp;
        tmp = new StringBuffer();
        tmp.append("newPlayerID : ");
        tmp.append(newPlayerID);
        tmp.append("\n");
        tmp.append("newDeviceKey : ");
        tmp.append(newDeviceKey);


        Log.d(TAG, tmp.toString());

        Context context = ActivityManager.getInstance().getApplicationContext();
        String url = SessionImpl.getInstance().getUrl("authUrl");


        // The sign-in request carries the new device key and player ID, along with the Android ID
        // and the stored country code.
        SessionNetwork.SignInInfos item = new SessionNetwork.SignInInfos();
        item.gameCode = Configuration.getGameCode();
        item.deviceKey = newDeviceKey;
        item.playerId = newPlayerID;
        item.nmDeviceKey = Utils.getAndroidID(context);
        item.countryCode = SessionDataManager.getCountryCode(context);

        SessionNetwork.signIn(url, item, new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // A transport-level failure is forwarded unchanged.
                if (!result.isSuccess()) {
                    responseOnSelect(channelName, listener, result);
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response);

                    // A missing resultCode defaults to -1 and so counts as a server failure. A
                    // missing resultMessage, or a missing field in resultData, throws
                    // JSONException and is reported below as 196613.
                    int resultCode = obj.optInt("resultCode", -1);
                    String resultMessage = obj.getString("resultMessage");
                    if (200 != resultCode) {
                        Result result1 = new Result(65538,
                                "Zalvovan auth server is fail"
                                        + " errorCode : " + resultCode + " ,errorMessage : " + resultMessage);

                        responseOnSelect(channelName, listener, result1);
                    } else {
                        JSONObject resultData = obj.getJSONObject("resultData");
                        final String gameToken = resultData.getString("gameToken");
                        Log.d(TAG, "gameToken received");

                        final JSONObject cipherKeyList = resultData.getJSONObject("cipherKeyList");
                        Log.d(TAG, "cipherKeyList received");

                        final JSONObject hmacInfoList = resultData.getJSONObject("hmacInfoList");
                        Log.d(TAG, "hmacInfoList received");

                        // player is read from the top-level object, not from resultData.
                        final JSONObject player = obj.getJSONObject("player");
                        Log.d(TAG, "player : " + player);

                        // The new player ID is passed as both the current and the target player,
                        // which binds the channel to the freshly created account.
                        setChannelId(channelName, newPlayerID, gameToken, new Session.ConnectToChannelListener() {
                            @Override
                            public void onConnect(Result result, List<Session.ChannelConnectOption> connectOption) {
                                if (result.isSuccess()) {
                                    Context context = ActivityManager.getInstance().getApplicationContext();

                                    // Player ID and device key are written to persistent storage
                                    // and to the in-memory session, so both hold the same values.
                                    SessionDataManager.setPlayerID(context, newPlayerID);
                                    SessionImpl.getInstance().setPlayerID(newPlayerID);

                                    SessionDataManager.setDeviceKey(context, newDeviceKey);
                                    SessionImpl.getInstance().setDeviceKey(newDeviceKey);

                                    // set gameRegion to SessionImpl
                                    if(null != player) {
                                        // optString returns an empty string when the key is
                                        // absent, so region and joinedCountryCode may be stored as
                                        // empty.
                                        String region = player.optString("gameRegion");
                                        Log.d(TAG, "set region : " + region);

                                        SessionDataManager.setRegion(context, region);
                                        SessionImpl.getInstance().setRegion(region);

                                        String joinedCountryCode = player.optString("joinedCountryCode");
                                        Log.d(TAG, "set joinedCountryCode : " + joinedCountryCode);

                                        SessionDataManager.setJoinedCountryCode(context, joinedCountryCode);
                                        SessionImpl.getInstance().setJoinedCountryCode(joinedCountryCode);
                                    }
                                    SessionImpl.getInstance().resetWorld();
                                    SessionImpl.getInstance().setGameToken(gameToken);
                                    SessionImpl.getInstance().setCipherKeyList(cipherKeyList);
                                    SessionImpl.getInstance().setHmacInfoList(hmacInfoList);
                                    SessionImpl.getInstance().setPlayer(player);

                                    // Every other channel is signed out, leaving only the channel
                                    // just bound connected.
                                    channelLogoutWithoutCurrentChannel(channelName);

                                    // Submitted to the shared thread pool, so the sign-in log does
                                    // not run on this callback's thread.
                                    ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context context = ActivityManager.getInstance().getApplicationContext();
                                            ZalvovanLog.signIn(context);
                                        }
                                    });

                                    // Session listeners get update type 3 before the select
                                    // listener hears the result.
                                    SessionImpl.getInstance().onUpdated(3);
                                }
                                // Reached on both outcomes; a failed binding skips all the session
                                // changes above and passes the channel's result through.
                                responseOnSelect(channelName, listener, result);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    Result result1 = new Result(196613, e.getMessage());
                    responseOnSelect(channelName, listener, result1);
                }
            }
        });
    }

    /**
     * Moves the session onto the player already linked to the channel. setChannel gets the current
     * player ID and the option's player ID. On success, the stored and in-memory player ID switch
     * to the option's and the region is applied if present. Other channels are then signed out and
     * a full session sign-in runs, whose result is what the listener receives.
     */
    final void loadChannelConnection(final String channelName, final Session.ChannelConnectOption channelConnectOption, final Session.SelectChannelConnectOptionListener listener) {
        final String channelConnectOptionPlayerID = channelConnectOption.getPlayerID();
        final String newPlayerID = SessionImpl.getInstance().getPlayerID();
        final String gameToken = SessionImpl.getInstance().getGameToken();

        Context context = ActivityManager.getInstance().getApplicationContext();
        // Written for the option's player before setChannel is called, so it is recorded even if
        // the switch fails.
        SessionDataManager.setAgreeTermsOfService(context, channelConnectOptionPlayerID);

        IChannel channel = this.channelMap.get(channelName);
        channel.setChannel(newPlayerID, channelConnectOptionPlayerID, gameToken, new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<Session.ChannelConnectOption> connectOption) {
                if(true == result.isSuccess()) {
                    Log.d(TAG, "channelConnectOptionPlayerID : " + channelConnectOptionPlayerID);

                    Context context = ActivityManager.getInstance().getApplicationContext();
                    SessionDataManager.setPlayerID(context, channelConnectOptionPlayerID);
                    SessionImpl.getInstance().setPlayerID(channelConnectOptionPlayerID);

                    // set gameRegion to SessionImpl
                    String region = channelConnectOption.getRegion();
                    // An empty region leaves the previously stored region in place.
                    if(TextUtils.isEmpty(region)) {
                        Log.e(TAG, "region is null or empty");
                    }
                    else {
                        Log.v(TAG, "region was set " + region);
                        SessionDataManager.setRegion(context, region);
                        SessionImpl.getInstance().setRegion(region);
                    }

                    SessionImpl.getInstance().resetWorld();
                    channelLogoutWithoutCurrentChannel(channelName);

                    // onUpdated(4) fires whether or not this sign-in succeeds, and the listener
                    // then gets the sign-in result rather than the setChannel result.
                    SessionImpl.getInstance().signIn(new Session.SignInListener() {
                        @Override
                        public void onSignIn(Result result) {
                            SessionImpl.getInstance().onUpdated(4);
                            responseOnSelect(channelName, listener, result);
                        }
                    });
                }
                else {
                    responseOnSelect(channelName, listener, result);
                }
            }
        });
    }

    /**
     * Binds the channel with newPlayerID as both the current and target player, and reports
     * through responseOnConnect, which also clears the connect flag. On success, the channel code
     * and the stored connected ID are attached for the connect log; on failure both stay null.
     */
    final void setChannelId(final String channelName, String newPlayerID, final String gameToken, final Session.ConnectToChannelListener listener) {
        final IChannel channel = this.channelMap.get(channelName);
        channel.setChannel(newPlayerID, newPlayerID, gameToken, new Session.ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<Session.ChannelConnectOption> connectOption) {
                String channelID = null;
                String channelCode = null;
                if(result.isSuccess()) {
                    Context context = ActivityManager.getInstance().getApplicationContext();

                    channelCode = channel.getCode();
                    channelID = ChannelDataManager.getConnectedChannelID(context, channelName);
                }

                responseOnConnect(channelCode, channelID, listener, result, connectOption);
            }
        });
    }

    /**
     * Asks the auth server which channel ID the current player holds and which player holds
     * channelID, then picks one of five outcomes. The channel must be registered, because its code
     * and idKey are read before the request. Every outcome ends in responseOnConnect, either
     * directly or through setChannelId, createChannelConnection or loadChannelConnection.
     */
    public void requestPlayerInfoByChannelID(final String channelName, final String channelID, final Session.ConnectToChannelListener listener) {
        String gameCode = Configuration.getGameCode();
        final IChannel channel = this.channelMap.get(channelName);
        final String channelCode = channel.getCode();
        final String idKey = channel.getIdKey();

        String url = SessionImpl.getInstance().getUrl("authUrl");
        final String gameToken = SessionImpl.getInstance().getGameToken();
        final String playerID = SessionImpl.getInstance().getPlayerID();

        ChannelNetwork.requestPlayerInfoByChannelID(url, gameToken, gameCode, playerID, channelCode, channelID, SessionImpl.getInstance().getDeviceKey(), new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result code, String obj) {
                if(true == code.isSuccess()) {
                    try {
                        JSONObject object = new JSONObject(obj);
                        // getInt is used here, so a missing resultCode or errorCode throws and is
                        // reported as 196613.
                        int resultCode = object.getInt("resultCode");
                        String resultMessage = object.getString("resultMessage");
                        int errorCode = object.getInt("errorCode");

                        if (200 != resultCode) {
                            Result result = new Result(65538,
                                    "Zalvovan Auth Server errorCode : " + errorCode
                                            + ", resultCode : " + resultCode
                                            + ", resultMessage : " + resultMessage);

                            responseOnConnect(channelCode, channelID, listener, result, new ArrayList<Session.ChannelConnectOption>());
                        } else {
                            JSONArray jsonArray = object.getJSONArray("resultData");
                            JSONObject data;

                            boolean isFoundPlayerID = false;
                            boolean isExistInPlayerID = false;
                            boolean isExistInChannel = false;

                            String channelPlayerID = new String();
                            String currentPlayerID = new String();
                            String currPlayerID_GameRegion = new String();

                            String channelID_GameRegion = new String();
                            // Entries of type playerId (case-insensitive) describe the current
                            // player; any other type describes the player already holding
                            // channelID. Later entries of the same kind overwrite values taken
                            // from earlier ones.
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                data = jsonArray.getJSONObject(i);

                                if (data.getString("type").equalsIgnoreCase("playerId")) {
                                    data = data.getJSONObject("player");
                                    Log.d(TAG, "player: " + data.toString());

                                    if (data.has("gameRegion")) {
                                        currPlayerID_GameRegion = data.optString("gameRegion");
                                        Log.v(TAG, "gameRegionAtPlayerID: " + currPlayerID_GameRegion);
                                    }

                                    // isFoundPlayerID records that the current player has any ID
                                    // under this channel's idKey, and isExistInPlayerID whether
                                    // that ID equals channelID. When it differs, the other ID is
                                    // kept in currentPlayerID for the Cancel option.
                                    if (data.has(idKey)) {
                                        String channelIDAtPlayerID = data.optString(idKey);
                                        if (true == channelIDAtPlayerID.equals(channelID)) {
                                            isExistInPlayerID = true;
                                        } else {
                                            currentPlayerID = channelIDAtPlayerID;
                                            isExistInPlayerID = false;
                                        }

                                        isFoundPlayerID = true;
                                    }
                                } else {
                                    data = data.getJSONObject("player");
                                    if (data.has("gameRegion")) {
                                        channelID_GameRegion = data.optString("gameRegion");
                                        Log.v(TAG, "gameRegionAtChannel: " + channelID_GameRegion);
                                    }

                                    // Any non-playerId entry marks channelID as taken, even with
                                    // no playerId field, in which case channelPlayerID stays
                                    // empty.
                                    if (data.has("playerId")) {
                                        channelPlayerID = data.optString("playerId");
                                    }

                                    isExistInChannel = true;
                                }
                            }

                            // All three options are built up front; which ones are offered depends
                            // on the branch below and on the plugin's provideOption and
                            // provideCancelOption.
                            final List<Session.ChannelConnectOption> options = new ArrayList<Session.ChannelConnectOption>();
                            Session.ChannelConnectOption cancelOption = new Session.ChannelConnectOption(Session.ChannelConnectOptionType.Cancel, playerID, channelName, currentPlayerID, currPlayerID_GameRegion);
                            Session.ChannelConnectOption createOption = new Session.ChannelConnectOption(Session.ChannelConnectOptionType.CreateChannelConnection, null, channelName, channelID, currPlayerID_GameRegion);
                            Session.ChannelConnectOption toggleOption = new Session.ChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection, channelPlayerID, channelName, channelID, channelID_GameRegion);
                            // Example with channelID "C". If neither side knows "C" and the player
                            // has no ID under idKey, the channel is bound to the current player.
                            // If both sides link "C" to this player, the network result is echoed
                            // back with no options.
                            if (false == isFoundPlayerID && false == isExistInChannel) {
                                Log.d(TAG, "ZalvovanS.Auth server info : channelID not exist");
                                setChannelId(channelName, playerID, gameToken, listener);
                            } else if (true == isExistInPlayerID && true == isExistInChannel) {
                                Log.d(TAG, "ZalvovanS.Auth server info : already channelID saved");
                                responseOnConnect(channelCode, channelID, listener, code, new ArrayList<Session.ChannelConnectOption>());
                            } else if (false == isExistInPlayerID && false == isExistInChannel) {
                                // Reached only when the player holds a different ID, say "D"
                                // against requested "C", and no player holds "C". Create, meaning
                                // a new player for "C", is offered with result 327683, or applied
                                // at once when the plugin provides no options.
                                if (true == channel.provideOption()) {
                                    if (true == channel.provideCancelOption()) {
                                        options.add(cancelOption);
                                    }
                                    options.add(createOption);
                                    Result result = new Result(327683, options.toString());
                                    responseOnConnect(channelCode, channelID, listener, result, options);
                                } else {
                                    // Without plugin options, the new-player path runs immediately
                                    // and its select result is passed on as the connect result.
                                    createChannelConnection(channelName, createOption, new Session.SelectChannelConnectOptionListener() {
                                        @Override
                                        public void onSelect(Result result) {
                                            responseOnConnect(channelCode, channelID, listener, result, options);
                                        }
                                    });
                                }
                            } else if (false == isExistInPlayerID && true == isExistInChannel) {
                                // Another player holds channelID and the current player does not.
                                // Load, meaning switch to that player, is offered with result
                                // 327682, or applied at once when the plugin provides no options.
                                if (true == channel.provideOption()) {
                                    if (true == channel.provideCancelOption()) {
                                        options.add(cancelOption);
                                    }
                                    options.add(toggleOption);
                                    Result result = new Result(327682, options.toString());
                                    responseOnConnect(channelCode, channelID, listener, result, options);
                                } else {
                                    loadChannelConnection(channelName, toggleOption, new Session.SelectChannelConnectOptionListener() {
                                        @Override
                                        public void onSelect(Result result) {
                                            responseOnConnect(channelCode, channelID, listener, result, options);
                                        }
                                    });
                                }
                            } else {
                                // Remaining case: the current player's idKey value equals
                                // channelID, but no entry reports a player for it; this is
                                // returned as 65537.
                                Log.e(TAG, "Exception ouccure.");

                                String message = "Current playerID has mapped the authenticated channelID, but this channelID has no mapped playerID. Check authenticate server.";
                                Result result = new Result(65537, message);
                                responseOnConnect(channelName, channelID, listener, result, new ArrayList<Session.ChannelConnectOption>());
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure is reported as 196613 with no channel ID; a transport
                        // failure below forwards the network result the same way.
                        e.printStackTrace();

                        Result result = new Result(196613, e.getMessage());
                        responseOnConnect(channelCode, null, listener, result, new ArrayList<Session.ChannelConnectOption>());
                    }
                }
                else {
                    responseOnConnect(channelCode, null, listener, code, new ArrayList<Session.ChannelConnectOption>());
                }
            }
        });
    }

    /**
     * Copies the volatile listener into a local once, so the listener seen by the null check is
     * the one called even if another thread clears the field. With no listener the result is
     * dropped. With an activity, the call is posted to its UI thread; otherwise it runs on the
     * current thread.
     */
    final void responseChannelSignIn(final Result result, final String channelCode) {
        Log.d(TAG, "responseChannelSignInConnnected" + result + ", channel : " + channelCode);

        Activity activity = ActivityManager.getInstance().getActivity();

        final Session.ChannelSignInListener signInListener = this.channelSignInListener;
        if(null != signInListener) {
            if (null == activity) {
                signInListener.onChannelSignIn(result, channelCode);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        signInListener.onChannelSignIn(result, channelCode);
                    }
                });
            }
        }
    }

    /**
     * A successful select is logged as a channel connect, using the connected ID currently in
     * storage. Delivery follows the same activity rule as the other response helpers, and a null
     * listener only logs.
     */
    final void responseOnSelect(String channelName, final Session.SelectChannelConnectOptionListener listener, final Result result) {
        Activity activity = ActivityManager.getInstance().getActivity();

        if(true == result.isSuccess()) {
            IChannel channel = this.getChannel(channelName);
            if(null != channel) {
                ZalvovanLog.connectToChannel(channel.getCode(), ChannelDataManager.getConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), channelName));
            }
        }

        if(null == listener) {
            Log.v(TAG, "responseOnSelect. listener is null");
        }
        else if(null == activity) {
            Log.w(TAG, "responseOnSelect. activity is null");
            listener.onSelect(result);
        }
        else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSelect(result);
                }
            });
        }
    }

    /**
     * Clears the connect flag first, so every path through here, argument errors included, lets
     * the next connectToChannel proceed. The result is delivered on the UI thread when an activity
     * exists, otherwise on the calling thread. A null listener means only the flag reset and the
     * success log happen.
     */
    final void responseOnConnect(final String channelCode, final String channelID, final Session.ConnectToChannelListener listener, final Result result, final List<Session.ChannelConnectOption> connectOption) {
        this.isCalledConnectToChannel = false;

        Activity activity = ActivityManager.getInstance().getActivity();

        if(true == result.isSuccess()) {
            ZalvovanLog.connectToChannel(channelCode, channelID);
        }

        if(null == listener) {
            Log.v(TAG, "responseOnConnect. listener is null");
        }
        else if(null == activity) {
            Log.w(TAG, "responseOnConnect. activity is null");
            listener.onConnect(result, connectOption);
        }
        else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onConnect(result, connectOption);
                }
            });
        }
    }

    /**
     * Same delivery rule as responseOnConnect, without logging a connect or touching the connect
     * flag.
     */
    private void responseOnDisconenct(final Session.DisconnectFromChannelListener listener, final Result result) {
        Activity activity = ActivityManager.getInstance().getActivity();

        if(null == listener) {
            Log.v(TAG, "responseOnDisconenct. listener is null");
        }
        else if(null == activity) {
            Log.w(TAG, "responseOnDisconenct. activity is null");
            listener.onDisconnect(result);
        }
        else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnect(result);
                }
            });
        }
    }

    /**
     * Signs out every registered channel except currentChannel, with no listener, so results are
     * not observed. A name not in the map signs out all of them.
     */
    final void channelLogoutWithoutCurrentChannel(String currentChannel) {
        Set<String> channels = this.getChannelKeys();
        for(String channel : channels) {
            if(true == channel.equals(currentChannel)) {
                continue;
            }

            this.channelMap.get(channel).signOut(null);
        }
    }

    /**
     * Keyed by getName, so registering a name that is already present replaces the earlier
     * channel.
     */
    void addChannel(IChannel channel) {
        this.channelMap.put(channel.getName(), channel);
    }

    public static ChannelManager getInstance() {
        return ChannelManagerHolder.instance;
    }
}
