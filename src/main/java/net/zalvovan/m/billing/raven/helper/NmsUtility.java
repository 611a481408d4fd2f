package net.zalvovan.m.billing.raven.helper;

import com.zalvovan.Session;

public class NmsUtility {

    /** The signed-in player of the game SDK, or "" before a session exists. */
    public static String getPlayerID() {
        Session session = Session.getInstance();
        return null == session ? "" : session.getPlayerID();
    }
}
