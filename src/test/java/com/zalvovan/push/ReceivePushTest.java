/*
 * Robolectric tests hand GCMIntentService the intent a GCM message arrives in and read what
 * NotificationManager then shows. deliver turns key and value strings into intent extras and runs
 * the service once, while notifications and shown read the shadow notification manager. One test
 * checks which messages are posted. The other checks that a reserved message becomes an alarm, and
 * that the alarm's intent, run again through GCMIntentService, posts it.
 */
package com.zalvovan.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.TestHost;
import com.zalvovan.unity.NMGPushUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A GCM message as Play services delivers it to GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class ReceivePushTest {
    private static void deliver(String... data) {
        Intent intent = new Intent(GCMIntentService.INTENT_FROM_GCM_MESSAGE);
        // The strings come in key and value pairs, and an odd count throws on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String shown(int id) {
        Notification notification = notifications().getNotification(id);
        // getNotification gives null for an id never posted, so callers wait for the notification
        // before calling this.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void messagePostsItsTextUnlessRefused() throws Exception {
        TestHost.boot();
        // Id 3 is turned off first, so the message carrying notificationID 3 is not shown.
        NMGPushUnity.nmg_push_setUseLocalPushNotification(false, 3, 2);
        TestHost.message(2);
        deliver("alert", "Turned off", "notificationID", "3");
        // A message with a title but no alert is not shown either.
        deliver("title", "No alert");
        deliver("alert", "A%20gift%20waits", "title", "Mailbox", "notificationID", "7");
        TestHost.await(() -> null != notifications().getNotification(7));
        // The alert is URL-decoded: %20 becomes a space.
        assertEquals("Mailbox: A gift waits", shown(7));
        // The pause gives the refused messages time to post if they were going to, so the count of
        // 1 means something.
        Thread.sleep(500);
        assertEquals(1, notifications().size());
    }

    @Test
    public void reservedPushIsPostedAtItsDate() throws Exception {
        TestHost.launch();
        // The reserved date is one minute ahead, in the yyyy-MM-dd HH:mm:ss form.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 60000));
        deliver("alert", "Harvest time", "pushId", "42", "reserveType", "C", "reservedDate", date);
        Application application = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        TestHost.await(() -> null != alarms.peekNextScheduledAlarm());
        // Firing the alarm only queues a service intent, which is then run through
        // GCMIntentService to post the message.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestHost.await(() -> null != shadowOf(application).peekNextStartedService());
        Robolectric.buildService(GCMIntentService.class, shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        TestHost.await(() -> 1 == notifications().size());
        // With no title in the message, the notification is titled GoldenAge and posted under
        // NOTIFICATION_ID.
        assertEquals("GoldenAge: Harvest time", shown(GCMIntentService.NOTIFICATION_ID));
    }
}
