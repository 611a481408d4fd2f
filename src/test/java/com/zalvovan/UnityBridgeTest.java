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
    public void configurationSettersAreReadBack() throws Exception {
        TestHost.boot();
        assertEquals("goldenagegb", NMGConfigurationUnity.nmg_configuration_getGameCode());
        assertEquals("4.0.1", NMGConfigurationUnity.nmg_configuration_getSDKVersion());

        NMGConfigurationUnity.nmg_configuration_setGameCode("othergame");
        NMGConfigurationUnity.nmg_configuration_setZone("real");
        NMGConfigurationUnity.nmg_configuration_setMarket("onestore");
        NMGConfigurationUnity.nmg_configuration_setUseLog(false);
        NMGConfigurationUnity.nmg_configuration_setHttpTimeOutSec(30);
        NMGConfigurationUnity.nmg_configuration_setUsePush(false);
        NMGConfigurationUnity.nmg_configuration_setUseFixedPlayerId(true);
        NMGConfigurationUnity.nmg_configuration_setOTPLength(12);
        NMGConfigurationUnity.nmg_configuration_setIsHiddenNoticeTitleBar(true);
        NMGConfigurationUnity.nmg_configuration_setLocalizedLevel("2");
        NMGConfigurationUnity.nmg_configuration_setLanguage(2);

        assertEquals("othergame", NMGConfigurationUnity.nmg_configuration_getGameCode());
        assertEquals("real", NMGConfigurationUnity.nmg_configuration_getZone());
        assertEquals("onestore", NMGConfigurationUnity.nmg_configuration_getMarket());
        assertFalse(NMGConfigurationUnity.nmg_configuration_getUseLog());
        assertEquals(30, NMGConfigurationUnity.nmg_configuration_getHttpTimeOutSec());
        assertFalse(NMGConfigurationUnity.nmg_configuration_getUsePush());
        assertTrue(NMGConfigurationUnity.nmg_configuration_getUseFixedPlayerId());
        assertEquals(12, NMGConfigurationUnity.nmg_configuration_getOTPLength());
        assertTrue(NMGConfigurationUnity.nmg_configuration_getIsHiddenNoticeTitleBar());
        assertEquals("2", NMGConfigurationUnity.nmg_configuration_getLocalizedLevel());
        assertEquals(2, NMGConfigurationUnity.nmg_configuration_getLanguage());

        // The custom language and the language are one setting.
        NMGConfigurationUnity.nmg_configuration_setCustomLanguage("pt_BR");
        assertEquals("pt_BR", NMGConfigurationUnity.nmg_configuration_getCustomLanguage());

        // A code outside the table clears the language.
        NMGConfigurationUnity.nmg_configuration_setLanguage(99);
        assertEquals(0, NMGConfigurationUnity.nmg_configuration_getLanguage());
    }

    @Test
    public void gameLogReachesTheServerWithItsDataAndWithoutMalformedData() throws Exception {
        StubServer server = TestHost.boot();
        NMGLogUnity.nmg_log_sendGameLog(10, 1, "7", "{\"stage\":3}");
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
        assertTrue(NMGUnityPlayer.containsKit("com.zalvovan.Session"));
        assertFalse(NMGUnityPlayer.containsKit("com.zalvovan.kakao.KakaoImplVer2"));
    }
}
