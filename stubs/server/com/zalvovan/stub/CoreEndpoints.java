/*
 * Stand-in game server, core part: the GMC2 constants, auth sign-in and token refresh, the game
 * log collector and the attribution and latency endpoints.
 */
package com.zalvovan.stub;

import com.zalvovan.stub.StubServer.Reply;
import com.zalvovan.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CoreEndpoints {
    /** A player as the auth server keeps it. */
    public static class Player {
        public String playerId;
        public String deviceKey;
        public String gameToken;
        public String region;
        public String joinedCountryCode;
        /** channel idKey (facebookKey, googleKey, twitterKey, emailIdKey) to channel id */
        public final Map<String, String> channels = new LinkedHashMap<>();
    }

    public static final String COUNTRY = "KR";

    public final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<String, Player>());
    /** Every log entry (I_LogDes items) the game-log endpoint received. */
    public final List<JSONObject> gameLogs = Collections.synchronizedList(new ArrayList<JSONObject>());
    public final List<Map<String, String>> attributions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Constants served besides the URLs below; other areas add theirs. */
    public final Map<String, String> constants = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    CoreEndpoints(StubServer server) {
        for (String key : new String[] {"achievementViewUrl", "attributionUrl", "achievementUrl", "applicationSignUrl",
                "authUrl", "consultUrl", "couponUrl", "gameInfoUrl", "imageUploadServerUrl", "loginUrl", "logUrl",
                "marblePopUrl", "noticeUrl", "pushUrl", "reviewInfoUrl", "reviewUrl", "taskStatementUrl", "webviewUrl",
                "freeChargeUrl", "cafeUrl", "columbusPushUrl", "eventCalendarUrl", "profileUrl", "communityUrl"}) {
            constants.put(key, StubServer.BASE + "/" + key.substring(0, key.length() - 3));
        }
        // Another host string than the rest: the SDK takes every answer from latencyUrl's host as
        // a latency probe.
        constants.put("latencyUrl", "https://127.0.0.1:" + StubServer.PORT + "/latency");
        constants.put("latencyUrlChance", "100");

        server.route("GET", "/v2/commonCs/getKey", this::constants);
        server.route("POST", "/auth/signin", this::signIn);
        server.route("GET", "/auth/refresh", this::refresh);
        server.route("POST", "/log", this::log);
        server.route("POST", "/attribution/*", this::attribution);
        server.route("GET", "/latency", request -> Reply.json(new JSONObject().put("serverIp", "127.0.0.1")));
    }

    private Reply constants(Request request) throws Exception {
        Map<String, String> values = new LinkedHashMap<>();
        if ("security".equals(request.query.get("serviceCode"))) {
            String seed = StubServer.derive("security", request.query.get("gameCode"));
            values.put("key", seed.substring(0, 32));
            values.put("iv", seed.substring(32, 64));
            values.put("salt", seed.substring(0, 16));
        } else {
            values.putAll(constants);
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            result.put(new JSONObject().put("key", entry.getKey()).put("value", entry.getValue()));
        }
        // The SDK caches the raw text after "result": and needs "result" last, so the body is
        // written by hand.
        return Reply.json("{\"resCode\":0,\"geoLocation\":\"" + COUNTRY + "\",\"clientIp\":\""
                + request.remoteAddress + "\",\"result\":" + result + "}");
    }

    private Reply signIn(Request request) throws Exception {
        String playerId = request.param("playerId");
        String deviceKey = request.param("deviceKey");
        if (null == playerId || playerId.isEmpty() || null == deviceKey || deviceKey.isEmpty()) {
            return Reply.json(StubServer.fail(400, "playerId and deviceKey are required"));
        }
        Player player = players.get(playerId);
        if (null == player) {
            player = new Player();
            player.playerId = playerId;
            String country = request.param("countryCode");
            player.joinedCountryCode = null == country || "null".equals(country) ? COUNTRY : country;
            player.region = "KR".equals(player.joinedCountryCode) ? "KOREA" : "GLOBAL";
            players.put(playerId, player);
        }
        player.deviceKey = deviceKey;
        player.gameToken = StubServer.derive("token", playerId, deviceKey, String.valueOf(System.nanoTime())).substring(0, 40);

        String keys = StubServer.derive("cipher", playerId, deviceKey);
        JSONObject cipherKeyList = new JSONObject().put("keyInfos", StubServer.array(
                new JSONObject().put("cipherType", "RC4_40").put("secretKey", keys.substring(0, 10)),
                new JSONObject().put("cipherType", "AES_128_CBC").put("secretKey", keys.substring(10, 42)).put("aesInitVec", keys.substring(32, 64))));
        JSONObject resultData = new JSONObject()
                .put("gameToken", player.gameToken)
                .put("cipherKeyList", cipherKeyList)
                .put("hmacInfoList", new JSONObject());
        JSONObject json = StubServer.ok(resultData);
        json.put("player", playerJson(player));
        return Reply.json(json);
    }

    public JSONObject playerJson(Player player) throws Exception {
        JSONObject json = new JSONObject()
                .put("playerId", player.playerId)
                .put("gameRegion", player.region)
                .put("joinedCountryCode", player.joinedCountryCode)
                .put("statusCode", 0);
        for (Map.Entry<String, String> channel : player.channels.entrySet()) {
            json.put(channel.getKey(), channel.getValue());
        }
        return json;
    }

    private Reply refresh(Request request) throws Exception {
        Player player = players.get(request.query.get("playerId"));
        if (null == player || !String.valueOf(player.gameToken).equals(request.query.get("gameToken"))) {
            return Reply.status(401, StubServer.fail(401, "invalid game token").toString());
        }
        return Reply.json(StubServer.ok(null));
    }

    private Reply log(Request request) throws Exception {
        String text = request.text();
        if (!text.startsWith("body=")) {
            return Reply.status(400, "\"FAIL\"");
        }
        JSONObject envelope = new JSONObject(text.substring("body=".length()));
        JSONArray entries = envelope.optJSONArray("I_LogDes");
        for (int i = 0; null != entries && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            gameLogs.add(entry);
            if (null != StubServer.out) {
                StubServer.out.println("[server]   log " + entry.opt("I_LogId") + "/" + entry.opt("I_LogDetailId") + " " + entry.opt("I_LogDes"));
            }
        }
        return Reply.json("\"OK\"");
    }

    private Reply attribution(Request request) throws Exception {
        Map<String, String> data = new LinkedHashMap<>(request.form);
        data.put("type", request.path.substring(request.path.lastIndexOf('/') + 1));
        attributions.add(data);
        return Reply.json(StubServer.ok(null));
    }

    /** The game logs received with this (I_LogId, I_LogDetailId). */
    public List<JSONObject> logs(int logId, int logDetailId) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (gameLogs) {
            for (JSONObject log : gameLogs) {
                if (log.optInt("I_LogId") == logId && log.optInt("I_LogDetailId") == logDetailId) {
                    found.add(log);
                }
            }
        }
        return found;
    }
}
