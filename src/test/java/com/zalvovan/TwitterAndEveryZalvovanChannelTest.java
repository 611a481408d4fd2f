/*
 * Connects the Twitter channel and channel 0 through the Unity bridge, then checks profiles,
 * friends and the channel sign-in event that a later signIn reports. login plays the user on the
 * login screen a connect opens. It finds the activity started for a result, then either posts an
 * id to the login page and replays its redirect and cookies into the web view client, or presses
 * back. The helpers code, connect, find and freshPlayer come from GooglePlusChannelTest.
 */
package com.zalvovan;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.stub.CoreEndpoints;
import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGEveryZalvovanUnity;
import com.zalvovan.unity.NMGSessionUnity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.zalvovan.GooglePlusChannelTest.code;
import static com.zalvovan.GooglePlusChannelTest.connect;
import static com.zalvovan.GooglePlusChannelTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterAndEveryZalvovanChannelTest {
    @Test
    public void twitterProfileNeedsAConnectThenGivesTheSignedInUserAndSignInReportsALostSession() throws Exception {
        TestHost.signIn();
        GooglePlusChannelTest.freshPlayer();
        // Answers are collected in call order, so index 0 holds the first request and index 1 the
        // second.
        List<Object[]> answers = new ArrayList<>();
        Twitter.requestMyProfile((result, profile) -> answers.add(new Object[] {result, profile}));
        TestHost.await(() -> 1 == answers.size());
        // Before any connect, the profile request is refused with 196609.
        assertEquals(196609, ((Result) answers.get(0)[0]).getCode());

        // Connects channel 12 with the shared helper; its channel id then becomes the profile's
        // Twitter id.
        assertEquals(0, code(connect(12)));
        Twitter.requestMyProfile((result, profile) -> answers.add(new Object[] {result, profile}));
        TestHost.await(() -> 2 == answers.size());
        Twitter.TwitterProfile profile = (Twitter.TwitterProfile) answers.get(1)[1];
        assertEquals(NMGSessionUnity.nmg_session_getChannelId(12), profile.getTwitterID());
        assertEquals(NMGSessionUnity.nmg_session_getPlayerId(), profile.getPlayerID());
        assertTrue(profile.getFormattedScreenName().startsWith("player"));

        // Logging out of the Twitter library makes the next signIn find that channel's session
        // gone, which delegate 9 hears as 65538 for channel 12.
        com.twitter.sdk.android.Twitter.logOut();
        NMGSessionUnity.nmg_session_setChannelSignIn(9);
        NMGSessionUnity.nmg_session_signIn(1);
        JSONObject event = TestHost.message(9);
        assertEquals(65538, code(event));
        assertEquals(12, event.getInt("channelCode"));
        TestHost.message(1);
        // Handler 0 removes the channel sign-in delegate, as it removes the app-event delegates in
        // SessionStateTest.
        NMGSessionUnity.nmg_session_setChannelSignIn(0);
    }

    /** The login screen the connect opened; the user leaves it, or signs in on its page as id. */
    public static void login(String id) throws Exception {
        ShadowActivity.IntentForResult started;
        do {
            // Passes over what sign-in started without asking for a result (the billing deep links).
            started = shadowOf(TestHost.activity.get()).getNextStartedActivityForResult();
        } while (started.requestCode < 0);
        // The login screen is built from the exact intent the connect started, so it reads the
        // same extras.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup();
        if (null != id) {
            String loginUrl = SessionImpl.getInstance().getUrl("loginUrl");
            // The web view first loads the login page under loginUrl, with a query.
            assertTrue(shadowOf(login.get().webView).getLastLoadedUrl().startsWith(loginUrl + "/login?"));
            HttpURLConnection page = (HttpURLConnection) new URL(loginUrl + "/login").openConnection();
            // The test posts the id to the page over HTTP itself, with redirects off so the
            // Location header stays readable.
            page.setInstanceFollowRedirects(false);
            page.setDoOutput(true);
            page.getOutputStream().write(("id=" + id).getBytes());
            // Location may be relative, so it is resolved against the page URL.
            String next = new URL(page.getURL(), page.getHeaderField("Location")).toString();
            for (Map.Entry<String, List<String>> header : page.getHeaderFields().entrySet()) {
                // Stores each Set-Cookie value for the redirect target so the next page sees the
                // tokens. Header names are compared without case, and the null key of the status
                // line fails equalsIgnoreCase and adds nothing.
                for (String cookie : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : new ArrayList<String>()) {
                    CookieManager.getInstance().setCookie(next, cookie);
                }
            }
            // The redirect target is handed to the web view client as a page start, the step after
            // which the login activity must be finishing as asserted below.
            shadowOf(login.get().webView).getWebViewClient().onPageStarted(login.get().webView, next, null);
        } else {
            login.get().onBackPressed();
        }
        assertTrue(login.get().isFinishing());
        // The login's result code goes back to the launcher activity against the intent that
        // started it, the way Android returns an activity result.
        shadowOf(TestHost.activity.get()).receiveResult(started.intent, shadowOf(login.get()).getResultCode(), null);
    }

    @Test
    public void everyZalvovanSignsInOnItsPageThenGivesProfileAndBuddiesAndSignsInAgainByToken() throws Exception {
        StubServer server = TestHost.signIn();
        GooglePlusChannelTest.freshPlayer();
        NMGEveryZalvovanUnity.nmg_everyZalvovan_requestMyProfile(3);
        assertEquals(196609, code(TestHost.message(3)));

        NMGSessionUnity.nmg_session_connectToChannel(0, 2);
        login(null);
        // Leaving the login page makes the connect answer 131073.
        assertEquals(131073, code(TestHost.message(2)));

        // The page's token cookies are Base64 text that ends in '='.
        NMGSessionUnity.nmg_session_connectToChannel(0, 2);
        login("kim");
        assertEquals(0, code(TestHost.message(2)));
        // The cn that StubServer keeps for the account becomes the channel id of channel 0.
        String cn = server.channels.accounts.get("kim").cn;
        assertEquals(cn, NMGSessionUnity.nmg_session_getChannelId(0));

        NMGEveryZalvovanUnity.nmg_everyZalvovan_requestMyProfile(3);
        JSONObject profile = TestHost.message(3).getJSONObject("everyZalvovanProfile");
        assertEquals(cn, profile.getString("everyZalvovanId"));
        assertEquals("kim", profile.getString("nickname"));

        // Two other accounts of the service: lee plays this game as player LEE, park does not.
        for (String id : new String[] {"lee", "park"}) {
            HttpURLConnection page = (HttpURLConnection) new URL(SessionImpl.getInstance().getUrl("loginUrl") + "/login").openConnection();
            page.setInstanceFollowRedirects(false);
            page.setDoOutput(true);
            page.getOutputStream().write(("id=" + id).getBytes());
            // A 302 shows the login page took the id, which makes the account available in
            // server.channels below.
            assertEquals(302, page.getResponseCode());
        }
        // LEE goes straight into StubServer's players, linked to lee's cn under emailIdKey, so the
        // friends request can match lee to a player of this game.
        CoreEndpoints.Player lee = new CoreEndpoints.Player();
        lee.playerId = "LEE";
        lee.channels.put("emailIdKey", server.channels.accounts.get("lee").cn);
        server.core.players.put(lee.playerId, lee);

        NMGEveryZalvovanUnity.nmg_everyZalvovan_requestFriends(4);
        JSONObject friends = TestHost.message(4);
        assertEquals(0, code(friends));
        assertEquals("LEE", find(friends.getJSONArray("appFriendProfileList"), "lee").getString("playerId"));
        // park has no player here, so its entry carries no playerId.
        assertNull(find(friends.getJSONArray("nonAppFriendProfileList"), "park").optString("playerId", null));

        // Signing in again signs the account in with the persistent token its login page left.
        NMGSessionUnity.nmg_session_setChannelSignIn(9);
        NMGSessionUnity.nmg_session_signIn(1);
        JSONObject event = TestHost.message(9);
        assertEquals(0, code(event));
        assertEquals(0, event.getInt("channelCode"));
        assertTrue(server.requests.contains("POST /applicationSign"));
        TestHost.message(1);
        // Handler 0 removes the channel sign-in delegate again.
        NMGSessionUnity.nmg_session_setChannelSignIn(0);
    }
}
