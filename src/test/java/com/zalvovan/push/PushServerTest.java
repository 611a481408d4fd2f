/*
 * Robolectric tests send push settings and push messages through NMGPushUnity and read what
 * StubServer's push side stored. registered signs in and waits until the server holds this
 * device's record with the registration id that PushDataManager saved locally. Each call answers
 * on its handler number, checked through result.code. Each test ends with the refusal an empty
 * list or all-zero flags get.
 */
package com.zalvovan.push;

import com.zalvovan.TestHost;
import com.zalvovan.push.impl.PushDataManager;
import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGPushUnity;
import com.zalvovan.unity.NMGSessionUnity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/** The push jobs that go through the push server, after createSession and signIn. */
@RunWith(RobolectricTestRunner.class)
public class PushServerTest {
    /**
     * The key under which server.push.devices holds this device's record.
     */
    private static final String DEVICE = "a1d2e3f4a5b6c7d8|goldenagegb";

    /** signIn, until the stand-in holds this device's registration under its current registration ID. */
    private static StubServer registered() throws Exception {
        StubServer server = TestHost.signIn();
        PushDataManager data = new PushDataManager(RuntimeEnvironment.getApplication());
        // Waiting on the registration id as well as the key means a record carrying a different id
        // does not end the wait.
        TestHost.await(() -> server.push.devices.containsKey(DEVICE) && server.push.devices.get(DEVICE).optString("pushRegistrationID").equals(data.loadRegistrationId()));
        return server;
    }

    @Test
    public void signedInDeviceIsRegistered() throws Exception {
        JSONObject device = registered().push.devices.get(DEVICE);
        // operateType and userKey are joined in one string so that a failure shows both.
        assertEquals("U " + NMGSessionUnity.nmg_session_getPlayerId(), device.getString("operateType") + " " + device.getString("userKey"));
    }

    @Test
    public void allowFlagsComeBackAsSet() throws Exception {
        registered();
        // The flags are notice, game and night notice, followed by the handler, and the get on
        // handler 3 must return 1, 2 and 1.
        NMGPushUnity.nmg_push_setAllowPushNotification(1, 2, 1, 2);
        assertEquals(0, TestHost.message(2).getJSONObject("result").getInt("code"));
        NMGPushUnity.nmg_push_getAllowPushNotification(3);
        JSONObject flags = TestHost.message(3);
        assertEquals("1 2 1", flags.getInt("notice") + " " + flags.getInt("game") + " " + flags.getInt("nightNotice"));

        NMGPushUnity.nmg_push_setAllowPushNotification(0, 0, 0, 4);
        // All three flags at 0 are refused with 65538.
        assertEquals(65538, TestHost.message(4).getJSONObject("result").getInt("code"));
    }

    @Test
    public void worldFlagsComeBackAsSet() throws Exception {
        registered();
        // The request uses keys such as WorldID and NightNotice, while the answer reads worldId
        // and nightNotice.
        NMGPushUnity.nmg_push_setWorldsAllowPushNotification("[{\"WorldID\":\"w1\",\"Notice\":1,\"Game\":2,\"NightNotice\":1},"
                + "{\"WorldID\":\"w2\",\"Notice\":2,\"Game\":1,\"NightNotice\":2}]", 2);
        assertEquals(0, TestHost.message(2).getJSONObject("result").getInt("code"));
        NMGPushUnity.nmg_push_getWorldsAllowPushNotification(3);
        JSONArray worlds = TestHost.message(3).getJSONArray("worldAllowPushNotificationList");
        // A TreeSet makes the check independent of the order of worlds. Each entry joins the id
        // and the three flags, so w1 with 1, 2, 1 reads w1121.
        Set<String> got = new TreeSet<>();
        for (int i = 0; i < worlds.length(); i++) {
            JSONObject world = worlds.getJSONObject(i);
            got.add(world.getString("worldId") + world.getInt("notice") + world.getInt("game") + world.getInt("nightNotice"));
        }
        assertEquals("[w1121, w2212]", got.toString());

        NMGPushUnity.nmg_push_setWorldsAllowPushNotification("[]", 4);
        // An empty world list is refused with 196610.
        assertEquals(196610, TestHost.message(4).getJSONObject("result").getInt("code"));
    }

    @Test
    public void pushReachesTheServerForThosePlayers() throws Exception {
        StubServer server = registered();
        NMGPushUnity.nmg_push_sendPushNotification("Come back", "[\"friend1\",\"friend2\"]", 2);
        assertEquals(0, TestHost.message(2).getJSONObject("result").getInt("code"));
        // Numbers as player ids travel as their strings.
        NMGPushUnity.nmg_push_sendPushNotificationWithNotificationId("Under attack", 12, "[12345]", 3);
        assertEquals(0, TestHost.message(3).getJSONObject("result").getInt("code"));
        // The plain send stores the target ids as given and a payload holding only alert.
        assertEquals("[\"friend1\",\"friend2\"] {\"alert\":\"Come back\"}", server.push.messages.get(0).get("targetUserList") + " " + server.push.messages.get(0).get("payload"));
        // 12345 arrives as the string "12345", and the notification id 12 travels inside payload
        // as notificationID.
        assertEquals("[\"12345\"] 12", server.push.messages.get(1).get("targetUserList") + " " + server.push.messages.get(1).getJSONObject("payload").getInt("notificationID"));

        NMGPushUnity.nmg_push_sendPushNotification("Nobody", "[]", 4);
        // An empty target list is refused with 196610.
        assertEquals(196610, TestHost.message(4).getJSONObject("result").getInt("code"));
    }
}
