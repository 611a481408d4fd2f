/*
 * Stand-in for Twitter Kit's Twitter (a Fabric kit): its session manager, API clients and log-out.
 */
package com.twitter.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    /**
     * Held in memory only, so the signed-in session is lost when the process ends; the real kit
     * persists it.
     */
    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private static Twitter instance;
    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    @Override
    protected void onStart(Context context) {
        super.onStart(context);
        instance = this;
    }

    /** The started kit; null before Fabric.with. */
    public static Twitter getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }

    public static void logOut() {
        sessionManager.clearActiveSession();
    }
}
