package com.zalvovan.core;

/**
 * Session events that SessionImpl hands on to plug-ins. The update flag is 1 when the world is
 * set, 2 when it is removed, 3 for a new player made by a channel and 4 for a player loaded by one.
 */
public interface SessionCallback {
    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    void onUpdatedSession(int flag);
}
