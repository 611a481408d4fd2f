/*
 * Calls net.zalvovan.Session and Configuration the way a native game would, and checks each answer
 * against com.zalvovan's own state. signedIn() launches the launcher activity, creates the session
 * from it, waits until SessionImpl reports INITIALIZED and only then signs in. Listener calls are
 * queued in Answers and taken in call order. Calling resetSession and then signIn gives a test a
 * second player in the same process, which is how a channel or OTP owned by the first player gets
 * found and taken over.
 */
package net.zalvovan;

import com.zalvovan.GooglePlusChannelTest;
import com.zalvovan.TestHost;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static net.zalvovan.Answers.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** net.zalvovan.Session and Configuration as a native game calls them: com.zalvovan's answers, converted. */
@RunWith(RobolectricTestRunner.class)
public class NetSessionTest {
    private final Answers answers = new Answers();

    private void signIn(Session session) throws Exception {
        session.signIn((result, options) -> answers.add(result, options));
        Object[] signedIn = answers.next();
        // A sign-in must answer code 0 with an empty options list.
        assertEquals("0 []", code(signedIn) + " " + signedIn[1]);
    }

    /** The launcher activity, then createSession and signIn through this package. */
    private Session signedIn() throws Exception {
        TestHost.launch();
        assertTrue(Session.createSession(TestHost.activity.get()));
        // createSession returning true does not mean the session is ready, so the status is polled
        // before signIn.
        TestHost.await(() -> SessionStatus.INITIALIZED == SessionImpl.getInstance().getStatus());
        signIn(Session.getInstance());
        return Session.getInstance();
    }

    @Test
    public void cipherKeysAreTheSessions() throws Exception {
        Session session = signedIn();
        com.zalvovan.Session sdk = com.zalvovan.Session.getInstance();
        // For each cipher type, the net cipher must give the same ciphertext as the SDK cipher of
        // the type with the same value, and must decrypt its own output back to the input.
        for (CipherType type : CipherType.values()) {
            Cipher cipher = session.getCipherData(type);
            String sealed = cipher.encrypt("gold=1200");
            assertEquals(sdk.getCipherData(com.zalvovan.CipherType.valueOf(type.getValue())).encrypt("gold=1200"), sealed);
            assertEquals("gold=1200", cipher.decrypt(sealed));
        }
        // A null type gives a null cipher rather than an exception.
        assertNull(session.getCipherData(null));
    }

    @Test
    public void channelConnectLoadsTheOwnerAndDisconnectUnbinds() throws Exception {
        Session session = signedIn();
        List<Session.Channel> signIns = Collections.synchronizedList(new ArrayList<Session.Channel>());
        session.setChannelSignInListener((result, channel) -> signIns.add(channel));
        GooglePlusChannelTest.account("kim@gmail.com");
        session.connectToChannel(Session.Channel.GooglePlus, (result, options) -> answers.add(result, options));
        assertEquals(0, code(answers.next()));
        String owner = session.getPlayerID();
        String kim = session.getChannelID(Session.Channel.GooglePlus);
        // The SDK looks up the same channel id by the plain name "GooglePlus".
        assertEquals(com.zalvovan.Session.getInstance().getChannelID("GooglePlus"), kim);
        session.connectToChannel(null, (result, options) -> answers.add(result, options));
        // A null channel is refused with this code.
        assertEquals(196610, code(answers.next()));

        // Another player finds kim taken; the load option switches to kim's player.
        session.resetSession();
        signIn(session);
        session.connectToChannel(Session.Channel.GooglePlus, (result, options) -> answers.add(result, options));
        Object[] offered = answers.next();
        // The second player's connect does not complete; it answers this code with options, and
        // the test expects the load option at index 1.
        assertEquals(327682, code(offered));
        Session.ChannelConnectOption load = ((List<Session.ChannelConnectOption>) offered[1]).get(1);
        // The load option names the first player and the channel id that player connected.
        assertEquals("LoadChannelConnection " + owner + " GooglePlus " + kim, load.getType() + " " + load.getPlayerID() + " " + load.getChannel() + " " + load.getChannelID());
        session.selectChannelConnectOption(load, result -> answers.add(result));
        assertEquals(0, code(answers.next()));
        // Selecting the option switches the session to the channel's owner.
        assertEquals(owner, session.getPlayerID());
        // The channel sign-in listener is called separately from the select answer, so it is
        // waited for.
        TestHost.await(() -> signIns.contains(Session.Channel.GooglePlus));

        session.disconnectFromChannel(Session.Channel.GooglePlus, result -> answers.add(result));
        assertEquals(0, code(answers.next()));
        // After a disconnect, the session holds no channel id for GooglePlus.
        assertNull(session.getChannelID(Session.Channel.GooglePlus));
    }

    @Test
    public void anotherPlayerFindsAndCopiesTheIssuerByOTP() throws Exception {
        Session session = signedIn();
        String issuer = session.getPlayerID();
        session.issueOTP((result, otp, histories) -> answers.add(result, otp, histories));
        Object[] issued = answers.next();
        String otp = (String) issued[1];
        // A first issue gives an 8-character OTP and an empty history.
        assertEquals("0 8 []", code(issued) + " " + otp.length() + " " + issued[2]);

        session.resetSession();
        signIn(session);
        session.requestOTPInfo(otp, (result, info, restrict) -> answers.add(result, info));
        // Seen from the second player, the OTP's info names the player who issued it.
        assertEquals(issuer, ((Session.OTPInfo) answers.next()[1]).getPlayerID());
        session.requestOTPInfo("ABCDEFGH", (result, info, restrict) -> answers.add(result, info));
        // An OTP that was never issued is answered with this code.
        assertEquals(393217, code(answers.next()));
        session.copyPlayerIDWithOTP(otp, (result, restrict) -> answers.add(result));
        assertEquals(0, code(answers.next()));
        // After the copy, the session's player id is the issuer's.
        assertEquals(issuer, session.getPlayerID());
    }

    @Test
    public void languageIsTheSdkConfigurations() throws Exception {
        TestHost.boot();
        Configuration.setLanguage(Configuration.Language.JAPANESE);
        // Setting the language through net.zalvovan must read back from com.zalvovan, and the next
        // two lines check the reverse direction.
        assertEquals(com.zalvovan.Configuration.Language.JAPANESE, com.zalvovan.Configuration.getLanguage());
        com.zalvovan.Configuration.setLanguage(com.zalvovan.Configuration.Language.RUSSIAN);
        assertEquals(Configuration.Language.RUSSIAN, Configuration.getLanguage());
        // No language clears it.
        Configuration.setLanguage(null);
        // Clearing gives NONE rather than null.
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());
    }
}
