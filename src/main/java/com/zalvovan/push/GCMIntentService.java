/*
 * Turns GCM push messages into status-bar notifications, optional screen-off popups, or scheduled
 * alarms. onMessageReceived checks that notifications are allowed, waits for the advertising-id
 * callback, then hands the bundle to startGCMIntentService, which filters it and picks a path. A
 * push missing any of pushId, reserveType or reservedDate is shown at once through
 * sendNotification and, when popupType is set and not none, through the popup helpers that start
 * GCMPopupService. Otherwise an alarm that broadcasts to PushBroadcastReceiver is set or
 * cancelled. Image variants fetch a bitmap through PushNetwork and retry once.
 */
package com.zalvovan.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.push.impl.PushImpl;
import com.zalvovan.push.impl.PushNetwork;
import com.zalvovan.util.AlarmWakeLock;
import com.zalvovan.util.Utils;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GcmListenerService {
    /**
     * Same action string that startGCMIntentService puts on the reserved-push alarm intent.
     */
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String KEY_CUSTOM_LOCAL_PUSH_SERVICE = "net.zalvovan.local.push.custom";
    /**
     * Meta-data keys read in startGCMIntentService: when KEY_CUSTOM_PUSH_SERVICE names a service
     * and KEY_CUSTOM_PUSH_NOTIFY is false, a push without a numeric pushId produces nothing.
     */
    public static final String KEY_CUSTOM_PUSH_NOTIFY = "net.zalvovan.push.custom.notify";
    public static final String KEY_CUSTOM_PUSH_SERVICE = "net.zalvovan.push.custom";
    public static final int NOTICE_NOTIFICATION_ID = 0;
    /**
     * The same value is added as a literal offset to the worldId-based ID (0 without a worldId)
     * when neither pushId nor notificationID is numeric.
     */
    public static final int NOTIFICATION_ID = 20140626;
    private static final String TAG = GCMIntentService.class.getCanonicalName();
    /**
     * Fetched again before every notify call, so neither notification method relies on the other
     * having set it.
     */
    private NotificationManager mNotificationManager;

    /**
     * Opens GCMPopupService in popup mode only while the screen is off; with the screen on it
     * returns at once, and the notification, if one was posted, is all that shows.
     */
    final void startGCMPopService(Bundle bundle, String imageUrl) {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && powerManager.isScreenOn()) {
            Log.d("ZalvovanS.Push", new StringBuffer().append("ScreenOn  : ").append(powerManager.isScreenOn()).append("\n").append("don't show popup").toString());
            return;
        }
        AlarmWakeLock.wakeLock(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), GCMPopupService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        // isShowPopup true marks this start as the popup; the notification tap intents send false
        // to the same service.
        intent.putExtra("isShowPopup", true);
        startService(intent);
    }

    private void startImagePushService(final Bundle bundle, final String imageUrl) {
        // Loads the image once more on failure before giving up
        PushNetwork.getBitmap(getApplicationContext(), imageUrl, new PushNetwork.GetBitmapListener() {
            @Override
            public void onGet(int i, Bitmap bitmap) {
                // A result of 0 means the bitmap loaded; the bitmap itself is not passed on, so
                // the load only gates the popup, and two failures leave no popup.
                if (i == 0) {
                    GCMIntentService.this.startGCMPopService(bundle, imageUrl);
                    return;
                }
                PushNetwork.getBitmap(GCMIntentService.this.getApplicationContext(), imageUrl, new PushNetwork.GetBitmapListener() {
                    @Override
                    public void onGet(int i, Bitmap bitmap) {
                        if (i == 0) {
                            GCMIntentService.this.startGCMPopService(bundle, imageUrl);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null or empty popup image path skips the download and starts the popup directly.
     */
    private void startPushService(Bundle bundle, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            startImagePushService(bundle, imageUrl);
        } else {
            startGCMPopService(bundle, imageUrl);
        }
    }

    /**
     * URL-decodes as UTF-8, so "Big+Sale%21" becomes "Big Sale!". Malformed input such as "%zz"
     * throws and is returned unchanged; a null value also lands in the catch and comes back as
     * null.
     */
    static String decodeString(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Hands the raw push bundle to an app-defined service only if the app holds
     * <package>.permission.CUSTOM_PUSH_SERVICE and names the class under meta-data
     * net.zalvovan.m.push.service. Any failure, including an app with no meta-data at all, is
     * caught and printed.
     */
    private void startUserPushService(Bundle bundle) {
        String packageName = getPackageName();
        String permission = packageName + ".permission.CUSTOM_PUSH_SERVICE";
        if (Utils.checkPermission(getApplicationContext(), permission)) {
            Log.d("ZalvovanS.Push", permission + " is granted");
            try {
                String serviceClassName = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("net.zalvovan.m.push.service");
                if (TextUtils.isEmpty(serviceClassName)) {
                    Log.e("ZalvovanS.Push", new StringBuffer().append("You are not setting meta-data\n").append("please check your AndroidManifest.xml\n").append("<meta-data\n").append("android:name=\"net.zalvovan.m.push.service\"\n").append("android:value=\"Your class name\" />\n").toString());
                    return;
                }
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // The component pairs this app's own package with the configured class name, so
                // the service must belong to this app.
                startService(intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), serviceClassName)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false during the quiet hours held by PushImpl, compared with the device's local hour
     * of day from 0 to 23.
     */
    private boolean isShowPush() {
        PushImpl instance = PushImpl.getInstance();
        int ignoreStartHour = instance.getIgnoreStartHour();
        int ignoreEndHour = instance.getIgnoreEndHour();
        // A zero for either hour turns the window off, and every hour shows. Equal start and end
        // hours fall to the second branch, which matches every hour.
        if (!(ignoreStartHour == 0 || ignoreEndHour == 0)) {
            int currentHour = Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);
            // For a window crossing midnight, either comparison alone suppresses the push. With
            // start 22 and end 7, hours 23 and 3 are suppressed and hour 12 is shown. A window
            // with start before end suppresses only the hours between them.
            if (ignoreStartHour < ignoreEndHour ? (ignoreStartHour <= currentHour && ignoreEndHour >= currentHour) : (ignoreStartHour <= currentHour || ignoreEndHour >= currentHour)) {
                Log.d("ZalvovanS.Push", new StringBuffer().append("Set ignore time").append("\n").append("ignoreStartHour : ").append(ignoreStartHour).append("\n").append("ignoreEndHour : ").append(ignoreEndHour).append("\n").append("currentHour : ").append(currentHour).append("\n").append("don't show popup").toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Debug dump: the bundle's own string form, then one key : value line per entry.
     */
    private void printPushLog(Bundle bundle) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Push data : ");
        stringBuffer.append(bundle.toString());
        for (String key : bundle.keySet()) {
            stringBuffer.append("\n");
            stringBuffer.append(String.valueOf(key));
            stringBuffer.append(" : ");
            stringBuffer.append(String.valueOf(bundle.get(key)));
        }
        Log.d("ZalvovanS.Push", stringBuffer.toString());
    }

    /**
     * A push counts as in-game when its pushId is missing or empty.
     */
    public boolean isInGamePush(Bundle bundle) {
        return TextUtils.isEmpty(bundle.getString("pushId"));
    }

    /**
     * Rejections run in this order, and each one stops the service: a null bundle, a campaignData
     * extra, a numeric notificationID that PushImpl reports unusable, then a missing or empty
     * alert. A push that passes is decoded, then shown now or scheduled.
     */
    final void startGCMIntentService(Bundle bundle) {
        if (bundle == null) {
            Log.e(TAG, "Can not showing notification. extras is null");
            stopSelf();
            return;
        }
        printPushLog(bundle);
        if (bundle.getString("campaignData") != null) {
            Log.w(TAG, "Can not showing notification. cause of columbus push");
            stopSelf();
            return;
        }
        String notificationId = bundle.getString("notificationID");
        // Only all-digit notificationID values reach the PushImpl check; an empty or non-numeric
        // one passes this gate.
        if (!TextUtils.isEmpty(notificationId) && TextUtils.isDigitsOnly(notificationId) && !PushImpl.isCanUseLocalNotification(getApplicationContext(), Integer.valueOf(notificationId))) {
            StringBuffer append = new StringBuffer().append("Can not showing notification. cause of setting.\n");
            Log.w(TAG, append.append("notificationId=").append(notificationId).append(", isUse=").append("false").toString());
            stopSelf();
            return;
        }
        String alert = bundle.getString("alert");
        if (TextUtils.isEmpty(alert)) {
            Log.e(TAG, "alert is null or empty");
            stopSelf();
            return;
        }
        String pushId = bundle.getString("pushId");
        String reserveType = bundle.getString("reserveType");
        String reservedDate = bundle.getString("reservedDate");
        String title = bundle.getString("title");
        String url = bundle.getString("url");
        String segmentInfo = bundle.getString("segmentInfo");
        int csId = -1;
        long hId = -1;
        long sId = -1;
        // segmentInfo is optional JSON; an absent key keeps its -1, and JSON that fails to parse
        // leaves all three at -1 after printing the error.
        if (!TextUtils.isEmpty(segmentInfo)) {
            try {
                JSONObject jSONObject = new JSONObject(segmentInfo);
                csId = jSONObject.optInt("csId", -1);
                hId = jSONObject.optLong("hId", -1);
                sId = jSONObject.optLong("sId", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String decodedTitle = decodeString(title);
        String decodedAlert = decodeString(alert);
        String sound = bundle.getString("sound");
        String imageFilePath = bundle.getString("pushImageFilePath");
        String popupType = bundle.getString("popupType");
        String popupImageFilePath = bundle.getString("pushPopupImageFilePath");
        String soundUri;
        if (TextUtils.isEmpty(sound)) {
            soundUri = sound;
        } else {
            String[] split = sound.split("\\.");
            soundUri = "android.resource://" + getApplicationContext().getPackageName() + "/" + "raw" + "/" + split[0];
            if (Utils.getResourceId(getApplicationContext(), "raw", split[0]) == 0) {
                Log.w("ZalvovanS.Push", "Sound file not setting. set default.");
                soundUri = "default";
            }
        }
        // A title that is empty after decoding falls back to the application name.
        String applicationName = TextUtils.isEmpty(decodedTitle) ? Utils.getApplicationName(getApplicationContext()) : decodedTitle;
        String message = decodedAlert == null ? "" : decodedAlert;
        // Any missing scheduling field means show now; only when all three are present does
        // control reach the alarm logic below.
        if (pushId == null || reserveType == null || reservedDate == null) {
            if (!isShowPush()) {
                stopSelf();
                return;
            }
            // The ID starts at 0, or at the hash of worldId when one is given, so pushes sharing a
            // worldId reuse one ID and replace each other in the status bar.
            int notificationID = 0;
            String worldId = bundle.getString("worldId");
            if (!TextUtils.isEmpty(worldId)) {
                notificationID = worldId.hashCode();
            }
            // A push without a numeric pushId may be left to a custom push service, and it takes
            // its ID from notificationID when that is numeric.
            if (TextUtils.isEmpty(pushId) || !TextUtils.isDigitsOnly(pushId)) {
                String metaDataString = Utils.getMetaDataString(getApplicationContext(), KEY_CUSTOM_PUSH_SERVICE);
                boolean metaDataBoolean = Utils.getMetaDataBoolean(getApplicationContext(), KEY_CUSTOM_PUSH_NOTIFY);
                if (!TextUtils.isEmpty(metaDataString)) {
                    Log.v(TAG, "customPushService : " + metaDataString);
                    // Returns here, so the receive log, the custom service, the notification and
                    // the popup all stay skipped.
                    if (!metaDataBoolean) {
                        Log.v(TAG, "useNotify false. return");
                        return;
                    }
                }
                // Example: notificationID "7" gives 7. With no usable notificationID, a worldId
                // hash of 100 gives 20140726 and no worldId gives 20140626; a large hash wraps
                // around in int arithmetic.
                if (!TextUtils.isEmpty(notificationId) && TextUtils.isDigitsOnly(notificationId)) {
                    notificationID = Integer.valueOf(notificationId).intValue();
                } else {
                    notificationID = notificationID + 20140626;
                }
            }
            String logPushId = TextUtils.isEmpty(pushId) ? "0" : pushId;
            // Type code for the receive log: popup with a popup image 2, popup without one 1, no
            // popup with a notification image 4, no popup and no image 3. A popupType of none
            // counts as no popup, and a missing pushId is logged as 0.
            ZalvovanLog.receivePush(logPushId, !TextUtils.isEmpty(popupType) && !popupType.equals("none") ? !TextUtils.isEmpty(popupImageFilePath) ? 2 : 1 : !TextUtils.isEmpty(imageFilePath) ? 4 : 3, csId, hId, sId);
            // The custom service and the notification go first; the popup starts last and only for
            // a popupType other than none.
            startUserPushService(bundle);
            sendNotification(bundle, applicationName, message, imageFilePath, soundUri, url, notificationID);
            if (!TextUtils.isEmpty(popupType) && !popupType.equals("none")) {
                startPushService(bundle, popupImageFilePath);
                return;
            }
            return;
        }
        // Reserved path: the alarm intent carries the already decoded title and alert but the
        // sound name as received, with reservedPush set to true.
        long time = Utils.getTime(reservedDate);
        Intent intent = new Intent(getApplicationContext(), PushBroadcastReceiver.class);
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("reservedPush", true);
        intent.putExtra("title", applicationName);
        intent.putExtra("alert", message);
        intent.putExtra("sound", sound);
        intent.putExtra("pushImageFilePath", imageFilePath);
        intent.putExtra("popupType", popupType);
        intent.putExtra("pushPopupImageFilePath", popupImageFilePath);
        intent.putExtra("url", url);
        // The request code comes from pushId; a value that does not parse as an int falls back to
        // 0 after the printed error.
        int requestCode = 0;
        try {
            requestCode = Integer.valueOf(pushId).intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // PendingIntents match by request code, action and target, not extras, so a later push
        // with the same pushId reaches the same alarm: FLAG_UPDATE_CURRENT refreshes its extras,
        // and type D can cancel what type C set.
        PendingIntent broadcast = PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // C sets an RTC_WAKEUP alarm, which reads the time from Utils.getTime as wall-clock
        // milliseconds; D cancels it; any other type is only logged.
        if (reserveType.equals("C")) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, broadcast);
        } else if (reserveType.equals("D")) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
        } else {
            Log.e("ZalvovanS.Push", "reserveType is wrong");
        }
    }

    /**
     * Posts the big-picture notification once a bitmap has loaded; tapping it starts
     * GCMPopupService with isShowPopup false and the ID as an extra.
     */
    final void notifiyImageNotification(Bundle bundle, String title, String message, Bitmap bitmap, String sound, int notificationID) {
        this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), GCMPopupService.class);
        intent.putExtras(bundle);
        intent.putExtra("notificationID", notificationID);
        intent.putExtra("isShowPopup", false);
        // The notification ID doubles as the request code, so each ID has its own PendingIntent,
        // and FLAG_ONE_SHOT lets it fire once.
        PendingIntent service = PendingIntent.getService(getApplicationContext(), notificationID, intent, PendingIntent.FLAG_ONE_SHOT);
        // An app drawable named push_icon is preferred; resource ID 0 means it is absent, so the
        // app icon is used.
        int drawableId = Utils.getDrawableId(getApplicationContext(), "push_icon");
        if (drawableId == 0) {
            drawableId = Utils.getIconResourceID(getApplicationContext());
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(drawableId).setContentTitle(Html.fromHtml(title)).setContentText(Html.fromHtml(message)).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setContentIntent(service).setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(Html.fromHtml(message)).setBigContentTitle(Html.fromHtml(title)));
        // setDefaults replaces rather than adds, so DEFAULT_ALL overrides the vibrate and lights set
        // above, while noSound keeps them. Here the stream volume is not consulted.
        if (TextUtils.isEmpty(sound)) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        } else if (sound.equals("default")) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        } else if (sound.equals("noSound")) {
        } else {
            builder.setSound(Uri.parse(sound));
        }
        this.mNotificationManager.notify(notificationID, builder.build());
    }

    private void sendImageNotification(final Bundle bundle, final String title, final String message, final String imageUrl, final String sound, final int notificationID) {
        // Loads the image once more on failure before giving up
        PushNetwork.getBitmap(getApplicationContext(), imageUrl, new PushNetwork.GetBitmapListener() {
            @Override
            public void onGet(int result, Bitmap bitmap) {
                // Result 0 means the bitmap loaded; if the retry also fails, no notification is
                // posted for this push at all.
                if (result == 0) {
                    GCMIntentService.this.notifiyImageNotification(bundle, title, message, bitmap, sound, notificationID);
                } else {
                    PushNetwork.getBitmap(GCMIntentService.this.getApplicationContext(), imageUrl, new PushNetwork.GetBitmapListener() {
                        @Override
                        public void onGet(int result, Bitmap bitmap) {
                            if (result == 0) {
                                GCMIntentService.this.notifiyImageNotification(bundle, title, message, bitmap, sound, notificationID);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Notifications stay on unless the app's meta-data under net.zalvovan.m.push.use.notificaiton
     * is the string false; a missing value or any lookup error leaves them on.
     */
    private boolean isSendNotification() {
        try {
            String useNotification = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("net.zalvovan.m.push.use.notificaiton");
            if (!TextUtils.isEmpty(useNotification) && useNotification.equals("false")) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * An empty imageFilePath builds a big-text notification here, and anything else goes to
     * sendImageNotification. With notifications turned off in meta-data nothing is posted, though
     * the caller has already logged the push and may still start the popup.
     */
    private void sendNotification(Bundle bundle, String title, String message, String imageFilePath, String sound, String url, int notificationID) {
        Log.d(TAG, "sendNotification. notificationID : " + notificationID);
        if (!isSendNotification()) {
            Log.d(TAG, "Use Notification : false");
        } else if (TextUtils.isEmpty(imageFilePath)) {
            this.mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(getApplicationContext(), GCMPopupService.class);
            intent.putExtras(bundle);
            intent.putExtra("isShowPopup", false);
            intent.putExtra("notificationID", notificationID);
            // Uses the same request-code and one-shot scheme as the image notification, so a tap
            // starts GCMPopupService once with isShowPopup false.
            PendingIntent service = PendingIntent.getService(getApplicationContext(), notificationID, intent, PendingIntent.FLAG_ONE_SHOT);
            int drawableId = Utils.getDrawableId(getApplicationContext(), "push_icon");
            if (drawableId == 0) {
                drawableId = Utils.getIconResourceID(getApplicationContext());
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(drawableId).setContentTitle(Html.fromHtml(title)).setContentText(Html.fromHtml(message)).setContentIntent(service).setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message)).setBigContentTitle(Html.fromHtml(title)));
            // Unlike the image path, sound is applied only when the notification stream volume is
            // above 0; at 0 the vibrate and lights defaults stay and no sound is set. noSound also
            // keeps only vibrate and lights.
            if (TextUtils.isEmpty(sound)) {
                if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                }
            } else if (sound.equals("default")) {
                if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                }
            } else if (sound.equals("noSound")) {
            } else {
                if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                    builder.setSound(Uri.parse(sound));
                }
            }
            this.mNotificationManager.notify(notificationID, builder.build());
        } else {
            sendImageNotification(bundle, title, message, imageFilePath, sound, notificationID);
        }
    }

    /**
     * Entry point for each GCM message. The application context goes to ActivityManager first,
     * then PushImpl must allow notifications, or the message is dropped.
     */
    @Override
    public void onMessageReceived(String from, final Bundle data) {
        ActivityManager.getInstance().setApplicationContext(getApplicationContext());
        Log.d("ZalvovanS.Push", "Push received");
        if (!PushImpl.isCanUseNotification(getApplicationContext())) {
            Log.d("ZalvovanS.Push", "Can not excute setLocalNotification. cause of setting. notificationId=0, isUse=false");
            return;
        }
        // Processing starts only inside the advertising-id callback, which ignores the id it
        // receives, so nothing is shown until Utils calls back.
        Utils.getAdvertisingId(getApplicationContext(), new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                GCMIntentService.this.startGCMIntentService(data);
            }
        });
    }
}
