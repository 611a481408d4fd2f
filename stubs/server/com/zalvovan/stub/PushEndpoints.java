/*
 * Stand-in game server, push part (pushUrl and columbusPushUrl): device registrations, the
 * player's push allow flags, the per-world allow flags of a device, and in-game push messages,
 * all kept in memory for this run.
 */
package com.zalvovan.stub;

import com.zalvovan.stub.StubServer.Reply;
import com.zalvovan.stub.StubServer.Request;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushEndpoints {
    /** deviceKey|serviceCode to the device's last pushInformation. */
    public final Map<String, JSONObject> devices = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** serviceCode|registrationId|userKey to {allowNoticePush, allowGamePush, allowNightNoticePush}. */
    public final Map<String, JSONObject> allows = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** gameCode|registrationId to {worldId: flag}. */
    public final Map<String, JSONObject> worldAllows = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** Every in-game push message received, as sent. */
    public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final CoreEndpoints core;

    PushEndpoints(StubServer server) {
        core = server.core;
        server.route("POST", "/push/v3/devices", this::device);
        server.route("GET", "/push/v1/push/allow", this::allow);
        server.route("POST", "/push/v1/push/allow", this::setAllow);
        server.route("POST", "/push/v2/messages/ingame", this::message);
        server.route("GET", "/columbusPush/device/v1/pushAllow/world/*", this::worldAllow);
        server.route("POST", "/columbusPush/device/v1/pushAllow/world/*", this::setWorldAllow);
    }

    /** Whether the gameToken header is the one the auth server gave this player. */
    private boolean signedIn(Request request, String playerId) {
        CoreEndpoints.Player player = core.players.get(playerId);
        List<String> token = request.headers.get("gameToken");
        return null != player && null != token && token.contains(player.gameToken);
    }

    private static void print(String text) {
        if (null != StubServer.out) {
            StubServer.out.println("[server]   " + text);
        }
    }

    private Reply device(Request request) throws Exception {
        JSONObject info = new JSONObject(request.text()).getJSONObject("pushInformation");
        if (!signedIn(request, info.optString("userKey"))) {
            return Reply.json(StubServer.fail(401, "invalid game token"));
        }
        if (info.optString("pushRegistrationID").isEmpty() || info.optString("deviceKey").isEmpty()) {
            return Reply.json(StubServer.fail(400, "pushRegistrationID and deviceKey are required"));
        }
        devices.put(info.getString("deviceKey") + "|" + info.optString("serviceCode"), info);
        print("device " + info);
        return Reply.json(StubServer.ok(null));
    }

    /** The stored flags, or when nothing was set yet: notices and game pushes on, night notices off. */
    private JSONObject flags(String key) throws Exception {
        JSONObject flags = allows.get(key);
        return null != flags ? flags : new JSONObject().put("allowNoticePush", true).put("allowGamePush", true).put("allowNightNoticePush", false);
    }

    private Reply allow(Request request) throws Exception {
        JSONObject flags = flags(request.query.get("serviceCode") + "|" + request.query.get("registrationId") + "|" + request.query.get("userKey"));
        return Reply.json(new JSONObject().put("success", true).put("errorCode", 0).put("resultData", flags));
    }

    private Reply setAllow(Request request) throws Exception {
        JSONObject body = new JSONObject(request.text());
        if (!signedIn(request, body.optString("userKey")) || body.optString("registrationId").isEmpty()) {
            return Reply.json(new JSONObject().put("success", false).put("errorCode", 401));
        }
        String key = body.optString("serviceCode") + "|" + body.getString("registrationId") + "|" + body.getString("userKey");
        JSONObject flags = flags(key);
        for (String name : new String[] {"allowNoticePush", "allowGamePush", "allowNightNoticePush"}) {
            if (body.has(name)) {
                flags.put(name, body.getBoolean(name));
            }
        }
        allows.put(key, flags);
        print("allow " + key + " " + flags);
        return Reply.json(new JSONObject().put("success", true).put("errorCode", 0));
    }

    private Reply message(Request request) throws Exception {
        JSONObject body = new JSONObject(request.text());
        if (!signedIn(request, body.optString("userKey"))) {
            return Reply.json(StubServer.fail(401, "invalid game token"));
        }
        if (null == body.optJSONObject("payload") || body.optJSONObject("payload").optString("alert").isEmpty()
                || null == body.optJSONArray("targetUserList") || body.getJSONArray("targetUserList").length() == 0) {
            return Reply.json(new JSONObject().put("errorCode", 400).put("errorMessage", "payload.alert and targetUserList are required"));
        }
        messages.add(body);
        print("push from " + body.getString("userKey") + " to " + body.getJSONArray("targetUserList") + " " + body.getJSONObject("payload"));
        return Reply.json(new JSONObject().put("errorCode", 0).put("errorMessage", ""));
    }

    private String worldKey(Request request) {
        return request.path.substring(request.path.lastIndexOf('/') + 1) + "|" + request.query.get("registrationId");
    }

    private Reply worldAllow(Request request) throws Exception {
        JSONObject worlds = worldAllows.get(worldKey(request));
        return Reply.json(new JSONObject().put("success", true).put("resultData", null == worlds ? new JSONObject() : worlds));
    }

    private Reply setWorldAllow(Request request) throws Exception {
        String registrationId = request.query.get("registrationId");
        if (null == registrationId || registrationId.isEmpty() || "null".equals(registrationId)) {
            return Reply.json(new JSONObject().put("success", false).put("resultData", "registrationId is required"));
        }
        JSONObject body = new JSONObject(request.text());
        JSONObject worlds = worldAllows.containsKey(worldKey(request)) ? worldAllows.get(worldKey(request)) : new JSONObject();
        for (Iterator<String> ids = body.keys(); ids.hasNext();) {
            String worldId = ids.next();
            worlds.put(worldId, body.getInt(worldId));
        }
        worldAllows.put(worldKey(request), worlds);
        print("world allow " + worldKey(request) + " " + worlds);
        return Reply.json(new JSONObject().put("success", true).put("resultData", worlds));
    }
}
