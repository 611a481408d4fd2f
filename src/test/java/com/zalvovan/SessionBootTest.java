package com.zalvovan;

import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGSessionUnity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SessionBootTest {
    @Test
    public void createSessionFetchesConstantsAndSendsGameStart() throws Exception {
        StubServer server = TestHost.boot();
        TestHost.await(() -> !server.core.logs(3, 1).isEmpty());
    }

    @Test
    public void signInStoresWhatTheServerComputed() throws Exception {
        StubServer server = TestHost.signIn();
        String playerId = NMGSessionUnity.nmg_session_getPlayerId();
        assertEquals(server.core.players.get(playerId).gameToken, NMGSessionUnity.nmg_session_getGameToken());
        assertEquals("KOREA", NMGSessionUnity.nmg_session_getRegion());
    }
}
