/*
 * Robolectric tests follow local notifications from scheduling to display. NMGPushUnity schedules
 * them on AlarmManager. The after helper fires the alarms due within a given number of seconds and
 * runs LocalPushService for each service intent they start. It then returns the text of every
 * notification posted so far. Time never really passes: the tests work only through the shadows of
 * the alarm, notification and audio services. The third argument of setLocalNotification is the id
 * later used to find the notification.
 */
package com.zalvovan.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.zalvovan.TestHost;
import com.zalvovan.unity.NMGPushUnity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local notifications: set, posted by LocalPushService when the alarm fires, cancelled, turned off. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /** Lets the seconds pass: fires the due alarms, runs the services they start; the texts posted. */
    private static List<String> after(int seconds) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm;
        // The clock is not advanced. Alarms are compared with now plus the delay, so after(1)
        // fires nothing set 5 seconds ahead, while after(6) fires it. Later alarms stay queued in
        // trigger order.
        while (null != (alarm = alarms.peekNextScheduledAlarm()) && alarm.getTriggerAtMs() <= System.currentTimeMillis() + seconds * 1000L) {
            alarms.fireAlarm(alarm);
        }
        Intent intent;
        // A fired alarm only records a started service, so each one is run here through
        // startCommand for LocalPushService to post.
        while (null != (intent = shadowOf(application).getNextStartedService())) {
            Robolectric.buildService(LocalPushService.class, intent).create().startCommand(0, 1);
        }
        List<String> texts = new ArrayList<>();
        // getAllNotifications lists everything posted so far, including notifications from earlier
        // calls to after.
        for (Notification notification : shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void postedWhenDueUnlessCancelled() throws Exception {
        TestHost.boot();
        // The arguments are the delay in seconds, the text, the notification id, the sound and the
        // extra data. A positive return means the alarm was scheduled, and that value is what
        // cancel takes.
        assertTrue(NMGPushUnity.nmg_push_setLocalNotification(5, "Crops grown", 3, null, null) > 0);
        int cancelled = NMGPushUnity.nmg_push_setLocalNotification(5, "Cancelled", 4, null, null);
        assertTrue(NMGPushUnity.nmg_push_cancelLocalNotification(cancelled));
        // A delay of 0 is refused with -1 and nothing is scheduled.
        assertEquals(-1, NMGPushUnity.nmg_push_setLocalNotification(0, "Too soon", 3, null, null));
        assertEquals("[]", after(1).toString());
        // Only the uncancelled notification shows, because cancelling removed the other alarm
        // before it was due.
        assertEquals("[Crops grown]", after(6).toString());
    }

    @Test
    public void postedWithTheGamesSoundAndATapThatGoesWhereAPushTapGoes() throws Exception {
        TestHost.boot();
        Application application = RuntimeEnvironment.getApplication();
        ((AudioManager) application.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        NMGPushUnity.nmg_push_setLocalNotification(2, "Quiet", 5, "noSound", "{\"url\":\"nmgoldenagegb://app.event.manager/harvest\"}");
        NMGPushUnity.nmg_push_setLocalNotification(2, "Loud", 6, null, null);
        after(3);
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification quiet = shadowOf(manager).getNotification(5);
        assertEquals(0 + " " + Notification.DEFAULT_ALL, quiet.defaults + " " + shadowOf(manager).getNotification(6).defaults);

        // The saved tap intent is replayed into GCMPopupService, which must open the url from the
        // extra data as an activity.
        Intent tap = shadowOf(quiet.contentIntent).getSavedIntent();
        Robolectric.buildService(GCMPopupService.class, tap).create().startCommand(0, 1);
        assertEquals("nmgoldenagegb://app.event.manager/harvest", shadowOf(application).getNextStartedActivity().getDataString());
    }

    @Test
    public void turnedOffIdPostsNothing() throws Exception {
        TestHost.boot();
        assertTrue(NMGPushUnity.nmg_push_setLocalNotification(2, "Set before", 3, null, null) > 0);
        // The second argument is the notification id turned off, and the answer goes to handler 2.
        NMGPushUnity.nmg_push_setUseLocalPushNotification(false, 3, 2);
        assertEquals(0, TestHost.message(2).getJSONObject("result").getInt("code"));
        NMGPushUnity.nmg_push_getUseLocalPushNotificationList(3);
        JSONObject use = TestHost.message(3).getJSONArray("usePushList").getJSONObject(0);
        assertEquals("3 false", use.getInt("notificationId") + " " + use.getBoolean("isUse"));
        // Once id 3 is off, setting it again is refused with -1, and the alarm set before it posts
        // nothing either.
        assertEquals(-1, NMGPushUnity.nmg_push_setLocalNotification(2, "Set after", 3, null, null));
        assertEquals("[]", after(3).toString());
    }
}
