/*
 * Stand-in for Google Play Games' Players API. The signed-in account's player is kept on this
 * device with every other Games player that signed in here; those are the players recently played
 * with.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Players {
    public interface LoadPlayersResult extends com.google.android.gms.common.api.Result {
        PlayerBuffer getPlayers();
    }

    /**
     * Kept in memory only, so every player is forgotten when the process ends.
     */
    private final Map<String, Player> played = new LinkedHashMap<>();

    Players() {
    }

    public synchronized Player getCurrentPlayer(GoogleApiClient client) {
        String account = client.getAccountName(Games.API);
        Player player = played.get(account);
        if (null == player) {
            player = new Player(account);
            played.put(account, player);
        }
        return player;
    }

    public String getCurrentPlayerId(GoogleApiClient client) {
        return getCurrentPlayer(client).getPlayerId();
    }

    /**
     * forceReload is ignored; the page holds at most pageSize other players who signed in here, in
     * first sign-in order.
     */
    public synchronized PendingResult<LoadPlayersResult> loadRecentlyPlayedWithPlayers(GoogleApiClient client, int pageSize, boolean forceReload) {
        Player current = getCurrentPlayer(client);
        final List<Player> page = new ArrayList<>();
        for (Player player : played.values()) {
            if (player != current && page.size() < pageSize) {
                page.add(player);
            }
        }
        return new PendingResult<LoadPlayersResult>(new LoadPlayersResult() {
            @Override
            public PlayerBuffer getPlayers() {
                return new PlayerBuffer(page);
            }

            @Override
            public Status getStatus() {
                return new Status(0, "SUCCESS");
            }
        });
    }
}
