package net.zalvovan;

import com.zalvovan.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetSessionTest {
    @Test
    public void configurationIsTheSdkConfigurationLanguageIncluded() throws Exception {
        TestHost.boot();
        assertEquals("goldenagegb", Configuration.getGameCode());
        Configuration.setZone("beta");
        assertEquals("beta", com.zalvovan.Configuration.getZone());

        Configuration.setLanguage(Configuration.Language.JAPANESE);
        assertEquals(com.zalvovan.Configuration.Language.JAPANESE, com.zalvovan.Configuration.getLanguage());
        com.zalvovan.Configuration.setLanguage(com.zalvovan.Configuration.Language.RUSSIAN);
        assertEquals(Configuration.Language.RUSSIAN, Configuration.getLanguage());
        // No language clears it.
        Configuration.setLanguage(null);
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());
    }
}
