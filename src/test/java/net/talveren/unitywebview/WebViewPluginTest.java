/*
 * Creates two WebViewPlugin instances, Main and Sub, and checks that they share one static layout
 * laid over the activity's content. It checks that LoadURL and SetVisibility apply only to Main.
 * It also checks that each page's Unity bridge calls CallFromJS on the game object its plugin was
 * initialised with.
 */
package net.talveren.unitywebview;

import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {
    @Test
    public void webViewsShowPagesInTheActivityAndPagesTalkToTheirGameObject() throws Exception {
        TestHost.launch();
        List<String> unity = new ArrayList<>();
        // Records each call Unity receives as "gameObject.method message".
        UnityPlayer.receiver = (gameObject, method, message) -> unity.add(gameObject + "." + method + " " + message);

        WebViewPlugin main = new WebViewPlugin();
        main.Init("Main");
        main.LoadURL("https://localhost:18443/event");
        main.SetVisibility(true);
        WebViewPlugin sub = new WebViewPlugin();
        sub.Init("Sub");
        // Runs the work posted to the main looper so the views exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Both web views stand in one layout laid over the activity's content.
        assertSame(TestHost.activity.get().findViewById(android.R.id.content), WebViewPlugin.layout.getParent());
        assertSame(main.mWebView, WebViewPlugin.layout.getChildAt(0));
        // The layout's children keep Init order.
        assertSame(sub.mWebView, WebViewPlugin.layout.getChildAt(1));
        assertEquals("https://localhost:18443/event", shadowOf(main.mWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.mWebView.getVisibility());
        // Sub was never made visible, so it stays GONE.
        assertEquals(View.GONE, sub.mWebView.getVisibility());

        // A page calls Unity.call(message) through the bridge.
        ((UnityJavascriptInterface) shadowOf(main.mWebView).getJavascriptInterface("Unity")).call("{\"clicked\":1}");
        ((UnityJavascriptInterface) shadowOf(sub.mWebView).getJavascriptInterface("Unity")).call("closed");
        // Both calls arrive as CallFromJS on their own game object, with the message unchanged.
        assertEquals(Arrays.asList("Main.CallFromJS {\"clicked\":1}", "Sub.CallFromJS closed"), unity);
    }
}
