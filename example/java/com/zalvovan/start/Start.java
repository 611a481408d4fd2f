/*
 * The start example: plays the Android host and Unity's side around the program. It starts the
 * stand-in server, launches the launcher activity under Robolectric as Android does, then runs
 * the script named by -Dstart.script, one line at a time:
 *   Class.method arg ...   a call as Unity makes it (class in com.zalvovan.unity unless qualified;
 *                          an instance is made for instance methods, and an Activity parameter
 *                          gets the current activity); 'quoted text' is one argument
 *   intent <uri>           a VIEW intent, delivered as Android resolves it through the manifest
 *   wait <seconds>         lets device time pass (alarms fire)
 *   pause / resume         the user leaves the game's activity / comes back to it
 * An argument $name takes the last value of "name" in a message to Unity (e.g. $otp).
 * Return values and messages to Unity are printed; the main looper runs until answers settle.
 */
package com.zalvovan.start;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Class<?>, Object> instances = new HashMap<>();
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
        Application application = RuntimeEnvironment.getApplication();
        // This device's Android ID, as a device has one.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d2e3f4a5b6c7d8");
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
                step(line);
            } catch (Exception e) {
                System.out.println("  error: " + (null == e.getCause() ? e : e.getCause()));
            }
            settle();
        }
    }

    private void step(String line) throws Exception {
        List<String> words = split(line);
        String command = words.remove(0);
        words.replaceAll(word -> word.startsWith("$") && values.containsKey(word.substring(1)) ? values.get(word.substring(1)) : word);
        if ("intent".equals(command)) {
            deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(words.get(0))));
        } else if ("pause".equals(command)) {
            activities.get(0).pause().stop();
        } else if ("resume".equals(command)) {
            activities.get(0).restart().start().resume();
        } else if ("wait".equals(command)) {
            long millis = (long) (Double.parseDouble(words.get(0)) * 1000);
            waited += millis;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            fireAlarms();
        } else {
            int dot = command.lastIndexOf('.');
            String className = command.substring(0, dot);
            Class<?> type = Class.forName(className.contains(".") ? className : "com.zalvovan.unity." + className);
            Object returned = call(type, command.substring(dot + 1), words);
            if (returned != Void.TYPE) {
                System.out.println("  return " + returned);
            }
        }
    }

    private Object call(Class<?> type, String name, List<String> words) throws Exception {
        for (Method method : type.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            int wanted = 0;
            for (Class<?> parameter : parameters) {
                wanted += Activity.class.isAssignableFrom(parameter) ? 0 : 1;
            }
            if (!method.getName().equals(name) || wanted != words.size()) {
                continue;
            }
            Object[] args = new Object[parameters.length];
            for (int i = 0, w = 0; i < parameters.length; i++) {
                args[i] = Activity.class.isAssignableFrom(parameters[i]) ? UnityPlayer.currentActivity : convert(parameters[i], words.get(w++));
            }
            Object target = Modifier.isStatic(method.getModifiers()) ? null : instance(type);
            Object returned = method.invoke(target, args);
            return method.getReturnType() == Void.TYPE ? Void.TYPE : returned;
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + words.size() + " arguments");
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
            shadowOf(Looper.getMainLooper()).idle();
            startActivities();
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
            if (activity.isFinishing() && activities.indexOf(controller) > 0) {
                activities.remove(controller);
                Activity caller = activities.get(activities.size() - 1).get();
                System.out.println("  finished " + activity.getClass().getName() + " result " + shadowOf(activity).getResultCode());
                shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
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

    /** Fires the alarms that are due, starting their services as Android would. */
    private void fireAlarms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm;
        while (null != (alarm = alarms.peekNextScheduledAlarm()) && alarm.getTriggerAtMs() <= System.currentTimeMillis() + waited) {
            alarms.fireAlarm(alarm);
        }
        ShadowApplication application = shadowOf((Application) context);
        Intent intent;
        while (null != (intent = application.getNextStartedService())) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("  service " + type.getName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }
}
