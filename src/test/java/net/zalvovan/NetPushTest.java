/*
 * Tests net.zalvovan.Push. The allow flags set through it are read back, invalid input is refused
 * with its own codes, and local notifications are scheduled, cancelled and fired through
 * Robolectric's alarm, service and notification shadows. Push listeners add one string per call to
 * got, and next() waits for and removes the oldest, so assertions follow the order of the calls.
 * The tests that talk to the server first call registered(), so their requests come after the
 * device's registration has reached the server.
 */
package net.zalvovan;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.TestHost;
import com.zalvovan.push.LocalPushService;
import com.zalvovan.push.impl.PushDataManager;
import com.zalvovan.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** net.zalvovan.Push: the com.zalvovan push jobs, their results converted. */
@RunWith(RobolectricTestRunner.class)
public class NetPushTest {
    /**
     * Listeners fill this list and next() drains it, so each list operation is synchronized.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<String>());

    /** signIn, until the stand-in holds this device's registration. */
    private static StubServer registered() throws Exception {
        StubServer server = TestHost.signIn();
        PushDataManager data = new PushDataManager(RuntimeEnvironment.getApplication());
        // The wait goes on until the device record exists and its pushRegistrationID equals the id
        // PushDataManager has stored; a record whose id does not match keeps it waiting.
        TestHost.await(() -> server.push.devices.containsKey("a1d2e3f4a5b6c7d8|goldenagegb")
                && server.push.devices.get("a1d2e3f4a5b6c7d8|goldenagegb").optString("pushRegistrationID").equals(data.loadRegistrationId()));
        return server;
    }

    private String next() throws Exception {
        TestHost.await(() -> !got.isEmpty());
        return got.remove(0);
    }

    @Test
    public void allowFlagsComeBackAsSet() throws Exception {
        registered();
        // The third flag is passed as null, and the read-back below expects OFF for it.
        Push.setAllowPushNotification(Push.AllowPushNotification.ON, Push.AllowPushNotification.OFF, null, result -> got.add("" + result.getCode()));
        assertEquals("0", next());
        Push.getAllowPushNotification((result, notice, game, nightNotice) -> got.add(result.getCode() + " " + notice + " " + game + " " + nightNotice));
        assertEquals("0 ON OFF OFF", next());
    }

    @Test
    public void worldFlagsComeBackAsSet() throws Exception {
        registered();
        Push.setWorldsAllowPushNotification(Arrays.asList(new Push.WorldAllowPushNotification("w1", Push.AllowPushNotification.OFF,
                Push.AllowPushNotification.ON, Push.AllowPushNotification.ON)), result -> got.add("" + result.getCode()));
        assertEquals("0", next());
        Push.getWorldsAllowPushNotification((result, worlds) -> got.add(result.getCode() + " " + worlds));
        // The getter returns the single world in its toString form, with each flag as it was set.
        assertEquals("0 [WorldAllowPushNotification{worldID=w1, notice=OFF, game=ON, nightNotice=ON}]", next());
        // No world at all is refused.
        Push.setWorldsAllowPushNotification(null, result -> got.add("" + result.getCode()));
        assertEquals("196610", next());
    }

    @Test
    public void localNotificationShowsItsSentenceWhenDueAndTurnedOffIdsPostNothing() throws Exception {
        // Only boot is called, with no sign-in, because local notifications are scheduled on the
        // device itself.
        TestHost.boot();
        // A positive return value is the id of a scheduled notification.
        assertTrue(Push.setLocalNotification(5, "harvest", 3, "Your crops are grown", null) > 0);
        // This second notification is scheduled and cancelled at once, so its text must not appear
        // among the notifications posted below.
        assertTrue(Push.cancleLocalNotification(Push.setLocalNotification(5, "raid", 4, "Cancelled", null)));
        // Turns off notification id 5, the first argument of setLocalNotification; from then on,
        // scheduling under id 5 returns -1.
        Push.setUsePushNotification(false, 5, result -> got.add("" + result.getCode()));
        assertEquals("0", next());
        Push.getUsePushNotificationList((result, list) -> got.add(result.getCode() + " " + list));
        assertEquals("0 [UsePush{notificationID=5, isUse=false}]", next());
        assertEquals(-1, Push.setLocalNotification(5, "storm", 5, "Turned off", null));
        // The old switch for all pushes is gone.
        Push.setUsePushNotification(true, result -> got.add("" + result.getCode()));
        // The overload with no notification id answers this code instead of 0.
        assertEquals("196611", next());

        Application application = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // Fires alarms until none is left scheduled.
        while (null != alarms.peekNextScheduledAlarm()) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        }
        Intent intent;
        // Robolectric records started services without running them, so each recorded intent is
        // run by hand through a built LocalPushService.
        while (null != (intent = shadowOf(application).getNextStartedService())) {
            Robolectric.buildService(LocalPushService.class, intent).create().startCommand(0, 1);
        }
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        // Only the harvest text is expected. The raid notification was cancelled and the storm one
        // refused, while turning off id 5 did not drop the harvest notification scheduled before
        // it.
        assertEquals("[Your crops are grown]", texts.toString());
    }
}
