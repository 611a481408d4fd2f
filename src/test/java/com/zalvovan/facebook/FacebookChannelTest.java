/*
 * Robolectric tests drive the session and Facebook calls meant for Unity against a signed-in
 * player on StubServer, and LocalGraph chooses which Facebook account the next login returns. Each
 * call passes a handler number, and the test reads that handler's JSON answer with
 * TestHost.message and checks it through code. signIn runs before every test. It drops the active
 * Facebook session and the recorded messages, then trims the server to the signed-in player with
 * no channels, so each test starts unconnected.
 */
package com.zalvovan.facebook;

import com.facebook.LocalGraph;
import com.facebook.Session;
import com.zalvovan.TestHost;
import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGFacebookUnity;
import com.zalvovan.unity.NMGSessionUnity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Facebook channel: connect, the next sign-in, login permissions and my profile. */
@RunWith(RobolectricTestRunner.class)
public class FacebookChannelTest {
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        // Without this, a Facebook session opened by an earlier test would still count as active
        // here.
        Session.setActiveSession(null);
        TestHost.messages.clear();
        server = TestHost.signIn();
        // The server and the session outlive each test: this player alone, with no channel yet.
        server.core.players.values().removeIf(player -> !player.playerId.equals(NMGSessionUnity.nmg_session_getPlayerId()));
        server.core.players.values().forEach(player -> player.channels.clear());
    }

    /**
     * Reads result.code from a handler's answer, where 0 is the success every test expects.
     * getJSONObject throws if the answer has no result object.
     */
    static int code(JSONObject message) throws Exception {
        return message.getJSONObject("result").getInt("code");
    }

    @Test
    public void connectBindsTheFacebookIdAndALaterSignInSignsFacebookInAgain() throws Exception {
        LocalGraph.signInAs("100001");
        // Handler 9 is registered before any connect, so the channel sign-in that the later
        // signIn(3) performs is reported there.
        NMGSessionUnity.nmg_session_setChannelSignIn(9);
        NMGSessionUnity.nmg_session_connectToChannel(1, 2);

        assertEquals(0, code(TestHost.message(2)));
        assertEquals("100001", NMGSessionUnity.nmg_session_getChannelId(1));
        // The binding must also exist on the server, stored under the player's facebookKey channel
        // entry, not only in the local session.
        assertEquals("100001", server.core.players.get(NMGSessionUnity.nmg_session_getPlayerId()).channels.get("facebookKey"));

        NMGSessionUnity.nmg_session_signIn(3);
        JSONObject channelSignIn = TestHost.message(9);
        assertEquals(0, code(channelSignIn));
        // channelCode 1 matches the channel number passed to connectToChannel above.
        assertEquals(1, channelSignIn.getInt("channelCode"));
    }

    @Test
    public void addedPermissionsAreAskedAtTheNextLogin() throws Exception {
        // The permission is added before any login, so the connect that follows asks for it
        // together with user_friends and email.
        NMGFacebookUnity.nmg_facebook_addPermissions("[\"user_birthday\"]");
        LocalGraph.signInAs("100003");
        NMGSessionUnity.nmg_session_connectToChannel(1, 2);

        assertEquals(0, code(TestHost.message(2)));
        List<String> permissions = Session.getActiveSession().getPermissions();
        assertTrue(permissions.toString(), permissions.containsAll(List.of("user_birthday", "user_friends", "email")));
    }

    @Test
    public void requestMyProfileAnswersTheConnectedAccountAndNeedsFacebookFirst() throws Exception {
        NMGFacebookUnity.nmg_facebook_requestMyProfile(2);
        JSONObject notConnected = TestHost.message(2);
        // With no open Facebook session the call fails at once with 196609 and the message below.
        assertEquals(196609, code(notConnected));
        assertEquals("Facebook session is null or not opened", notConnected.getJSONObject("result").getString("message"));

        LocalGraph.signInAs("100004");
        NMGSessionUnity.nmg_session_connectToChannel(1, 3);
        assertEquals(0, code(TestHost.message(3)));
        NMGFacebookUnity.nmg_facebook_requestMyProfile(4);

        JSONObject message = TestHost.message(4);
        assertEquals(0, code(message));
        JSONObject profile = message.getJSONObject("facebookProfile");
        assertEquals(NMGSessionUnity.nmg_session_getPlayerId(), profile.getString("playerId"));
        assertEquals("100004", profile.getString("facebookId"));
        // The name is whatever LocalGraph holds for account 100004.
        assertEquals("Dee Park", profile.getString("name"));
    }
}
