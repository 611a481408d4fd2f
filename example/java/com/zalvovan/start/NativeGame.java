/*
 * A native game's side for the start (example/netwrap.txt): calls into the older net.zalvovan API
 * as such a game makes them, printing what its listeners get ("game <- ..."), and what a page in
 * the web-view plug-in does.
 */
package com.zalvovan.start;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import net.zalvovan.Configuration;
import net.zalvovan.Push;

import static org.robolectric.Shadows.shadowOf;

public class NativeGame {
    static void print(String line) {
        System.out.println("  game <- " + line);
    }

    public static void setLanguage(String language) {
        Configuration.setLanguage(null == language ? null : Configuration.Language.valueOf(language));
    }

    public static Configuration.Language getLanguage() {
        return Configuration.getLanguage();
    }

    public static void setAllowPushNotification(String notice, String game, String nightNotice) {
        Push.setAllowPushNotification(Push.AllowPushNotification.valueOf(notice), Push.AllowPushNotification.valueOf(game),
                Push.AllowPushNotification.valueOf(nightNotice), result -> print("onSet " + result));
    }

    public static void setWorldsAllowPushNotification(String worldID, String notice, String game, String nightNotice) {
        Push.setWorldsAllowPushNotification(Collections.singletonList(new Push.WorldAllowPushNotification(worldID, Push.AllowPushNotification.valueOf(notice),
                Push.AllowPushNotification.valueOf(game), Push.AllowPushNotification.valueOf(nightNotice))), result -> print("onSet " + result));
    }

    /** A local notification with no extra data. */
    public static int setLocalNotification(int timestamp, String key, int badgecount, String sentence) {
        return Push.setLocalNotification(timestamp, key, badgecount, sentence, null);
    }

    /** Sends the message to the players named in a comma-separated list. */
    public static void sendPushNotification(String message, String playerIDs) {
        Push.sendPushNotification(message, Arrays.asList(playerIDs.split(",")), result -> print("onSend " + result));
    }

    /** The plug-in's web view as it stands in the activity. */
    public static String webView() {
        WebView view = find(UnityPlayer.currentActivity.getWindow().getDecorView());
        return "WebView " + shadowOf(view).getLastLoadedUrl() + (View.VISIBLE == view.getVisibility() ? " shown" : " hidden")
                + " in " + view.getRootView().getResources().getResourceName(((View) view.getParent().getParent()).getId());
    }

    /** The page calls Unity.call(message) through the web view's bridge. */
    public static void page(String message) throws Exception {
        Object bridge = shadowOf(find(UnityPlayer.currentActivity.getWindow().getDecorView())).getJavascriptInterface("Unity");
        Method call = bridge.getClass().getMethod("call", String.class);
        call.setAccessible(true);
        call.invoke(bridge, message);
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (null != found) {
                return found;
            }
        }
        return null;
    }
}
