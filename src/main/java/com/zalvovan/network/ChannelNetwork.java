/*
 * Builds POST requests to the auth server for linking channel accounts to players. Each method
 * appends a path constant from SessionNetwork to baseUrl and sets an Accept: application/json
 * header. It then fills a map of string parameters and runs an HttpAsyncTask, which hands the
 * reply to the given listener. The methods keep no state between calls, so each request depends
 * only on its arguments.
 */
package com.zalvovan.network;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Auth server calls that link channel accounts to players.
 */
public class ChannelNetwork {
    private static final String TAG = ChannelNetwork.class.getName();

    /**
     * Asks which players hold channelID: the current player and any other.
     */
    public static void requestPlayerInfoByChannelID(String baseUrl, String gameToken, String gameCode, String playerID,
                                                    String channelCode, String channelID, String deviceKey,
                                                    HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request channel get");

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(baseUrl + SessionNetwork.CHANNEL_GET, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("gameCode", gameCode);
        // The server keys are the literal strings here, so the argument playerID is sent under
        // "playerId".
        params.put("playerId", playerID);
        params.put("channelCode", channelCode);
        params.put("channelId", channelID);
        params.put("deviceKey", deviceKey);

        httpAsyncTask.execute(params, listener);
    }

    /**
     * Binds the signed-in channel account (its credentials in extra) to targetPlayerID.
     */
    public static void setChannel(Map<String, String> extra, String baseUrl, String channelCode, String gameToken,
                                  String gameCode, String playerID, String deviceKey, String targetPlayerID,
                                  String nmDeviceKey, HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request channel set");

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(baseUrl + SessionNetwork.CHANNEL_SET, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        // extra is copied first, so any of its keys that match the fixed ones below, such as
        // "gameToken", are replaced by the explicit arguments. A null extra adds nothing.
        if (null != extra) {
            params.putAll(extra);
        }
        params.put("channelCode", channelCode);
        params.put("gameToken", gameToken);
        params.put("gameCode", gameCode);
        params.put("playerId", playerID);
        params.put("deviceKey", deviceKey);
        // The target player goes under "newPlayerId", while "playerId" still carries the player
        // making the request, so both identities reach the server.
        params.put("newPlayerId", targetPlayerID);
        params.put("nmDeviceKey", nmDeviceKey);

        httpAsyncTask.execute(params, listener);
    }

    /**
     * Maps channel IDs (or player IDs) to the players that hold them.
     */
    public static void profiles(String baseUrl, String playerID, String channelCode, String gameCode, List<String> keys,
                                String gameToken, HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request profiles");

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(baseUrl + SessionNetwork.PROFILES, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("playerId", playerID);
        params.put("channelCode", channelCode);
        params.put("gameCode", gameCode);
        // The list travels as one string holding a JSON array, so the keys a and b are sent as
        // ["a","b"]. An empty list is sent as [].
        params.put("keys", new JSONArray(keys).toString());
        params.put("gameToken", gameToken);

        httpAsyncTask.execute(params, listener);
    }
}
