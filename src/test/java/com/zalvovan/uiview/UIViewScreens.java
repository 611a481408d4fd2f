package com.zalvovan.uiview;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.TestHost;
import com.zalvovan.util.Utils;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What a user and a page do inside the UI views' dialogs, played for the tests. */
final class UIViewScreens {
    private UIViewScreens() {
    }

    /** The next uiviewState Unity got for this handler. */
    static int state(int handlerNum) throws Exception {
        return TestHost.message(handlerNum).getInt("uiviewState");
    }

    static int id(String name) {
        return Utils.getViewId(RuntimeEnvironment.getApplication(), name);
    }

    static WebView webView(Dialog dialog, String name) {
        return (WebView) dialog.findViewById(id(name));
    }

    /** A tap on the view, with device time passing before and after it. */
    static void click(Dialog dialog, String name) {
        frames();
        dialog.findViewById(id(name)).performClick();
        frames();
    }

    /** Device time passes, so the display's frames come. */
    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The page the WebView was told to load finishes, or fails first when failing is set. */
    static void finish(WebView webView, boolean failing) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        client.onPageStarted(webView, url, null);
        if (failing) {
            client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", url);
        }
        client.onPageFinished(webView, url);
    }

    /** The page navigates to url; true when the view handled it itself. */
    static boolean navigate(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }
}
