/*
 * Stand-in for Google Play Games' Stats API: each load counts a session of the signed-in player
 * on this device.
 */
package com.google.android.gms.games.stats;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

public class Stats {
    public interface LoadPlayerStatsResult extends com.google.android.gms.common.api.Result {
        PlayerStats getPlayerStats();
    }

    /**
     * forceReload is ignored and each call counts a new session, so two calls in a row give
     * sessions 1 then 2, days -1 then 0.
     */
    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
        Player player = Games.Players.getCurrentPlayer(client);
        long now = System.currentTimeMillis();
        int days = 0 == player.lastPlayed ? -1 : (int) ((now - player.lastPlayed) / 86400000L);
        player.sessions++;
        player.lastPlayed = now;
        final PlayerStats stats = new PlayerStats(player.sessions, days);
        return new PendingResult<LoadPlayerStatsResult>(new LoadPlayerStatsResult() {
            @Override
            public PlayerStats getPlayerStats() {
                return stats;
            }

            @Override
            public Status getStatus() {
                return new Status(0, "SUCCESS");
            }
        });
    }
}
