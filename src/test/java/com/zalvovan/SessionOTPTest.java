/*
 * Issues, looks up and copies one-time passwords through the Unity bridge, reading each answer
 * with TestHost.message and checking StubServer's session state. Most tests sign in first; the
 * last one resets the session so that no player is signed in. issue sends the request and waits
 * for the reply under the same handler number.
 */
package com.zalvovan;

import com.zalvovan.stub.SessionEndpoints;
import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGConfigurationUnity;
import com.zalvovan.unity.NMGSessionUnity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** OTP issue, info and copy from Unity against the stand-in auth server. */
@RunWith(RobolectricTestRunner.class)
public class SessionOTPTest {
    /**
     * Handler numbers tie each request to its reply; the tests use a different number per call so
     * an earlier reply cannot be taken for a later one.
     */
    private static JSONObject issue(int handlerNum) throws Exception {
        NMGSessionUnity.nmg_session_issueOTP(handlerNum);
        return TestHost.message(handlerNum);
    }

    @Test
    public void issuedOTPHasTheSetLength() throws Exception {
        StubServer server = TestHost.signIn();
        NMGConfigurationUnity.nmg_configuration_setOTPLength(12);
        JSONObject issued = issue(2);
        String otp = issued.getString("otp");
        assertEquals(12, otp.length());
        // StubServer keeps each issued OTP keyed by its text and records which player issued it.
        assertEquals(NMGSessionUnity.nmg_session_getPlayerId(), server.session.otps.get(otp).playerId);
    }

    @Test
    public void anotherPlayerFindsAndCopiesTheIssuingPlayer() throws Exception {
        TestHost.signIn();
        String issuer = NMGSessionUnity.nmg_session_getPlayerId();
        String otp = issue(10).getString("otp");

        // The reset drops the issuer's sign-in, so the sign-in that follows produces a second
        // player, the copier.
        NMGSessionUnity.nmg_session_resetSession();
        NMGSessionUnity.nmg_session_signIn(11);
        TestHost.message(11);
        String copier = NMGSessionUnity.nmg_session_getPlayerId();

        // Looking up the OTP as the copier returns the issuer's player id and region.
        NMGSessionUnity.nmg_session_requestOTPInfo(otp, 12);
        JSONObject info = TestHost.message(12).getJSONObject("otpInfo");
        assertEquals(otp, info.getString("otp"));
        assertEquals(issuer, info.getString("playerId"));
        assertEquals("KOREA", info.getString("region"));

        NMGSessionUnity.nmg_session_copyPlayerIdWithOTP(otp, 13);
        assertEquals(0, TestHost.message(13).getJSONObject("result").getInt("code"));
        // After the copy, the device holds the issuer's player id but no game token until it signs
        // in again.
        assertEquals(issuer, NMGSessionUnity.nmg_session_getPlayerId());
        assertEquals(null, NMGSessionUnity.nmg_session_getGameToken());

        // Signed in again as the issuer, the history names the player that copied it.
        NMGSessionUnity.nmg_session_signIn(14);
        TestHost.message(14);
        // Issuing again answers with the authentication history; its entry 0 is the copy made
        // above.
        JSONObject history = issue(15).getJSONArray("otpAuthenticationHistoryList").getJSONObject(0);
        assertEquals(copier, history.getString("playerId"));
        assertEquals("goldenagegb", history.getString("gameCode"));
    }

    @Test
    public void wrongOTPIsRefusedThenRestrictedPastTheFailCount() throws Exception {
        StubServer server = TestHost.signIn();
        NMGSessionUnity.nmg_session_requestOTPInfo("WRONG-OTP", 20);
        assertEquals(393217, TestHost.message(20).getJSONObject("result").getInt("code"));
        // The player has failed as often as the server lets a player fail.
        server.session.fails.put(NMGSessionUnity.nmg_session_getPlayerId(), SessionEndpoints.MAX_FAILS);
        NMGSessionUnity.nmg_session_copyPlayerIdWithOTP("ABCDEFGH", 21);
        JSONObject restricted = TestHost.message(21);
        assertEquals(393219, restricted.getJSONObject("result").getInt("code"));
        // The failCount in the answer counts this attempt too, so it is one past the stored
        // MAX_FAILS.
        assertEquals(SessionEndpoints.MAX_FAILS + 1, restricted.getJSONObject("restrictOTPInput").getInt("failCount"));
        assertTrue(restricted.getJSONObject("restrictOTPInput").getString("retryDateTime").length() > 0);
    }

    @Test
    public void otpNeedsASignedInPlayer() throws Exception {
        TestHost.boot();
        // The reset leaves no signed-in player, so both issue and copy answer with 196609.
        NMGSessionUnity.nmg_session_resetSession();
        assertEquals(196609, issue(30).getJSONObject("result").getInt("code"));
        NMGSessionUnity.nmg_session_copyPlayerIdWithOTP("ABCDEFGH", 31);
        assertEquals(196609, TestHost.message(31).getJSONObject("result").getInt("code"));
    }
}
