package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Intent;

import com.zalvovan.TestHost;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android around the billing code: launches the activities it starts (as the manifest
 * resolves them) and keeps the deep links it sends back to the game.
 */
final class BillingHost {
    static final List<Activity> started = new ArrayList<>();
    static final List<Intent> deepLinks = new ArrayList<>();

    private BillingHost() {
    }

    static void launchStarted() {
        Intent intent;
        while (null != (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())) {
            if (null == intent.getComponent()) {
                deepLinks.add(intent);
            } else {
                try {
                    started.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Unity's next message, once it comes. */
    static JSONObject reply() throws Exception {
        TestHost.await(() -> {
            launchStarted();
            return !TestHost.messages.isEmpty();
        });
        return TestHost.messages.remove(0);
    }

    /** The next deep link back to the game, once it comes. */
    static String deepLink() throws Exception {
        TestHost.await(() -> {
            launchStarted();
            return !deepLinks.isEmpty();
        });
        return deepLinks.remove(0).getDataString();
    }
}
