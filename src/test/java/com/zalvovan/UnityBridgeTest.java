/*
 * Calls the Unity bridge's configuration, log and kit-lookup entry points and checks their effects
 * on StubServer's logs or their return values. Game logs are read back through server.core.logs
 * using the first two numbers passed to nmg_log_sendGameLog.
 */
package com.zalvovan;

import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGConfigurationUnity;
import com.zalvovan.unity.NMGLogUnity;
import com.zalvovan.unity.NMGUnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    @Test
    public void configurationReachesRequestsAndAnUnknownLanguageClearsIt() throws Exception {
        StubServer server = TestHost.boot();
        // A game code set after boot shows up under I_GameCode in logs sent afterwards.
        NMGConfigurationUnity.nmg_configuration_setGameCode("othergame");
        NMGLogUnity.nmg_log_sendGameLog(12, 1, "7", "{}");
        TestHost.await(() -> !server.core.logs(12, 1).isEmpty());
        assertEquals("othergame", server.core.logs(12, 1).get(0).getString("I_GameCode"));

        // A code outside the table clears the language.
        NMGConfigurationUnity.nmg_configuration_setLanguage(2);
        // Setting 2 first shows that 99 clears a language that was set, rather than only leaving
        // the default in place.
        NMGConfigurationUnity.nmg_configuration_setLanguage(99);
        assertEquals(0, NMGConfigurationUnity.nmg_configuration_getLanguage());
    }

    @Test
    public void gameLogReachesTheServerWithItsDataAndWithoutMalformedData() throws Exception {
        StubServer server = TestHost.boot();
        NMGLogUnity.nmg_log_sendGameLog(10, 1, "7", "{\"stage\":3}");
        // This log's data is not valid JSON, yet the log still reaches the server, with an
        // I_LogDes that lacks the field.
        NMGLogUnity.nmg_log_sendGameLog(11, 1, "7", "{stage");

        TestHost.await(() -> !server.core.logs(10, 1).isEmpty() && !server.core.logs(11, 1).isEmpty());
        JSONObject log = server.core.logs(10, 1).get(0);
        assertEquals("goldenagegb", log.getString("I_GameCode"));
        assertEquals("7", log.getString("I_PCSeq"));
        assertEquals(3, log.getJSONObject("I_LogDes").getInt("stage"));
        assertFalse(server.core.logs(11, 1).get(0).getJSONObject("I_LogDes").has("stage"));
    }

    @Test
    public void containsKitTellsWhichClassesAreBuilt() {
        // containsKit reports whether a class of that name is in the build: Session is, the second
        // class is not.
        assertTrue(NMGUnityPlayer.containsKit("com.zalvovan.Session"));
        assertFalse(NMGUnityPlayer.containsKit("com.zalvovan.kakao.KakaoImplVer2"));
    }
}
