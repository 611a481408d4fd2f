/*
 * Stand-in for the Facebook SDK 3.x Session: a login to Facebook for this app (its id from the
 * manifest meta-data com.facebook.sdk.ApplicationId). The login and permission dialogs act as a
 * user who completes them (LocalGraph), the token is cached in the app's preferences so a later
 * open without login UI finds it, and state changes reach the callbacks on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 100;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static Session activeSession;

    private final SharedPreferences cache;
    private final String applicationId;
    private final List<StatusCallback> callbacks = new ArrayList<>();
    private final List<String> permissions = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    private Session(Context context) {
        cache = context.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
        String id = null;
        try {
            id = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        applicationId = id;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, null, callback);
    }

    /**
     * Opens from the cached token; else, with login UI allowed, the user logs in and grants the
     * read permissions asked; else returns null without calling back.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
                                            StatusCallback callback) {
        final Session session = new Session(activity);
        String token = session.cache.getString("token", null);
        if (null == token && !allowLoginUI) {
            return null;
        }
        session.addCallback(callback);
        setActiveSession(session);
        if (null != token) {
            session.accessToken = token;
            session.permissions.addAll(Arrays.asList(TextUtils.split(session.cache.getString("permissions", ""), ",")));
        } else {
            session.permissions.add("public_profile");
            if (null != permissions) {
                session.permissions.addAll(permissions);
            }
            session.accessToken = LocalGraph.logIn(session.applicationId, session.permissions);
        }
        session.save();
        session.change(SessionState.OPENED);
        return session;
    }

    /** The permission dialog: the user grants them. */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        System.out.println("[graph] permissions " + LocalGraph.tokens.get(accessToken) + " grants " + request.permissions);
        permissions.addAll(request.permissions);
        save();
        change(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        LocalGraph.logOut(accessToken);
        cache.edit().clear().commit();
        accessToken = null;
        permissions.clear();
        change(SessionState.CLOSED);
    }

    /** Nothing to hand on: the stand-in's dialogs finish without an activity. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return SessionState.OPENED == state || SessionState.OPENED_TOKEN_UPDATED == state;
    }

    public List<String> getPermissions() {
        return new ArrayList<>(permissions);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (null != callback && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    private void save() {
        cache.edit().putString("token", accessToken).putString("permissions", TextUtils.join(",", permissions)).commit();
    }

    /** The new state now; the callbacks registered at that moment hear of it on the main thread. */
    private void change(final SessionState newState) {
        state = newState;
        final List<StatusCallback> current;
        synchronized (callbacks) {
            current = new ArrayList<>(callbacks);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : current) {
                    synchronized (callbacks) {
                        if (!callbacks.contains(callback)) {
                            continue;
                        }
                    }
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }
}
