/*
 * Checks that the EveryZalvovan profile request is refused until the channel is connected, and
 * that it works after a login. Once logged in, the request returns a profile bound to the
 * session's player. Listener calls are queued in Answers and taken in order.
 */
package net.zalvovan;

import com.zalvovan.TestHost;
import com.zalvovan.TwitterAndEveryZalvovanChannelTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.zalvovan.Answers.code;
import static org.junit.Assert.assertEquals;

/** The EveryZalvovan facade; in a JVM of its own, as after other tests' sessions the login's connect is answered more than once. */
@RunWith(RobolectricTestRunner.class)
public class NetEveryZalvovanTest {
    private final Answers answers = new Answers();

    @Test
    public void everyZalvovanProfileKeepsThePlayerAfterItsLogin() throws Exception {
        TestHost.signIn();
        EveryZalvovan.requestMyProfile((result, profile) -> answers.add(result, profile));
        // This is the same refusal code the Twitter test sees before it connects.
        assertEquals(196609, code(answers.next()));

        Session.getInstance().connectToChannel(Session.Channel.EveryZalvovan, (result, options) -> answers.add(result, options));
        // The connect answer is expected only after this login, which is why the listener is
        // registered first.
        TwitterAndEveryZalvovanChannelTest.login("kim");
        assertEquals(0, code(answers.next()));
        EveryZalvovan.requestMyProfile((result, profile) -> answers.add(result, profile));
        EveryZalvovan.EveryZalvovanProfile kim = (EveryZalvovan.EveryZalvovanProfile) answers.next()[1];
        assertEquals(Session.getInstance().getPlayerID() + " " + Session.getInstance().getChannelID(Session.Channel.EveryZalvovan) + " kim",
                kim.getPlayerID() + " " + kim.getEveryZalvovanID() + " " + kim.getNickname());
        EveryZalvovan.requestFriends((result, appFriends, recommended) -> answers.add(result, appFriends, recommended));
        // Only the result code of the friends request is checked; its two lists are not.
        assertEquals(0, code(answers.next()));
    }
}
