/*
 * Robolectric tests that drive channel linking through the Unity session and Google bridge calls
 * against a stub server. Each answer is read from TestHost using the id passed with the call.
 * Helpers set the device's Google account, start a fresh signed-in player, connect to a channel,
 * pick an option from a conflict answer and find a friend by nickname. The tests share SDK and
 * server state, so each one builds its own players instead of relying on a clean start. Assertions
 * check both the SDK's view and the stub server's player records.
 */
package com.zalvovan;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGGoogleUnity;
import com.zalvovan.unity.NMGSessionUnity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Channel linking (the decision table in ChannelManager) through the GooglePlus channel. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusChannelTest {
    /** The device's Google account becomes name, as the start's account line does. */
    public static void account(String name) {
        // Removes every existing Google account first, so the device holds exactly one and the
        // next connect uses it.
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        for (Account account : accounts.getAccountsByType("com.google")) {
            accounts.removeAccountExplicitly(account);
        }
        accounts.addAccountExplicitly(new Account(name, "com.google"), null, null);
    }

    /** A new player on this device (the SDK and the server keep their state between tests). */
    static String freshPlayer() throws Exception {
        // Resetting before sign-in makes the sign-in create a new player; its answer on id 1 is
        // read before the player id is taken.
        NMGSessionUnity.nmg_session_resetSession();
        NMGSessionUnity.nmg_session_signIn(1);
        TestHost.message(1);
        return NMGSessionUnity.nmg_session_getPlayerId();
    }

    static JSONObject connect(int code) throws Exception {
        // The channel code is passed through unchanged; the answer always comes on id 2.
        NMGSessionUnity.nmg_session_connectToChannel(code, 2);
        return TestHost.message(2);
    }

    static int code(JSONObject message) throws Exception {
        return message.getJSONObject("result").getInt("code");
    }

    static int select(JSONObject option) throws Exception {
        // A missing playerId, channelId or region is sent as null. type and channelCode are read
        // from the option as they are, so a test can change channelCode before selecting.
        NMGSessionUnity.nmg_session_selectChannelConnectOption(option.getInt("type"), option.getInt("channelCode"),
                option.optString("playerId", null), option.optString("channelId", null), option.optString("region", null), 4);
        return code(TestHost.message(4));
    }

    static JSONObject find(JSONArray profiles, String nickname) throws Exception {
        for (int i = 0; i < profiles.length(); i++) {
            if (nickname.equals(profiles.getJSONObject(i).getString("nickname"))) {
                return profiles.getJSONObject(i);
            }
        }
        // Fails the test, listing all the profiles, when no nickname matches.
        throw new AssertionError(nickname + " not in " + profiles);
    }

    @Test
    public void connectBindsANewAccountToThePlayerAndRefusesBeforeSignInAndUnknownCodes() throws Exception {
        StubServer server = TestHost.boot();
        NMGSessionUnity.nmg_session_resetSession();
        account("bind@gmail.com");
        // Connecting right after a reset, with no signed-in player, is refused with this code.
        assertEquals(196609, code(connect(5)));

        String playerId = freshPlayer();
        assertEquals(0, code(connect(5)));
        String googleId = NMGSessionUnity.nmg_session_getChannelId(5);
        // The linked Google id starts with "g", and the server stores the same id under the
        // player's googleKey.
        assertTrue(googleId.startsWith("g"));
        assertEquals(googleId, server.core.players.get(playerId).channels.get("googleKey"));
        // Channel code 7 is refused with a code different from the no-player case.
        assertEquals(196610, code(connect(7)));
    }

    @Test
    public void aTakenAccountOffersLoadWhereCancelKeepsThePlayerAndLoadSwitchesToTheOwner() throws Exception {
        // This test and the later ones sign in through TestHost instead of calling boot.
        TestHost.signIn();
        String owner = freshPlayer();
        account("taken@gmail.com");
        connect(5);

        String player = freshPlayer();
        JSONObject message = connect(5);
        // The account already belongs to owner, so the answer offers type 0 first and type 2
        // second, and only the type 2 option names the owning player.
        assertEquals(327682, code(message));
        JSONArray options = message.getJSONArray("channelConnectOptionList");
        assertEquals(0, options.getJSONObject(0).getInt("type"));
        assertEquals(2, options.getJSONObject(1).getInt("type"));
        assertEquals(owner, options.getJSONObject(1).getString("playerId"));

        // Picking type 0 keeps the current player and leaves channel 5 unlinked for it.
        assertEquals(0, select(options.getJSONObject(0)));
        assertEquals(player, NMGSessionUnity.nmg_session_getPlayerId());
        assertEquals(null, NMGSessionUnity.nmg_session_getChannelId(5));

        options = connect(5).getJSONArray("channelConnectOptionList");
        // The option's channelCode is changed before select: with 7 it is refused, and with 5 it
        // switches the session to the owner.
        assertEquals(196610, select(options.getJSONObject(1).put("channelCode", 7)));
        assertEquals(0, select(options.getJSONObject(1).put("channelCode", 5)));
        assertEquals(owner, NMGSessionUnity.nmg_session_getPlayerId());
    }

    @Test
    public void aSecondAccountOffersCreateWhichMakesANewPlayerHoldingIt() throws Exception {
        StubServer server = TestHost.signIn();
        String player = freshPlayer();
        account("first@gmail.com");
        connect(5);
        String first = NMGSessionUnity.nmg_session_getChannelId(5);

        account("second@gmail.com");
        JSONObject message = connect(5);
        // A player already holding one Google account gets this code for a second account, with a
        // type 3 option at index 1.
        assertEquals(327683, code(message));
        JSONArray options = message.getJSONArray("channelConnectOptionList");
        assertEquals(3, options.getJSONObject(1).getInt("type"));
        assertEquals(0, select(options.getJSONObject(1)));

        String created = NMGSessionUnity.nmg_session_getPlayerId();
        assertNotEquals(player, created);
        assertEquals(NMGSessionUnity.nmg_session_getChannelId(5), server.core.players.get(created).channels.get("googleKey"));
        // The first player still holds its first account after the new player takes the second.
        assertEquals(first, server.core.players.get(player).channels.get("googleKey"));
    }

    @Test
    public void signInSignsTheLinkedChannelInAndDisconnectUnlinksIt() throws Exception {
        TestHost.signIn();
        freshPlayer();
        account("linked@gmail.com");
        connect(5);
        // The channel sign-in event is read on id 9, and the sign-in answer on id 1 after it.
        NMGSessionUnity.nmg_session_setChannelSignIn(9);
        NMGSessionUnity.nmg_session_signIn(1);
        JSONObject event = TestHost.message(9);
        assertEquals(0, code(event));
        assertEquals(5, event.getInt("channelCode"));
        TestHost.message(1);

        NMGSessionUnity.nmg_session_disconnectFromChannel(5, 6);
        assertEquals(0, code(TestHost.message(6)));
        assertEquals(null, NMGSessionUnity.nmg_session_getChannelId(5));
        NMGSessionUnity.nmg_session_disconnectFromChannel(7, 6);
        // Disconnecting code 7 gets the same refusal code as connecting it.
        assertEquals(196610, code(TestHost.message(6)));
        NMGSessionUnity.nmg_session_setChannelSignIn(0);
    }

    @Test
    public void profileAndFriendsComeFromTheSignedInAccountAndTheServersRecords() throws Exception {
        StubServer server = TestHost.signIn();
        String park = freshPlayer();
        NMGGoogleUnity.nmg_google_requestMyProfile(3);
        // With no account linked yet, the profile request is refused.
        assertEquals(196609, code(TestHost.message(3)));
        account("park@gmail.com");
        connect(5);

        freshPlayer();
        // The plus scope is on only while kim is linked, and it is turned off again before the
        // profile and friends requests.
        NMGGoogleUnity.nmg_google_setAddPlusScope(true);
        assertTrue(NMGGoogleUnity.nmg_google_getAddPlusScope());
        account("kim@gmail.com");
        connect(5);
        String kim = NMGSessionUnity.nmg_session_getChannelId(5);
        assertTrue(server.channels.googleMappings.containsValue(kim));
        account("choi@gmail.com");
        // choi is declined with option 0, so it stays unlinked and later appears among the non-app
        // friends with no player id.
        select(connect(5).getJSONArray("channelConnectOptionList").getJSONObject(0));
        account("kim@gmail.com");
        // Reconnecting kim makes it the current Google account for the profile and friends
        // requests that follow.
        connect(5);
        NMGGoogleUnity.nmg_google_setAddPlusScope(false);

        NMGGoogleUnity.nmg_google_requestMyProfile(3);
        JSONObject profile = TestHost.message(3).getJSONObject("googleProfile");
        assertEquals(kim, profile.getString("googleId"));
        assertEquals("kim", profile.getString("nickname"));
        assertEquals(NMGSessionUnity.nmg_session_getPlayerId(), profile.getString("playerId"));

        NMGGoogleUnity.nmg_google_requestFriends(5);
        JSONObject friends = TestHost.message(5);
        assertEquals(0, code(friends));
        // park was linked to the first fresh player, so it appears as an app friend carrying that
        // player's id.
        assertEquals(park, find(friends.getJSONArray("appFriendProfileList"), "park").getString("playerId"));
        assertTrue(find(friends.getJSONArray("nonAppFriendProfileList"), "choi").isNull("playerId"));
        // The log counts the friends who play and those who do not, each in its own slot.
        TestHost.await(() -> !server.core.logs(101, 1).isEmpty());
        // The first log that TestHost.await found holds both counts under I_LogDes.
        JSONObject counts = server.core.logs(101, 1).get(0).getJSONObject("I_LogDes");
        // Both counts are compared as one string, so a failure shows the two pairs side by side.
        assertEquals(friends.getJSONArray("appFriendProfileList").length() + " " + friends.getJSONArray("nonAppFriendProfileList").length(),
                counts.getInt("PlayBuddy_CNT") + " " + counts.getInt("UnplayBuddy_CNT"));
    }
}
