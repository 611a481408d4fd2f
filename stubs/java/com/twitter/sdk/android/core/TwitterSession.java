/*
 * Stand-in for Twitter Kit's TwitterSession: a signed-in user and its token.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

/**
 * Built from a User, unlike Twitter Kit's id-and-name constructor.
 */
public class TwitterSession {
    private final TwitterAuthToken authToken;
    private final User user;

    public TwitterSession(TwitterAuthToken authToken, User user) {
        this.authToken = authToken;
        this.user = user;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return user.id;
    }

    public User getUser() {
        return user;
    }
}
