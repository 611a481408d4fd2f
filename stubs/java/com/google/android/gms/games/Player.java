/*
 * Stand-in for Google Play Games' Player: the Games player of one Google account, with the
 * sessions it played on this device.
 */
package com.google.android.gms.games;

import java.util.UUID;

public class Player {
    private final String playerId;
    private final String displayName;
    public int sessions;
    public long lastPlayed;

    Player(String account) {
        playerId = "g" + number(account);
        displayName = account.substring(0, Math.max(1, account.indexOf('@')));
    }

    /** A stable decimal number for a name, as the services give each account its ids. */
    public static String number(String name) {
        return String.valueOf(UUID.nameUUIDFromBytes(name.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }

    /** Players here hold no buffer, so a player is its own frozen copy. */
    public Player freeze() {
        return this;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return "content://com.google.android.gms.games/icon/" + playerId;
    }

    @Override
    public String toString() {
        return "Player{" + playerId + ", " + displayName + "}";
    }
}
