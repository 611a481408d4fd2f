/*
 * Stand-in for Google Play Games' Games entry point: the APIs, sign-out and the server auth code,
 * which is made on this device from the web client ID and the player.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.stats.Stats;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("games");
    public static final Players Players = new Players();
    public static final Stats Stats = new Stats();

    public interface GetServerAuthCodeResult extends com.google.android.gms.common.api.Result {
        String getCode();
    }

    private Games() {
    }

    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        final boolean known = null != serverClientId && !serverClientId.isEmpty();
        final String code = known ? Player.number(serverClientId + "|" + Players.getCurrentPlayerId(client) + "|" + System.nanoTime()) : null;
        return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult() {
            @Override
            public String getCode() {
                return code;
            }

            @Override
            public Status getStatus() {
                return known ? new Status(0, "SUCCESS") : new Status(1, "no server client ID");
            }
        });
    }

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        // Answers success without touching the client, which stays connected with its account; the
        // real call signs the player out.
        return new PendingResult<Status>(new Status(0, "SUCCESS"));
    }
}
