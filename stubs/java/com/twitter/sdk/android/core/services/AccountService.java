/*
 * Stand-in for Twitter Kit's AccountService: verify_credentials answers with the session's user
 * while the session is still the signed-in one.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> callback) {
        if (session != Twitter.getSessionManager().getActiveSession()) {
            callback.failure(new TwitterException("401 Invalid or expired token"));
        } else {
            callback.success(new Result<User>(session.getUser()));
        }
    }
}
