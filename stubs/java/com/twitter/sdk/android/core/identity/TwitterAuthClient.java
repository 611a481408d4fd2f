/*
 * Stand-in for Twitter Kit's TwitterAuthClient. Authorizing signs in this device's Twitter
 * account (the stand-in's own local account, numbered from the device's Android ID) for the
 * app's consumer key; it needs the Twitter kit started with a consumer key and secret.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.util.UUID;

public class TwitterAuthClient {
    /**
     * Unlike Twitter Kit, which shows a sign-in screen and finishes through onActivityResult, this
     * stub calls back at once with a session it builds itself.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        Twitter kit = Twitter.getInstance();
        TwitterAuthConfig config = null == kit ? null : kit.getAuthConfig();
        if (null == config || null == config.getConsumerKey() || null == config.getConsumerSecret()) {
            callback.failure(new TwitterException("Twitter consumer key and secret are required"));
            return;
        }
        String androidId = Settings.Secure.getString(kit.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        long id = number("twitter|" + androidId);
        String screenName = "player" + id % 100000;
        User user = new User(id, "Player " + id % 100000, "content://com.twitter.sdk.android/profile_image/" + id, screenName);
        TwitterAuthToken token = new TwitterAuthToken(id + "-" + number(config.getConsumerKey() + "|" + id + "|" + System.nanoTime()),
                Long.toHexString(number(config.getConsumerSecret() + "|" + id)));
        TwitterSession session = new TwitterSession(token, user);
        Twitter.getSessionManager().setActiveSession(session);
        callback.success(new Result<TwitterSession>(session));
    }

    /**
     * Empty, whereas Twitter Kit's hands the sign-in result to the waiting callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static long number(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
    }
}
