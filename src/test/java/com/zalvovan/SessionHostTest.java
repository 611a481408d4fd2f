package com.zalvovan;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What Android itself delivers: the QA content provider and the install referrer broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SessionHostTest {
    private static String insert(String path) {
        Application application = RuntimeEnvironment.getApplication();
        return application.getContentResolver().insert(Uri.parse("content://com.zalvovan.goldenagegb.contentprovider" + path), null).toString();
    }

    private static String decoded(String path) {
        return new String(Base64.decode(insert(path), Base64.DEFAULT));
    }

    @Test
    public void contentProviderSetsConfigurationForTheNextSession() throws Exception {
        TestHost.launch();
        assertTrue(insert("/configuration/set?zone=real&useLog=true").startsWith("Fail"));
        assertEquals("Success", insert("/configuration/set?zone=real&useLog=true&useTraceLog=true"));
        TestHost.boot();
        assertEquals("real", Configuration.getZone());
        assertTrue(decoded("/configuration/get").contains("at custom configuration\n\nzone=real\nuseLog=true\nuseTraceLog=true"));
        assertTrue(decoded("/traceLog/get").contains("createSession"));

        assertEquals("Success", insert("/traceLog/reset"));
        assertEquals("Success", insert("/configuration/reset"));
        assertTrue(decoded("/configuration/get").endsWith("gameCode=goldenagegb\nzone=dev\nmarket=googleplay\nuseLog=true\ngmc2Url=https://localhost:18443/v2/commonCs/getKey"));
        assertTrue(decoded("/sdkVersion/get").startsWith("netmarbles:4.0.1\ngameCode:goldenagegb\npackageName:com.zalvovan.goldenagegb"));
    }

    @Test
    public void installReferrerStoresTheAdKeyAndSendsTheInstallOnce() throws Exception {
        StubServer server = TestHost.boot();
        Application application = RuntimeEnvironment.getApplication();
        // Both receivers declared: CustomReceiver (in the manifest) and ReferralReceiver.
        ComponentName referral = new ComponentName(application, ReferralReceiver.class);
        shadowOf(application.getPackageManager()).addReceiverIfNotPresent(referral);
        shadowOf(application.getPackageManager()).addIntentFilterForReceiver(referral, new IntentFilter("com.android.vending.INSTALL_REFERRER"));

        application.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", URLEncoder.encode("serviceName=netmarbles&adKey=7", "UTF-8")));
        TestHost.await(() -> null != SessionDataManager.getAdKey(application));
        assertEquals("7", SessionDataManager.getAdKey(application));
        TestHost.await(() -> !server.core.logs(104, 3).isEmpty());
        Thread.sleep(1000);
        assertEquals(1, server.core.logs(104, 3).size());
        assertEquals(7, server.core.logs(104, 3).get(0).getJSONObject("I_LogDes").getInt("ADKey"));
    }
}
