/*
 * Stand-in game server, channel part. The auth server's channel records: which player holds which
 * channel account (/channel/get, /channel/set, /profiles, /google/mapping), kept in the players'
 * channel maps for any channel code; a set binds the channel id it carries, when that is the one
 * the device looked up. And the EveryZalvovan account service: the web login page
 * (its catchLogin page is reached with the login cookies set), application sign-in, access,
 * profiles and buddies; profile and buddy replies are AES-encrypted with the game's GMC2
 * "security" key and iv.
 */
package com.zalvovan.stub;

import com.facebook.LocalGraph;
import com.zalvovan.stub.CoreEndpoints.Player;
import com.zalvovan.stub.StubServer.Reply;
import com.zalvovan.stub.StubServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ChannelEndpoints {
    /** Channel code to the player field (idKey) that holds the channel id. */
    public static final Map<String, String> ID_KEYS = Map.of("0", "emailIdKey", "1", "facebookKey", "5", "googleKey", "12", "twitterKey");

    /** An EveryZalvovan account. */
    public static class Account {
        public String cn;
        public String name;
        public String publicToken;
        public String persistentToken;
        /** The game this account last accessed; its security key encrypts the replies. */
        public String gameCode;
    }

    /** EveryZalvovan accounts by login name. */
    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
    /** The channel id each device (deviceKey|channelCode) last looked up: what /channel/set must carry. */
    private final Map<String, String> lookedUp = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Google+ person id to Games player id. */
    public final Map<String, String> googleMappings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final CoreEndpoints core;

    ChannelEndpoints(StubServer server) {
        core = server.core;
        server.route("POST", "/auth/channel/get", this::channelGet);
        server.route("POST", "/auth/channel/set", this::channelSet);
        server.route("POST", "/auth/profiles", this::profiles);
        server.route("POST", "/auth/google/mapping", this::googleMapping);
        server.route("GET", "/login/login", this::loginPage);
        server.route("POST", "/login/login", this::login);
        server.route("GET", "/login/catchLogin", request -> Reply.html("<html><head><title>Signed in</title></head><body>Signed in</body></html>"));
        server.route("POST", "/applicationSign", this::applicationSign);
        server.route("PUT", "/profile/v2-2/access/*", this::access);
        server.route("GET", "/profile/v2-2/profiles", this::everyZalvovanProfiles);
        server.route("GET", "/community/v2-3/buddies", this::buddies);
    }

    /** The player whose game token the request carries, or null. */
    private Player signedIn(Request request) {
        Player player = core.players.get(request.param("playerId"));
        return null == player || !String.valueOf(player.gameToken).equals(request.param("gameToken")) ? null : player;
    }

    private Player owner(String idKey, String channelId) {
        synchronized (core.players) {
            for (Player player : core.players.values()) {
                if (channelId.equals(player.channels.get(idKey))) {
                    return player;
                }
            }
        }
        return null;
    }

    private Reply channelGet(Request request) throws Exception {
        Player player = signedIn(request);
        String idKey = ID_KEYS.get(request.param("channelCode"));
        String channelId = request.param("channelId");
        if (null == player) {
            return Reply.json(StubServer.fail(401, "invalid game token"));
        } else if (null == idKey || null == channelId || channelId.isEmpty()) {
            return Reply.json(StubServer.fail(400, "unknown channel code or empty channel id"));
        }
        lookedUp.put(request.param("deviceKey") + "|" + request.param("channelCode"), channelId);
        JSONArray data = StubServer.array(new JSONObject().put("type", "playerId").put("player", core.playerJson(player)));
        Player owner = owner(idKey, channelId);
        if (null != owner) {
            data.put(new JSONObject().put("type", "channelId").put("player", core.playerJson(owner)));
        }
        return Reply.json(StubServer.ok(data));
    }

    /**
     * The channel id that a channel set carries: Google's and Twitter's user id, the Facebook
     * person of the access token (as Facebook's side answers it), or the EveryZalvovan account's.
     */
    private String sentChannelId(Request request) {
        String token = request.param("channelAccessToken");
        if ("5".equals(request.param("channelCode"))) {
            return request.param("googleUserId");
        } else if ("12".equals(request.param("channelCode"))) {
            return request.param("twitterUserId");
        } else if ("1".equals(request.param("channelCode"))) {
            return null == token ? null : LocalGraph.tokens.get(token);
        }
        synchronized (accounts) {
            for (Account account : accounts.values()) {
                if (account.publicToken.equals(token)) {
                    return account.cn;
                }
            }
        }
        return null;
    }

    private Reply channelSet(Request request) throws Exception {
        Player player = signedIn(request);
        Player target = core.players.get(request.param("newPlayerId"));
        String idKey = ID_KEYS.get(request.param("channelCode"));
        String channelId = lookedUp.get(request.param("deviceKey") + "|" + request.param("channelCode"));
        if (null == player) {
            return Reply.json(StubServer.fail(401, "invalid game token"));
        } else if (null == target || null == idKey || null == channelId) {
            return Reply.json(StubServer.fail(400, "unknown player or channel, or no channel looked up on this device"));
        } else if (!channelId.equals(sentChannelId(request))) {
            return Reply.json(StubServer.fail(400, "no channel id sent, or not the one looked up on this device"));
        }
        synchronized (core.players) {
            Player owner = owner(idKey, channelId);
            if (null != owner) {
                owner.channels.remove(idKey);
            }
            target.channels.put(idKey, channelId);
        }
        return Reply.json(StubServer.ok(null));
    }

    /** The players that hold any of the keys, as channel ids or as player ids. */
    private Reply profiles(Request request) throws Exception {
        String idKey = ID_KEYS.get(request.param("channelCode"));
        if (null == signedIn(request)) {
            return Reply.json(StubServer.fail(401, "invalid game token"));
        } else if (null == idKey) {
            return Reply.json(StubServer.fail(400, "unknown channel code"));
        }
        JSONArray array = new JSONArray(request.param("keys"));
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            keys.add(array.getString(i));
        }
        JSONArray found = new JSONArray();
        synchronized (core.players) {
            for (Player player : core.players.values()) {
                String channelId = player.channels.get(idKey);
                if (null != channelId && (keys.contains(channelId) || keys.contains(player.playerId))) {
                    found.put(new JSONObject().put("playerId", player.playerId).put(idKey, channelId));
                }
            }
        }
        return Reply.json(StubServer.ok(new JSONObject().put("count", found.length()).put("players", found)));
    }

    private Reply googleMapping(Request request) throws Exception {
        String plusScopeKey = request.param("plusScopeKey");
        String gameScopeKey = request.param("gameScopeKey");
        if (null == signedIn(request)) {
            return Reply.json(StubServer.fail(401, "invalid game token"));
        } else if (null == plusScopeKey || plusScopeKey.isEmpty() || null == gameScopeKey || gameScopeKey.isEmpty()) {
            return Reply.json(StubServer.fail(400, "plusScopeKey and gameScopeKey are required"));
        }
        googleMappings.put(plusScopeKey, gameScopeKey);
        return Reply.json(StubServer.ok(new JSONObject().put("plusScopeKey", plusScopeKey).put("gameScopeKey", gameScopeKey)));
    }

    private Reply loginPage(Request request) {
        return Reply.html("<html><head><title>EveryZalvovan</title></head><body><form method=\"post\" action=\"login\">"
                + "<input type=\"hidden\" name=\"gameCode\" value=\"" + request.param("gameCode") + "\">"
                + "<input name=\"id\" placeholder=\"ID\"><input type=\"password\" name=\"password\"><button>Sign in</button></form></body></html>");
    }

    /** Signs the account in (making it on its first login) and sends the browser to catchLogin with its cookies. */
    private Reply login(Request request) {
        String name = request.param("id");
        if (null == name || name.isEmpty()) {
            return loginPage(request);
        }
        Account account;
        synchronized (accounts) {
            account = accounts.get(name);
            if (null == account) {
                account = new Account();
                account.name = name;
                account.cn = String.valueOf(Long.parseLong(StubServer.derive("cn", name).substring(0, 12), 16));
                accounts.put(name, account);
            }
        }
        renewTokens(account);
        Reply reply = Reply.html("");
        reply.status = 302;
        reply.headers.put("Location", "catchLogin");
        // One Set-Cookie header a cookie: the JDK server joins header names that differ only in case.
        reply.headers.put("Set-Cookie", "UserNumber=" + account.cn + "; Path=/");
        reply.headers.put("Set-COOKIE", "PublicToken=" + account.publicToken + "; Path=/");
        reply.headers.put("SET-COOKIE", "PersistentToken=" + account.persistentToken + "; Path=/");
        return reply;
    }

    /** Tokens are Base64 text, padded with '='. */
    private void renewTokens(Account account) {
        account.publicToken = token("public", account.cn);
        account.persistentToken = token("persistent", account.cn);
    }

    private static String token(String kind, String cn) {
        return Base64.getUrlEncoder().encodeToString(StubServer.derive(kind, cn, String.valueOf(System.nanoTime())).substring(0, 23).getBytes(StandardCharsets.UTF_8));
    }

    private Reply applicationSign(Request request) throws Exception {
        Account account = null;
        synchronized (accounts) {
            for (Account each : accounts.values()) {
                if (each.persistentToken.equals(request.param("persistentSignToken"))) {
                    account = each;
                }
            }
        }
        JSONObject response = new JSONObject();
        if (null == account) {
            response.put("errorCode", 401).put("errorMessage", "unknown persistent sign token");
        } else {
            renewTokens(account);
            account.gameCode = request.param("gameCode");
            response.put("errorCode", 0).put("errorMessage", "")
                    .put("cookies", new JSONObject().put("PublicToken", account.publicToken)
                            .put("SecureToken", new JSONObject().put("$", StubServer.derive("secure", account.publicToken).substring(0, 32))))
                    .put("clients", new JSONObject().put("cn", account.cn).put("DisplayCn", account.name)
                            .put("MobileVerification", false).put("PersistentSignToken", account.persistentToken));
        }
        return Reply.json(new JSONObject().put("response", response));
    }

    /** The account whose PublicToken the Cookie header carries, or null. */
    private Account cookieAccount(Request request) {
        String cookie = String.valueOf(request.headers.get("Cookie"));
        synchronized (accounts) {
            for (Account account : accounts.values()) {
                if (cookie.contains("PublicToken=" + account.publicToken + ";")) {
                    return account;
                }
            }
        }
        return null;
    }

    private Reply access(Request request) {
        Account account = cookieAccount(request);
        if (null == account) {
            return Reply.status(401, "{}");
        }
        account.gameCode = request.path.substring(request.path.lastIndexOf('/') + 1);
        return Reply.json("{}");
    }

    private Reply everyZalvovanProfiles(Request request) throws Exception {
        Account account = cookieAccount(request);
        if (null == account || null == account.gameCode) {
            return Reply.status(401, "{}");
        }
        String cn = new String(cipher(Cipher.DECRYPT_MODE, account.gameCode, HexFormat.of().parseHex(request.query.get("cn"))), StandardCharsets.UTF_8);
        JSONArray profiles = new JSONArray();
        synchronized (accounts) {
            for (Account each : accounts.values()) {
                if (each.cn.equals(cn)) {
                    profiles.put(profile(each));
                }
            }
        }
        return encrypted(account, new JSONObject().put("profiles", profiles));
    }

    /** Every other EveryZalvovan account is a buddy. */
    private Reply buddies(Request request) throws Exception {
        Account account = cookieAccount(request);
        if (null == account || null == account.gameCode) {
            return Reply.status(401, "{}");
        }
        List<JSONObject> buddies = new ArrayList<>();
        synchronized (accounts) {
            for (Account each : accounts.values()) {
                if (each != account) {
                    buddies.add(profile(each));
                }
            }
        }
        return encrypted(account, new JSONObject().put("buddies", new JSONArray(buddies)));
    }

    private static JSONObject profile(Account account) throws Exception {
        return new JSONObject().put("cn", account.cn).put("nickname", account.name).put("introduceText", "")
                .put("profileImage", StubServer.BASE + "/profile/image/" + account.cn)
                .put("profileThumbnailImage", StubServer.BASE + "/profile/image/" + account.cn + "?thumbnail");
    }

    private static Reply encrypted(Account account, JSONObject json) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, account.gameCode, json.toString().getBytes(StandardCharsets.UTF_8));
        Reply reply = Reply.json(HexFormat.of().formatHex(bytes));
        reply.contentType = "text/plain; charset=utf-8";
        return reply;
    }

    /** AES/CBC with the game's GMC2 "security" key and iv (see CoreEndpoints). */
    private static byte[] cipher(int mode, String gameCode, byte[] input) throws Exception {
        String seed = StubServer.derive("security", gameCode);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(HexFormat.of().parseHex(seed.substring(0, 32)), "AES"), new IvParameterSpec(HexFormat.of().parseHex(seed.substring(32, 64))));
        return cipher.doFinal(input);
    }
}
