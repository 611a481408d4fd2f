/*
 * Contract for a sign-in channel plugin. It covers identification (code, name, id key), option
 * flags and setup checks, plus sign-in, auto sign-in and sign-out that report through Session
 * listener types, and it inherits ApplicationCallback.
 */
package com.zalvovan.plugin;

import com.zalvovan.Session;
import com.zalvovan.core.ApplicationCallback;

public interface IChannel extends ApplicationCallback {
    String getCode();

    String getName();

    boolean provideCancelOption();

    boolean provideOption();

    void autoSignIn(Session.ChannelSignInListener listener);

    void signIn(Session.ConnectToChannelListener listener);

    void signOut(Session.DisconnectFromChannelListener listener);

    boolean checkConfiguration();

    void initialize();

    String getIdKey();

    void setChannel(String channelCode, String channelId, String channelToken, Session.ConnectToChannelListener connectToChannelListener);

    void print();
}
