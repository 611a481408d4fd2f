/*
 * The start example: plays the Android host and Unity's side around the program. It starts the
 * stand-in server, launches the launcher activity under Robolectric as Android does, then runs
 * the script named by -Dstart.script, one line at a time:
 *   Class.method arg ...   a call as Unity makes it (class in com.zalvovan.unity unless qualified;
 *                          an instance is made for instance methods, and an Activity parameter
 *                          gets the current activity, and a callback parameter an object
 *                          that prints each call it gets); 'quoted text' is one argument
 *   intent <uri>           a VIEW intent, delivered as Android resolves it through the manifest
 *   wait <seconds>         lets device time pass (alarms fire)
 *   back                   the back key (down and up), to the window on top: the showing
 *                          dialog shown last, else the activity
 *   push <json>            a GCM message with the object's keys as data, delivered as Play
 *                          services does, to the app's service for its RECEIVE action
 *   pause / resume         the user leaves the game's activity / comes back to it
 *   account <name>         the device's Google account becomes name (as a user sets it up)
 *   x = Class.method ...   also keeps the return value as x, for $x arguments
 * An argument $name takes the last value of "name" in a message to Unity (e.g. $otp).
 * Return values, messages to Unity and posted notifications are printed, and so are the dialogs
 * the program shows and the pages their WebViews load (fetched, then told to the WebView's client,
 * as a WebView does); the main looper runs until answers settle.
 */
package com.zalvovan.start;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Class<?>, Object> instances = new HashMap<>();
    private final Set<Dialog> dialogs = new HashSet<>();
    private final Map<WebView, String> pages = new HashMap<>();
    private final Set<Activity> fromIntentLines = new HashSet<>();
    private final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    /** String fields of the messages to Unity, for $name arguments. */
    private final Map<String, String> values = new HashMap<>();
    private android.app.Dialog dialog;
    private long lastActivity;
    /** Device time that wait lines let pass, ahead of the clock. */
    private long waited;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("start.script");
        if (null == script) {
            return;
        }
        StubServer.start();
        UnityPlayer.receiver = (gameObject, method, message) -> {
            System.out.println("  unity <- " + gameObject + "." + method + " " + message);
            try {
                org.json.JSONObject json = new org.json.JSONObject(message);
                for (String key : (Iterable<String>) json::keys) {
                    if (json.get(key) instanceof String) {
                        values.put(key, json.getString(key));
                    }
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(message, e);
            }
            lastActivity = System.currentTimeMillis();
        };
        // Frames come at the display's vsync times as on a device, not at once: the SDK's dialogs
        // set their window flags on every layout, which would otherwise lay out again forever.
        ShadowChoreographer.setPaused(true);
        Application application = RuntimeEnvironment.getApplication();
        // This device's Android ID, as a device has one.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d2e3f4a5b6c7d8");
        // The device's app store, which opens market:// links.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
        marketLinks.addDataScheme("market");
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(store, marketLinks);
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        System.out.println("> launch " + launcher.getComponent().getClassName());
        launch(launcher);
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                int eq = line.indexOf(" = ");
                if (eq > 0) {
                    values.put(line.substring(0, eq), String.valueOf(step(line.substring(eq + 3))));
                } else {
                    step(line);
                }
            } catch (Exception e) {
                System.out.println("  error: " + (null == e.getCause() ? e : e.getCause()));
            }
            settle();
        }
    }

    private Object step(String line) throws Exception {
        List<String> words = split(line);
        String command = words.remove(0);
        words.replaceAll(word -> word.startsWith("$") && values.containsKey(word.substring(1)) ? values.get(word.substring(1)) : word);
        if ("intent".equals(command)) {
            int launched = activities.size();
            deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(words.get(0))));
            if (activities.size() > launched) {
                fromIntentLines.add(activities.get(launched).get());
            }
        } else if ("pause".equals(command)) {
            activities.get(0).pause().stop();
        } else if ("resume".equals(command)) {
            activities.get(0).restart().start().resume();
        } else if ("account".equals(command)) {
            AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
            for (Account account : accounts.getAccountsByType("com.google")) {
                accounts.removeAccountExplicitly(account);
            }
            accounts.addAccountExplicitly(new Account(words.get(0), "com.google"), null, null);
        } else if ("wait".equals(command)) {
            long millis = (long) (Double.parseDouble(words.get(0)) * 1000);
            waited += millis;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            fireAlarms();
        } else if ("back".equals(command)) {
            // Down, then up, each to the window on top: the last dialog still showing, else the
            // activity. A press lasts a moment: what the down posts runs, and frames come, before the up.
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                Window.Callback top = activities.get(activities.size() - 1).get();
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    top = shown.isShowing() ? shown : top;
                }
                top.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } else if ("push".equals(command)) {
            Context context = RuntimeEnvironment.getApplication();
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
            JSONObject data = new JSONObject(words.get(0));
            for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                String key = keys.next();
                message.putExtra(key, data.getString(key));
            }
            ResolveInfo info = context.getPackageManager().resolveService(message, 0);
            context.startService(message.setClassName(context, info.serviceInfo.name));
        } else {
            int dot = command.lastIndexOf('.');
            String className = command.substring(0, dot);
            Class<?> type = Class.forName(className.contains(".") ? className : "com.zalvovan.unity." + className);
            Object returned = call(type, command.substring(dot + 1), words);
            if (returned != Void.TYPE) {
                System.out.println("  return " + returned);
            }
            return returned;
        }
        return null;
    }

    private Object call(Class<?> type, String name, List<String> words) throws Exception {
        for (Method method : type.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            int wanted = 0;
            for (Class<?> parameter : parameters) {
                wanted += Activity.class.isAssignableFrom(parameter) || parameter.isInterface() ? 0 : 1;
            }
            if (!method.getName().equals(name) || wanted != words.size()) {
                continue;
            }
            Object[] args = new Object[parameters.length];
            for (int i = 0, w = 0; i < parameters.length; i++) {
                args[i] = Activity.class.isAssignableFrom(parameters[i]) ? UnityPlayer.currentActivity
                        : parameters[i].isInterface() ? callback(parameters[i]) : convert(parameters[i], words.get(w++));
            }
            Object target = Modifier.isStatic(method.getModifiers()) ? null : instance(type);
            Object returned = method.invoke(target, args);
            return method.getReturnType() == Void.TYPE ? Void.TYPE : returned;
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + words.size() + " arguments");
    }

    /** Prints each call the program makes on it, as "callback <- Type.method [args]". */
    private Object callback(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return "equals".equals(method.getName()) ? proxy == args[0] : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            System.out.println("  callback <- " + type.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args));
            lastActivity = System.currentTimeMillis();
            return null;
        });
    }

    private Object instance(Class<?> type) throws Exception {
        if (!instances.containsKey(type)) {
            instances.put(type, type.getConstructor().newInstance());
        }
        return instances.get(type);
    }

    private static Object convert(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == double.class) {
            return Double.parseDouble(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        }
        return "null".equals(word) ? null : word;
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (Character.isWhitespace(line.charAt(i))) {
                i++;
            } else if ('\'' == line.charAt(i)) {
                int end = line.indexOf('\'', i + 1);
                words.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
                    end++;
                }
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }

    /** Runs the main looper until no message or server request came for a while. */
    private void settle() throws Exception {
        StubServer server = StubServer.start();
        long deadline = System.currentTimeMillis() + 20000;
        int requests = server.requests.size();
        lastActivity = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - lastActivity < 1500) {
            // Device time passes with the real time, so the display's frames come.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            startActivities();
            showDialogs();
            startServices();
            printNotifications();
            if (null != ShadowAlertDialog.getLatestAlertDialog() && dialog != ShadowAlertDialog.getLatestAlertDialog()) {
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("  dialog " + shadowOf((android.app.AlertDialog) dialog).getMessage());
            }
            if (server.requests.size() != requests) {
                requests = server.requests.size();
                lastActivity = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Launches the activities the program started, as Android resolves them. */
    private void startActivities() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while (null != (intent = application.getNextStartedActivity())) {
            deliver(intent);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            int index = activities.indexOf(controller);
            if (activity.isFinishing() && index > 0) {
                activities.remove(controller);
                Activity caller = activities.get(index - 1).get();
                System.out.println("  finished " + activity.getClass().getName() + " result " + shadowOf(activity).getResultCode());
                // An activity that an intent line started has no caller to answer, nor has one
                // started in a new task (Android gives no result across tasks).
                if (!fromIntentLines.contains(activity) && 0 == (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK)) {
                    shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                controller.pause().stop().destroy();
            }
        }
    }

    private void deliver(Intent intent) {
        lastActivity = System.currentTimeMillis();
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (null == component) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (null == info || !context.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("  android: no activity in this app for " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get().getClass().getName().equals(component.getClassName())) {
                System.out.println("  onNewIntent " + component.getClassName() + " " + intent.getData());
                controller.newIntent(intent);
                return;
            }
        }
        try {
            launch(new Intent(intent).setComponent(component));
        } catch (ClassNotFoundException e) {
            System.out.println("  android: no class " + component.getClassName());
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("  start " + type.getName() + (null == intent.getData() ? "" : " " + intent.getData()));
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Prints each dialog that opens (alerts above), and each page its WebViews load, with its title. */
    private void showDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialogs.add(dialog) && !(dialog instanceof android.app.AlertDialog)) {
                System.out.println("  dialog " + dialog.getClass().getName());
            }
            if (dialog.isShowing()) {
                showPages(dialog.getWindow().getDecorView());
            }
        }
    }

    private void showPages(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            if (null != url && url.startsWith("http") && !url.equals(pages.put(webView, url))) {
                System.out.println("  webview " + url);
                WebViewClient client = null == shadowOf(webView).getWebViewClient() ? new WebViewClient() : shadowOf(webView).getWebViewClient();
                client.onPageStarted(webView, url, null);
                try (InputStream in = new URL(url).openStream()) {
                    String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    System.out.println("  page " + page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>")));
                } catch (Exception e) {
                    System.out.println("  page error: " + e);
                    client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, e.toString(), url);
                }
                client.onPageFinished(webView, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Fires the alarms that are due, starting their services as Android would. */
    private void fireAlarms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm;
        while (null != (alarm = alarms.peekNextScheduledAlarm()) && alarm.getTriggerAtMs() <= System.currentTimeMillis() + waited) {
            alarms.fireAlarm(alarm);
        }
    }

    /** Starts the services the program (or an alarm) started, as Android does. */
    private void startServices() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while (null != (intent = application.getNextStartedService())) {
            lastActivity = System.currentTimeMillis();
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("  service " + type.getName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** Prints the notifications posted since the last look. */
    private void printNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (notifications.add(posted.getNotification())) {
                lastActivity = System.currentTimeMillis();
                System.out.println("  notification " + posted.getId() + " " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
