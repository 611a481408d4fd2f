/*
 * Checks the Facebook, GooglePlus and Twitter facades of net.zalvovan against the local services.
 * Each test signs in through TestHost, connects a channel through Session, then calls a facade's
 * request methods. Every listener pushes its arguments into one Answers queue, and answers.next()
 * waits for and removes the oldest, so each assertion takes one listener call in the order the
 * requests were made. A result code of 0 is the expected success, read from the first argument
 * with code().
 */
package net.zalvovan;

import com.facebook.LocalGraph;
import com.zalvovan.GooglePlusChannelTest;
import com.zalvovan.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Iterator;

import static net.zalvovan.Answers.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The channel facades (Facebook, GooglePlus, Twitter): com.zalvovan's answers, converted. */
@RunWith(RobolectricTestRunner.class)
public class NetChannelsTest {
    /**
     * JUnit 4 makes a new instance for each test method, so this queue never carries answers from
     * one test into another.
     */
    private final Answers answers = new Answers();

    /**
     * The connect answer lands in the queue, so the caller must take it with answers.next() before
     * reading the answer to any later request.
     */
    private void connect(Session.Channel channel) {
        Session.getInstance().connectToChannel(channel, (result, options) -> answers.add(result, options));
    }

    @Test
    public void facebookProfileAndTheCallersWordsInInvitationAndPosts() throws Exception {
        TestHost.signIn();
        // The local graph is signed in as id 100002, which the profile assertion below expects as
        // the Facebook id.
        LocalGraph.signInAs("100002");
        connect(Session.Channel.Facebook);
        assertEquals(0, code(answers.next()));
        Facebook.requestMyProfile((result, profile) -> answers.add(result, profile));
        Facebook.FacebookProfile bea = (Facebook.FacebookProfile) answers.next()[1];
        // The profile's player id must equal the session's player id, which ties the channel
        // profile to the player signed in at the start.
        assertEquals(Session.getInstance().getPlayerID() + " 100002 Bea Santos", bea.getPlayerID() + " " + bea.getFacebookID() + " " + bea.getName());
        Facebook.requestFriends((result, profiles) -> answers.add(result, profiles));
        Object[] friends = answers.next();
        // "0 []" is the code followed by the list's string form, so a successful request here
        // returns an empty friends list.
        assertEquals("0 []", code(friends) + " " + friends[1]);

        Facebook.inviteFriends("GoldenAge", "Come and play", (result, ids) -> answers.add(result, ids));
        // The invite listener's second argument is the list of invited ids.
        assertEquals("[100001, 100003]", answers.next()[1].toString());
        // Only the first stored request is read; its title carries the first inviteFriends
        // argument and its message the second.
        JSONObject request = LocalGraph.requests.values().iterator().next();
        assertEquals("GoldenAge: Come and play", request.getString("title") + ": " + request.getString("message"));

        Facebook.postStatusUpdate("https://localhost/g", "GoldenAge", "A harbour town", "Level 12", "Harbours", "https://localhost/p.png",
                result -> answers.add(result));
        assertEquals(0, code(answers.next()));
        Facebook.postStatusUpdate("https://localhost/g", "GoldenAge", "A harbour town", "Come and play", "Harbours", Collections.singletonMap("ref", "invite"),
                result -> answers.add(result));
        assertEquals(0, code(answers.next()));
        Iterator<JSONObject> posts = LocalGraph.posts.values().iterator();
        JSONObject post = posts.next();
        // The arguments are taken in order as link, name, description, message, caption and
        // picture, so "Level 12" is read back as the message; the test relies on the posts
        // iterating in the order they were made.
        assertEquals("https://localhost/g GoldenAge A harbour town Harbours Level 12 https://localhost/p.png",
                post.getString("link") + " " + post.getString("name") + " " + post.getString("description") + " " + post.getString("caption") + " "
                        + post.getString("message") + " " + post.getString("picture"));
        post = posts.next();
        // The second overload takes a map instead of a picture, and its "ref" entry is expected as
        // a top-level field of the post.
        assertEquals("https://localhost/g GoldenAge A harbour town Harbours invite",
                post.getString("link") + " " + post.getString("name") + " " + post.getString("description") + " " + post.getString("caption") + " " + post.getString("ref"));
    }

    @Test
    public void googlePlusProfileAndFriendsOfTheConnectedAccount() throws Exception {
        TestHost.signIn();
        GooglePlus.setAddPlusScope(true);
        // The flag set on the net.zalvovan facade must read back from com.zalvovan.GooglePlus.
        assertTrue(com.zalvovan.GooglePlus.getAddPlusScope());
        GooglePlusChannelTest.account("kim@gmail.com");
        connect(Session.Channel.GooglePlus);
        assertEquals(0, code(answers.next()));
        GooglePlus.requestMyProfile((result, profile) -> answers.add(result, profile));
        GooglePlus.GooglePlusProfile kim = (GooglePlus.GooglePlusProfile) answers.next()[1];
        assertEquals(Session.getInstance().getPlayerID() + " " + Session.getInstance().getChannelID(Session.Channel.GooglePlus) + " kim",
                kim.getPlayerID() + " " + kim.getGooglePlusID() + " " + kim.getNickname());
        GooglePlus.requestFriends((result, friends, invitable) -> answers.add(result, friends, invitable));
        Object[] friends = answers.next();
        // The friends listener has three arguments, and both lists are expected to be empty.
        assertEquals("0 [] []", code(friends) + " " + friends[1] + " " + friends[2]);
    }

    @Test
    public void twitterProfileNeedsAConnect() throws Exception {
        TestHost.signIn();
        Twitter.requestMyProfile((result, profile) -> answers.add(result, profile));
        Object[] refused = answers.next();
        // Before any Twitter connect, the profile request is answered with this code and a null
        // profile.
        assertEquals(196609, code(refused));
        assertNull(refused[1]);

        connect(Session.Channel.Twitter);
        assertEquals(0, code(answers.next()));
        Twitter.requestMyProfile((result, profile) -> answers.add(result, profile));
        Twitter.TwitterProfile profile = (Twitter.TwitterProfile) answers.next()[1];
        // After the connect, the Twitter id equals the session's channel id for Twitter.
        assertEquals(Session.getInstance().getPlayerID() + " " + Session.getInstance().getChannelID(Session.Channel.Twitter),
                profile.getPlayerID() + " " + profile.getTwitterID());
    }
}
