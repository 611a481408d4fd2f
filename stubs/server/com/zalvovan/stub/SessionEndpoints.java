/*
 * Stand-in game server, session part: the auth server's OTP calls (issue, info, verify) that move
 * a player to another device. An issued code is kept in memory until it is verified or its life
 * cycle ends; every wrong code counts against the asking player, and past MAX_FAILS the player is
 * held back until the retry time.
 */
package com.zalvovan.stub;

import com.zalvovan.stub.StubServer.Reply;
import com.zalvovan.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SessionEndpoints {
    /** One issued code. */
    public static class OTP {
        public String code;
        public String playerId;
        public long expiry;
    }

    public static final int MAX_FAILS = 3;
    public static final long RETRY_AFTER = 10 * 60 * 1000L;

    private final CoreEndpoints core;
    public final Map<String, OTP> otps = Collections.synchronizedMap(new LinkedHashMap<String, OTP>());
    /** issuing playerId to the players that adopted it with its codes: {gameCode, otpAuthPlayerId, creationDate} */
    public final Map<String, List<JSONObject>> histories = Collections.synchronizedMap(new LinkedHashMap<String, List<JSONObject>>());
    public final Map<String, Integer> fails = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
    private final Map<String, Long> retryAt = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

    SessionEndpoints(StubServer server) {
        core = server.core;
        server.route("POST", "/auth/otp/issue", this::issue);
        server.route("POST", "/auth/otp", this::info);
        server.route("POST", "/auth/otp/verify", this::verify);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    /** The player whose game token came with the request, or null. */
    private CoreEndpoints.Player caller(Request request) {
        CoreEndpoints.Player player = core.players.get(request.param("playerId"));
        return null != player && String.valueOf(player.gameToken).equals(request.param("gameToken")) ? player : null;
    }

    private JSONArray history(String playerId, String period) throws Exception {
        long since = System.currentTimeMillis() - Long.parseLong(null == period ? "30" : period) * 24 * 3600 * 1000L;
        JSONArray array = new JSONArray();
        for (JSONObject entry : histories.getOrDefault(playerId, new ArrayList<JSONObject>())) {
            if (entry.optLong("time") >= since) {
                JSONObject copy = new JSONObject(entry.toString());
                copy.remove("time");
                array.put(copy);
            }
        }
        return array;
    }

    private Reply issue(Request request) throws Exception {
        CoreEndpoints.Player player = caller(request);
        if (null == player) {
            return Reply.json(StubServer.fail(401, "invalid game token"));
        }
        OTP otp = new OTP();
        otp.playerId = player.playerId;
        otp.expiry = System.currentTimeMillis() + Long.parseLong(request.param("otpLifeCycle")) * 1000L;
        otp.code = StubServer.derive("otp", player.playerId, player.gameToken, String.valueOf(otps.size()))
                .substring(0, Integer.parseInt(request.param("otpLength"))).toUpperCase(Locale.ENGLISH);
        otps.put(otp.code, otp);
        return Reply.json(StubServer.ok(new JSONObject().put("otpCode", otp.code)
                .put("otpAuthenticationHistories", history(player.playerId, request.param("period")))));
    }

    /**
     * The code's owner, or a failure reply: 2001 while the asking player is held back, 1001 for an
     * unknown code, 1002 for one past its life cycle.
     */
    private Object check(Request request) throws Exception {
        CoreEndpoints.Player player = caller(request);
        if (null == player) {
            return Reply.json(StubServer.fail(401, "invalid game token"));
        }
        Long retry = retryAt.get(player.playerId);
        OTP otp = otps.get(request.param("otpCode"));
        if (null == retry || retry <= System.currentTimeMillis()) {
            if (null != otp && otp.expiry > System.currentTimeMillis()) {
                fails.remove(player.playerId);
                return otp;
            }
            int count = fails.getOrDefault(player.playerId, 0) + 1;
            fails.put(player.playerId, count);
            if (count <= MAX_FAILS) {
                return null == otp ? Reply.json(StubServer.fail(1001, "wrong OTP")) : Reply.json(StubServer.fail(1002, "expired OTP"));
            }
            retryAt.put(player.playerId, System.currentTimeMillis() + RETRY_AFTER);
        }
        JSONObject json = StubServer.fail(2001, "OTP input is restricted");
        json.put("resultData", new JSONObject().put("otpAuthenticationFailCount", fails.get(player.playerId))
                .put("retryDatetime", date(retryAt.get(player.playerId))));
        return Reply.json(json);
    }

    private Reply info(Request request) throws Exception {
        Object checked = check(request);
        if (checked instanceof Reply) {
            return (Reply) checked;
        }
        CoreEndpoints.Player owner = core.players.get(((OTP) checked).playerId);
        return Reply.json(StubServer.ok(new JSONObject().put("playerId", owner.playerId).put("gameRegion", owner.region)
                .put("otpAuthenticationHistories", history(owner.playerId, request.param("period")))));
    }

    private Reply verify(Request request) throws Exception {
        Object checked = check(request);
        if (checked instanceof Reply) {
            return (Reply) checked;
        }
        OTP otp = (OTP) checked;
        otps.remove(otp.code);
        CoreEndpoints.Player owner = core.players.get(otp.playerId);
        long now = System.currentTimeMillis();
        histories.computeIfAbsent(owner.playerId, k -> Collections.synchronizedList(new ArrayList<JSONObject>()))
                .add(new JSONObject().put("gameCode", request.param("gameCode")).put("otpAuthPlayerId", request.param("playerId"))
                        .put("creationDate", date(now)).put("time", now));
        return Reply.json(StubServer.ok(new JSONObject().put("playerId", owner.playerId).put("gameRegion", owner.region)));
    }
}
