/*
 * Exercises session state that the Unity bridge exposes: the world setting and its logs, refusal
 * of concurrent sign-ins, reset, the cipher data handed out after sign-in, and app-event deep
 * links delivered to the activity. Results are read from four places: the values the bridge
 * returns, StubServer's players and logs, the messages TestHost collects, and Robolectric's latest
 * alert dialog.
 */
package com.zalvovan;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGAppEventsUnity;
import com.zalvovan.unity.NMGSessionUnity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** World, reset, cipher keys and app-event deep links from Unity. */
@RunWith(RobolectricTestRunner.class)
public class SessionStateTest {
    @Test
    public void worldIsLowerCasedLimitedAndLogged() throws Exception {
        StubServer server = TestHost.signIn();
        NMGSessionUnity.nmg_session_setWorld("World-01");
        assertEquals("world-01", NMGSessionUnity.nmg_session_getWorld());
        // The twelve-character name is not accepted, so the earlier lower-cased world-01 stays
        // set.
        NMGSessionUnity.nmg_session_setWorld("World-Eleven");
        assertEquals("world-01", NMGSessionUnity.nmg_session_getWorld());
        // Setting a world is logged under 1 and 20 with the lower-cased id in WorldId; removing it
        // is logged under 1 and 21.
        TestHost.await(() -> !server.core.logs(1, 20).isEmpty());
        assertEquals("world-01", server.core.logs(1, 20).get(0).getJSONObject("I_LogDes").getString("WorldId"));

        NMGSessionUnity.nmg_session_removeWorld();
        assertNull(NMGSessionUnity.nmg_session_getWorld());
        TestHost.await(() -> !server.core.logs(1, 21).isEmpty());
    }

    @Test
    public void signInsWhileOneIsUnderwayAreRefused() throws Exception {
        TestHost.boot();
        // All three calls run before the looper does, so 4 and 5 arrive while 3 is underway; the
        // code helper from GooglePlusChannelTest reads each result code.
        NMGSessionUnity.nmg_session_signIn(3);
        NMGSessionUnity.nmg_session_signIn(4);
        NMGSessionUnity.nmg_session_signIn(5);
        assertEquals(196614, GooglePlusChannelTest.code(TestHost.message(4)));
        assertEquals(196614, GooglePlusChannelTest.code(TestHost.message(5)));
        assertEquals(0, GooglePlusChannelTest.code(TestHost.message(3)));
    }

    @Test
    public void resetGivesANewPlayerAndDeviceKey() throws Exception {
        StubServer server = TestHost.signIn();
        String before = NMGSessionUnity.nmg_session_getPlayerId();
        NMGSessionUnity.nmg_session_setWorld("w1");
        // A world is set before the reset to show that the reset clears it too.
        NMGSessionUnity.nmg_session_resetSession();

        String after = NMGSessionUnity.nmg_session_getPlayerId();
        assertNotEquals(before, after);
        assertNull(NMGSessionUnity.nmg_session_getGameToken());
        assertNull(NMGSessionUnity.nmg_session_getWorld());
        // The new player only reaches StubServer at sign-in, so the device keys are compared after
        // it.
        NMGSessionUnity.nmg_session_signIn(2);
        TestHost.message(2);
        assertNotEquals(server.core.players.get(before).deviceKey, server.core.players.get(after).deviceKey);
    }

    @Test
    public void cipherKeysFromSignInEncryptAndDecrypt() throws Exception {
        StubServer server = TestHost.signIn();
        String playerId = NMGSessionUnity.nmg_session_getPlayerId();
        // For this player, derive yields at least 64 characters. Type 0 takes characters 0 to 9 as
        // its key. Type 1 takes 10 to 41 as its key and 32 to 63 as its initial vector, so those
        // two ranges share characters 32 to 41.
        String keys = StubServer.derive("cipher", playerId, server.core.players.get(playerId).deviceKey);
        assertEquals(keys.substring(0, 10), new JSONObject(NMGSessionUnity.nmg_session_getCipherData(0)).getString("secretKey"));
        JSONObject aes = new JSONObject(NMGSessionUnity.nmg_session_getCipherData(1));
        assertEquals(keys.substring(10, 42), aes.getString("secretKey"));
        assertEquals(keys.substring(32, 64), aes.getString("aesInitialVector"));

        // Every CipherType must round-trip, and its encrypted output must differ from the plain
        // text.
        for (CipherType type : CipherType.values()) {
            Cipher cipher = Session.getInstance().getCipherData(type);
            String encrypted = cipher.encrypt("stage 3, score 1200");
            assertNotEquals("stage 3, score 1200", encrypted);
            assertEquals("stage 3, score 1200", cipher.decrypt(encrypted));
        }

        // Without sign-in keys there is no cipher data.
        NMGSessionUnity.nmg_session_resetSession();
        assertNull(NMGSessionUnity.nmg_session_getCipherData(0));
    }

    @Test
    public void appEventDeepLinksReachUnityOrAlert() throws Exception {
        TestHost.boot();
        // Deep-link messages arrive under handler 40 and reward messages under handler 41.
        NMGAppEventsUnity.nmg_appEvents_setDeepLinkDelegate(40);
        NMGAppEventsUnity.nmg_appEvents_setRewardDelegate(41);
        // newIntent hands the link to the activity that is already running, the path a link takes
        // into a live app.
        TestHost.activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmgoldenagegb://app.event.manager/event?id=7")));
        assertEquals("nmgoldenagegb://app.event.manager/event?id=7", TestHost.message(40).getString("uri"));

        TestHost.activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmgoldenagegb://app.event.manager/purchase?resultCode=0")));
        // With resultCode 0, the test only needs the reward message to arrive.
        TestHost.message(41);

        TestHost.activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmgoldenagegb://app.event.manager/purchase?resultCode=3")));
        // A nonzero resultCode leads to an alert whose message carries the code in parentheses.
        TestHost.await(() -> null != ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Purchase failed(3)", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Handler 0 removes both delegates: later links reach no one, and nothing breaks.
        NMGAppEventsUnity.nmg_appEvents_setDeepLinkDelegate(0);
        NMGAppEventsUnity.nmg_appEvents_setRewardDelegate(0);
        TestHost.activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmgoldenagegb://app.event.manager/event?id=8")));
        TestHost.activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmgoldenagegb://app.event.manager/purchase?resultCode=0")));
        // Idles the main looper so that any message the last two links could post has been added
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Messages from the earlier links were already taken off the list by message(), so any
        // remaining one at 40 or above must have come from the last two links.
        assertTrue(TestHost.messages.stream().noneMatch(message -> message.optInt("handlerNum") >= 40));
    }
}
