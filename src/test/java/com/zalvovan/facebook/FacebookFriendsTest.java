/*
 * Robolectric tests cover the Facebook friend calls: the friends who play, invites to those who
 * don't, the inviters, deleting their requests, and feed posts. LocalGraph holds the app users,
 * requests and posts that the Facebook calls read and write, and StubServer holds the players.
 * signIn clears all of these and the recorded messages before each test. beaInvitesThenAriPlays
 * builds the shared scene for the friend and inviter tests. One account connects on the signed-in
 * player and sends invites, then disconnects, and a second account connects through
 * selectChannelConnectOption. Those tests then run as the second account.
 */
package com.zalvovan.facebook;

import com.facebook.LocalGraph;
import com.facebook.Session;
import com.zalvovan.TestHost;
import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGFacebookUnity;
import com.zalvovan.unity.NMGSessionUnity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.zalvovan.facebook.FacebookChannelTest.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Friends, invites, inviters and posts, with Bea's player made on this device first. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsTest {
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        Session.setActiveSession(null);
        // These LocalGraph collections are static, so a request or post left from one test would
        // break the size checks of 2 and 3 in another.
        LocalGraph.appUsers.clear();
        LocalGraph.requests.clear();
        LocalGraph.posts.clear();
        TestHost.messages.clear();
        server = TestHost.signIn();
        // The server and the session outlive each test: this player alone, with no channel yet.
        server.core.players.values().removeIf(player -> !player.playerId.equals(NMGSessionUnity.nmg_session_getPlayerId()));
        server.core.players.values().forEach(player -> player.channels.clear());
    }

    /** Bea connects on this player and invites her friends; then Ari connects and takes a new player. */
    private String beaInvitesThenAriPlays() throws Exception {
        // The signed-in player's id is kept before any connect so the friend and inviter checks
        // can compare profiles against it.
        String bea = NMGSessionUnity.nmg_session_getPlayerId();
        connectAs("100002");
        NMGFacebookUnity.nmg_facebook_inviteFriends("Come and build with me", "GoldenAge", 20);
        assertEquals(0, code(TestHost.message(20)));
        NMGSessionUnity.nmg_session_disconnectFromChannel(1, 21);
        assertEquals(0, code(TestHost.message(21)));

        LocalGraph.signInAs("100001");
        NMGSessionUnity.nmg_session_connectToChannel(1, 22);
        // Connecting 100001 here does not succeed directly: it answers 327683 and leaves a choice
        // for the next call to settle.
        assertEquals(327683, code(TestHost.message(22)));
        // Answering with option 3 for channel 1 and Facebook id 100001 completes the pending
        // connect on handler 23.
        NMGSessionUnity.nmg_session_selectChannelConnectOption(3, 1, null, "100001", "KOREA", 23);
        assertEquals(0, code(TestHost.message(23)));
        return bea;
    }

    /**
     * Every connect made through this helper answers on handler 24 and must succeed.
     */
    private void connectAs(String facebookId) throws Exception {
        LocalGraph.signInAs(facebookId);
        NMGSessionUnity.nmg_session_connectToChannel(1, 24);
        assertEquals(0, code(TestHost.message(24)));
    }

    @Test
    public void requestFriendsAnswersTheFriendsWhoPlay() throws Exception {
        String bea = beaInvitesThenAriPlays();
        NMGFacebookUnity.nmg_facebook_requestFriends(2);

        JSONObject message = TestHost.message(2);
        assertEquals(0, code(message));
        JSONArray friends = message.getJSONArray("facebookProfileList");
        // Exactly one profile is expected: the first account, whose player id was saved in bea.
        assertEquals(1, friends.length());
        assertEquals(bea, friends.getJSONObject(0).getString("playerId"));
        assertEquals("100002", friends.getJSONObject(0).getString("facebookId"));
        assertEquals("Bea Santos", friends.getJSONObject(0).getString("name"));
    }

    @Test
    public void inviteFriendsSendsTheCallersTitleAndMessageToFriendsWhoDoNotPlay() throws Exception {
        connectAs("100002");
        // An empty message is refused with 196610 and sends no request, which the size check of 2
        // below depends on.
        NMGFacebookUnity.nmg_facebook_inviteFriends("", "GoldenAge", 2);
        assertEquals(196610, code(TestHost.message(2)));

        NMGFacebookUnity.nmg_facebook_inviteFriends("Come and build with me", "GoldenAge", 3);
        JSONObject message = TestHost.message(3);
        assertEquals(0, code(message));
        // The string comparison also checks order, since JSONArray.toString keeps array order.
        assertEquals("[\"100001\",\"100003\"]", message.getJSONArray("facebookIdList").toString());
        for (JSONObject request : LocalGraph.requests.values()) {
            assertEquals("GoldenAge", request.getString("title"));
            assertEquals("Come and build with me", request.getString("message"));
        }
        assertEquals(2, LocalGraph.requests.size());
    }

    @Test
    public void requestInvitersAnswersWhoInvitedAndDeleteInvitersRemovesTheirRequests() throws Exception {
        String bea = beaInvitesThenAriPlays();
        NMGFacebookUnity.nmg_facebook_requestInviters(2);
        JSONObject message = TestHost.message(2);
        assertEquals(0, code(message));
        assertEquals(bea, message.getJSONArray("facebookProfileList").getJSONObject(0).getString("playerId"));

        // An empty id list is refused with the same code as an empty message.
        NMGFacebookUnity.nmg_facebook_deleteInviters("[]", 3);
        assertEquals(196610, code(TestHost.message(3)));
        NMGFacebookUnity.nmg_facebook_deleteInviters("[\"" + bea + "\"]", 4);
        assertEquals(0, code(TestHost.message(4)));
        // The deletion may reach LocalGraph after the answer, so the test waits until no request
        // addressed to 100001 remains.
        TestHost.await(() -> !LocalGraph.requests.containsKey(requestTo("100001")));
        // Only the other of the two invites is left.
        assertEquals(1, LocalGraph.requests.size());
    }

    /**
     * Finds the request id ending in _ plus the Facebook id. The key set is copied first so the
     * loop reads a fixed snapshot. "none" is returned on no match, so the await above treats a
     * missing request as already removed.
     */
    private static String requestTo(String facebookId) {
        for (String id : new ArrayList<>(LocalGraph.requests.keySet())) {
            if (id.endsWith("_" + facebookId)) {
                return id;
            }
        }
        return "none";
    }

    @Test
    public void postsReachTheFeedOnceEach() throws Exception {
        connectAs("100001");
        String image = new File("example/facebook-photo.png").getAbsolutePath();
        // An empty caption is refused with 196610 before anything is posted.
        NMGFacebookUnity.nmg_facebook_postPhoto("", image, 2);
        assertEquals(196610, code(TestHost.message(2)));

        NMGFacebookUnity.nmg_facebook_postPhoto("Our harbour", image, 3);
        assertEquals(0, code(TestHost.message(3)));
        NMGFacebookUnity.nmg_facebook_postStatusUpdateWithMessage("Level 12", "GoldenAge", null, "https://localhost/g", "Up", "A town", 4);
        assertEquals(0, code(TestHost.message(4)));
        NMGFacebookUnity.nmg_facebook_postStatusUpdate("GoldenAge", null, "https://localhost/g", "Up", "A town", "{\"name\":\"Harbour\"}", 5);
        assertEquals(0, code(TestHost.message(5)));
        // A later change of the Facebook session reaches none of the posts' callbacks again.
        NMGSessionUnity.nmg_session_disconnectFromChannel(1, 6);
        assertEquals(0, code(TestHost.message(6)));

        List<String> posts = new ArrayList<>();
        // The index checks below rely on the posts coming back in the order they were made.
        for (JSONObject post : LocalGraph.posts.values()) {
            posts.add(post.optString("message") + "|" + post.optString("name") + "|" + post.optString("picture"));
        }
        assertEquals(3, posts.size());
        // The photo post keeps its caption as message, has no name, and its picture field ends
        // with " bytes".
        assertTrue(posts.toString(), posts.get(0).startsWith("Our harbour||") && posts.get(0).endsWith(" bytes"));
        assertEquals("Level 12|GoldenAge|", posts.get(1));
        assertEquals("|Harbour|", posts.get(2));
        // Every answer for handlers 2 to 6 was already taken by message, so finding none left
        // shows that each call was answered only once, even after the disconnect.
        for (int handlerNum = 2; handlerNum <= 6; handlerNum++) {
            final int n = handlerNum;
            assertFalse(TestHost.messages.stream().anyMatch(m -> m.optInt("handlerNum") == n));
        }

        // The Facebook session closes while the permission to post is asked: the post is answered.
        connectAs("100001");
        NMGFacebookUnity.nmg_facebook_postStatusUpdateWithMessage("Level 13", "GoldenAge", null, "https://localhost/g", "Up", "A town", 7);
        Session.getActiveSession().closeAndClearTokenInformation();
        // The post still gets an answer, 131073, when the session closes before the permission
        // request completes.
        assertEquals(131073, code(TestHost.message(7)));
    }
}
