/*
 * Turns each start intent into one status-bar notification and then stops. The ID and message come
 * from the intent's extras, and PushImpl.isCanUseLocalNotification decides whether anything is
 * posted. The notification ID is also the request code of the tap intent, so each ID gets its own
 * tap intent. The service keeps no state between starts: every start ends in stopSelf(startId)
 * with START_NOT_STICKY, so the system does not recreate the service with the intent after the
 * process is killed.
 */
package com.zalvovan.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.push.impl.PushImpl;
import com.zalvovan.util.Utils;

/**
 * Started by the alarm that PushImpl.setLocalNotification sets: posts the local notification
 * unless the game turned its notification ID off, with its sound and a tap that goes where a
 * push's tap goes (GCMPopupService), as GCMIntentService posts a received push.
 */
public class LocalPushService extends Service {
    private static final String TAG = LocalPushService.class.getName();
    /**
     * Used only on API 26 and up; creating a channel again with the same ID does not add a second
     * channel.
     */
    private static final String CHANNEL_ID = "local_push";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent posts nothing, but the start is still stopped below.
        if (null != intent) {
            // A missing ID reads as 0, which still goes through the check and is then used as both
            // notification ID and request code.
            int notificationID = intent.getIntExtra("notificationId", 0);
            String message = intent.getStringExtra("message");
            if (PushImpl.isCanUseLocalNotification(this, notificationID)) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, Utils.getApplicationName(this), NotificationManager.IMPORTANCE_DEFAULT));
                    builder.setChannelId(CHANNEL_ID);
                }
                int drawableId = Utils.getDrawableId(this, "push_icon");
                // getDrawableId returns 0 when the app has no drawable named push_icon, and then
                // the app's own icon is used instead.
                builder.setSmallIcon(0 == drawableId ? Utils.getIconResourceID(this) : drawableId)
                        .setContentTitle(Utils.getApplicationName(this))
                        .setContentText(message)
                        .setAutoCancel(true);
                // Every extra of the alarm intent is copied first, then isShowPopup is overridden
                // and notificationID is added, so the copied values cannot replace these two.
                Intent tap = new Intent(this, GCMPopupService.class).putExtras(intent.getExtras())
                        .putExtra("isShowPopup", false).putExtra("notificationID", notificationID);
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code,
                // so posting an ID again carries the new extras while other IDs keep their own.
                builder.setContentIntent(PendingIntent.getService(this, notificationID, tap, PendingIntent.FLAG_CANCEL_CURRENT));
                // noSound or a silent notification stream posts no sound; a raw file that the app
                // does not have plays the default one.
                String sound = intent.getStringExtra("soundFileName");
                if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0 && !"noSound".equals(sound)) {
                    // Only the part before the first dot names the raw resource, e.g. "bell.mp3"
                    // becomes "bell"; a null or empty name goes to the lookup as "".
                    String raw = TextUtils.isEmpty(sound) ? "" : sound.split("\\.")[0];
                    if (0 == Utils.getResourceId(this, "raw", raw)) {
                        // DEFAULT_ALL turns on the default vibration and lights as well as the
                        // default sound.
                        builder.setDefaults(Notification.DEFAULT_ALL);
                    } else {
                        // The android.resource URI points at the raw resource by its type and
                        // entry name inside this package.
                        builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/raw/" + raw));
                    }
                }
                // Posting with an ID already shown replaces that notification instead of adding
                // another.
                manager.notify(notificationID, builder.build());
            } else {
                Log.d(TAG, "local notification " + notificationID + " is turned off");
            }
        }
        // Reached on every path; stopSelf(startId) does nothing if a later start has arrived in
        // the meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
