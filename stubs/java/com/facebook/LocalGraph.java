/*
 * Stand-in for Facebook's side of the Facebook SDK 3.x (no SDK class): a local account, its
 * friends, and the Graph objects made while the program runs (who authorized this app, access
 * tokens, posts, photos and app requests). Request answers Graph paths from it, Session's login
 * and WebDialog act on it as a user who completes them. The login completes as the local account,
 * or as the person that whoever plays the user names with signInAs. Each call prints a
 * "[graph] ..." line.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalGraph {
    /** People (id, name); the first is the local account. */
    static final String[][] PEOPLE = {
            {"100001", "Ari Moreau"}, {"100002", "Bea Santos"}, {"100003", "Cal Novak"}, {"100004", "Dee Park"}};
    /** Friendships, both ways. */
    static final String[][] FRIENDS = {{"100001", "100002"}, {"100001", "100003"}, {"100001", "100004"}, {"100002", "100003"}};

    /** The person the next login completes as. */
    static String user = PEOPLE[0][0];
    /** People who authorized the app. */
    public static final Set<String> appUsers = Collections.synchronizedSet(new HashSet<String>());
    /** access token to person */
    public static final Map<String, String> tokens = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Feed posts and photos, by id. */
    public static final Map<String, JSONObject> posts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** App requests, by id (request id _ recipient id). */
    public static final Map<String, JSONObject> requests = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    private static int serial;

    /** Whoever plays the user: the next login dialog completes as this person. */
    public static void signInAs(String id) {
        user = id;
    }

    static String name(String id) {
        for (String[] person : PEOPLE) {
            if (person[0].equals(id)) {
                return person[1];
            }
        }
        return null;
    }

    static List<String> friends(String id) {
        List<String> friends = new ArrayList<>();
        for (String[] pair : FRIENDS) {
            if (pair[0].equals(id) || pair[1].equals(id)) {
                friends.add(pair[0].equals(id) ? pair[1] : pair[0]);
            }
        }
        return friends;
    }

    static JSONObject person(String id) throws JSONException {
        return new JSONObject().put("id", id).put("name", name(id));
    }

    /** The login dialog: the user grants what is asked and authorizes the app. */
    static synchronized String logIn(String applicationId, List<String> permissions) {
        String token = "token" + applicationId + "x" + user + "x" + (++serial) + Long.toHexString(System.nanoTime());
        tokens.put(token, user);
        appUsers.add(user);
        System.out.println("[graph] login " + user + " permissions " + permissions);
        return token;
    }

    static void logOut(String token) {
        System.out.println("[graph] logout " + tokens.remove(token));
    }

    /** A Graph call as Request sends it. */
    static synchronized Response answer(Session session, String graphPath, Bundle parameters, HttpMethod method) {
        String[] pathAndQuery = graphPath.replaceFirst("^/", "").split("\\?", 2);
        String path = pathAndQuery[0];
        String fields = pathAndQuery.length > 1 && pathAndQuery[1].startsWith("fields=")
                ? pathAndQuery[1].substring("fields=".length()) : null;
        System.out.println("[graph] " + method + " /" + graphPath.replaceFirst("^/", "") + " " + describe(parameters));
        try {
            String me = null == session ? null : tokens.get(session.getAccessToken());
            if (null == me) {
                return Response.error(190, "Invalid OAuth access token.");
            }
            List<String> permissions = session.getPermissions();
            if (HttpMethod.GET == method && "me".equals(path)) {
                JSONObject json = person(me);
                if (permissions.contains("email")) {
                    json.put("email", name(me).toLowerCase().replace(' ', '.') + "@example.com");
                }
                return Response.of(select(json, null == fields ? "id,name" : fields));
            } else if (HttpMethod.GET == method && "me/ids_for_business".equals(path)) {
                JSONObject app = new JSONObject().put("id", session.getApplicationId()).put("name", "this app");
                return Response.of(new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", me).put("app", app))));
            } else if (HttpMethod.GET == method && "me/friends".equals(path)) {
                JSONArray data = new JSONArray();
                for (String friend : friends(me)) {
                    // Only friends who use the app, and only with user_friends granted.
                    if (appUsers.contains(friend) && permissions.contains("user_friends")) {
                        data.put(select(person(friend), fields));
                    }
                }
                return Response.of(new JSONObject().put("data", data));
            } else if (HttpMethod.GET == method && "me/apprequests".equals(path)) {
                JSONArray data = new JSONArray();
                for (JSONObject request : requests.values()) {
                    if (me.equals(request.getJSONObject("to").getString("id"))) {
                        data.put(select(request, fields));
                    }
                }
                return Response.of(new JSONObject().put("data", data));
            } else if (HttpMethod.DELETE == method && requests.containsKey(path)) {
                if (!me.equals(requests.get(path).getJSONObject("to").getString("id"))) {
                    return Response.error(200, "only the request's recipient deletes it");
                }
                requests.remove(path);
                return Response.of(new JSONObject().put("success", true));
            } else if (HttpMethod.POST == method && ("me/feed".equals(path) || "me/photos".equals(path))) {
                if (!permissions.contains("publish_actions")) {
                    return Response.error(200, "publish_actions is not granted");
                }
                JSONObject post = post(me, parameters);
                return Response.of(new JSONObject().put("id", post.getString("id")).put("post_id", post.getString("id")));
            }
            return Response.error(1, "LocalGraph has no /" + path);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    /** A dialog as the user completes it (WebDialog): a feed story, or app requests. */
    public static synchronized Bundle dialog(String action, Session session, Bundle parameters) {
        System.out.println("[graph] dialog " + action + " " + describe(parameters));
        String me = null == session ? null : tokens.get(session.getAccessToken());
        if (null == me) {
            throw new FacebookException("Invalid OAuth access token.");
        }
        try {
            if ("feed".equals(action)) {
                Bundle values = new Bundle();
                values.putString("post_id", post(me, parameters).getString("id"));
                return values;
            }
            return invite(session.getApplicationId(), me, parameters);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    /** A story on the person's feed from the given fields (a picture's bytes are counted). */
    private static JSONObject post(String id, Bundle parameters) throws JSONException {
        JSONObject post = new JSONObject().put("id", id + "_" + (++serial)).put("from", person(id));
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            post.put(key, value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
        }
        posts.put(post.getString("id"), post);
        return post;
    }

    /** The requests dialog: the user sends it to everyone it offers. */
    private static Bundle invite(String applicationId, String id, Bundle parameters) throws JSONException {
        String requestId = String.valueOf(900000000L + (++serial));
        Bundle values = new Bundle();
        int i = 0;
        for (String to : friends(id)) {
            if ("app_non_users".equals(parameters.getString("filters")) && appUsers.contains(to)) {
                continue;
            }
            requests.put(requestId + "_" + to, new JSONObject().put("id", requestId + "_" + to)
                    .put("application", new JSONObject().put("id", applicationId)).put("from", person(id))
                    .put("to", person(to)).put("message", parameters.getString("message"))
                    .put("title", parameters.getString("title")));
            values.putString("to[" + i++ + "]", to);
        }
        if (i > 0) {
            values.putString("request", requestId);
        }
        return values;
    }

    /** The object's id and the named fields only (all with no field list). */
    private static JSONObject select(JSONObject json, String fields) throws JSONException {
        if (null == fields) {
            return json;
        }
        JSONObject selected = new JSONObject().put("id", json.get("id"));
        for (String field : fields.split(",")) {
            if (json.has(field)) {
                selected.put(field, json.get(field));
            }
        }
        return selected;
    }

    static String describe(Bundle bundle) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : null == bundle ? Collections.<String>emptySet() : bundle.keySet()) {
            Object value = bundle.get(key);
            values.put(key, value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
        }
        return values.toString();
    }
}
