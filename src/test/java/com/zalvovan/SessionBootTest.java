/*
 * Boots the session through the Unity bridge under Robolectric and checks what it does at start,
 * at sign-in and on pause. TestHost starts StubServer and the launcher activity and runs the main
 * looper until a condition holds. Each test then reads its result in one of two places: on the
 * server side through StubServer's recorded requests and logs, or on the Unity side through the
 * messages TestHost collects by handler number.
 */
package com.zalvovan;

import android.content.pm.PackageInfo;

import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGSessionUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionBootTest {
    @Test
    public void createSessionFetchesConstantsAndSendsGameStart() throws Exception {
        StubServer server = TestHost.boot();
        // Passes once StubServer holds at least one log filed under 3 and 1, the log the test name
        // calls game start; TestHost.await fails the test after 20 seconds otherwise.
        TestHost.await(() -> !server.core.logs(3, 1).isEmpty());
    }

    @Test
    public void createSessionRefusesAConfigurationWithoutARequiredPermission() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Robolectric's mutable package info for the app lets the test change the manifest's
        // requested permissions before the activity starts.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(packageName);
        // Arrays.asList gives a fixed-size view that cannot shrink, so it is copied into an
        // ArrayList before GET_TASKS is removed and the array is written back.
        List<String> permissions = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        permissions.remove("android.permission.GET_TASKS");
        info.requestedPermissions = permissions.toArray(new String[0]);
        // Calls launch rather than boot, because boot itself asserts that createSession returns
        // true.
        TestHost.launch();

        assertFalse(NMGSessionUnity.nmg_session_createSession("Main"));
        // A refused createSession leaves no Session instance behind.
        assertNull(Session.getInstance());
    }

    @Test
    public void signInStoresWhatTheServerComputedAndRefusesASecondCallWhilePending() throws Exception {
        StubServer server = TestHost.boot();
        NMGSessionUnity.nmg_session_signIn(1);
        // Both calls are made before anything runs the main looper, so the first sign-in is still
        // underway when the second arrives.
        NMGSessionUnity.nmg_session_signIn(2);

        assertEquals(196614, TestHost.message(2).getJSONObject("result").getInt("code"));
        assertEquals(0, TestHost.message(1).getJSONObject("result").getInt("code"));
        String playerId = NMGSessionUnity.nmg_session_getPlayerId();
        // The game token on the Unity side must equal the one StubServer stored for that player.
        assertEquals(server.core.players.get(playerId).gameToken, NMGSessionUnity.nmg_session_getGameToken());
        assertEquals("KOREA", NMGSessionUnity.nmg_session_getRegion());
        assertEquals("KR", NMGSessionUnity.nmg_session_getJoinedCountryCode());
        assertEquals("KR", NMGSessionUnity.nmg_session_getCountryCode());
        assertEquals("127.0.0.1", NMGSessionUnity.nmg_session_getIPAddress());
    }

    @Test
    public void pauseRefreshesTheToken() throws Exception {
        StubServer server = TestHost.signIn();
        // Counts the refresh requests made before the pause, so the wait below looks for exactly
        // one more.
        int refreshes = count(server, "GET /auth/refresh");

        TestHost.activity.pause();
        TestHost.await(() -> count(server, "GET /auth/refresh") == refreshes + 1);
    }

    private static int count(StubServer server, String request) {
        // The stream runs while holding the monitor of server.requests, so additions made under
        // that same monitor cannot interleave with the count.
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(request::equals).count();
        }
    }
}
