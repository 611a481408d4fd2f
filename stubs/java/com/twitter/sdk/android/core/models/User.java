/*
 * Stand-in for Twitter Kit's User model.
 */
package com.twitter.sdk.android.core.models;

/**
 * Keeps four of the many fields of Twitter Kit's User.
 */
public class User {
    public final long id;
    public final String name;
    public final String profileImageUrl;
    public final String screenName;

    public User(long id, String name, String profileImageUrl, String screenName) {
        this.id = id;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
        this.screenName = screenName;
    }
}
