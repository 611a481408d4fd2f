package com.zalvovan;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.stub.StubServer;
import com.zalvovan.unity.NMGSessionUnity;
import com.zalvovan.unity.NMGUnityPlayerActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android and Unity around the program in tests, as the start example does: the stand-in
 * server, the launcher activity, and the messages that reach Unity.
 */
public final class TestHost {
    public static final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static ActivityController<NMGUnityPlayerActivity> activity;

    private TestHost() {
    }

    /** Starts the server and the launcher activity (not the session). */
    public static StubServer launch() throws Exception {
        StubServer server = StubServer.start();
        StubServer.out = null;
        // Frames come at the display's vsync times as on a device, not at once: the SDK's dialogs
        // set their window flags on every layout, which would otherwise lay out again forever.
        ShadowChoreographer.setPaused(true);
        Application application = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d2e3f4a5b6c7d8");
        UnityPlayer.receiver = (gameObject, method, message) -> {
            try {
                messages.add(new JSONObject(message));
            } catch (Exception e) {
                throw new IllegalStateException(message, e);
            }
        };
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        activity = Robolectric.buildActivity(NMGUnityPlayerActivity.class, launcher).setup();
        return server;
    }

    /** launch, then createSession as Unity does, until the session is initialized. */
    public static StubServer boot() throws Exception {
        StubServer server = launch();
        assertTrue(NMGSessionUnity.nmg_session_createSession("Main"));
        await(() -> SessionStatus.INITIALIZED == SessionImpl.getInstance().getStatus());
        return server;
    }

    /** boot, then signIn, until Unity has the answer. */
    public static StubServer signIn() throws Exception {
        StubServer server = boot();
        NMGSessionUnity.nmg_session_signIn(1);
        message(1);
        return server;
    }

    /** Runs the main looper until the condition holds (fails after 20 s). */
    public static void await(BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Device time passes with the real time, so the display's frames come.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first message to Unity with this handlerNum, taken off the list. */
    public static JSONObject message(int handlerNum) throws Exception {
        JSONObject[] found = new JSONObject[1];
        await(() -> {
            synchronized (messages) {
                for (JSONObject message : messages) {
                    if (message.optInt("handlerNum") == handlerNum) {
                        found[0] = message;
                        messages.remove(message);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
