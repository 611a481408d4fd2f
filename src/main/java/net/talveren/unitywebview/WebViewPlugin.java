package net.talveren.unitywebview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * The Android side of the web-view plug-in. Unity makes one for each web view and calls Init with
 * the game object that gets the page's messages, then LoadURL and SetVisibility.
 */
public class WebViewPlugin {
    static FrameLayout layout;

    WebView mWebView;

    public void Init(String gameObject) {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new WebViewSetupRunnable(this, activity, gameObject));
    }

    public void LoadURL(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    public void SetVisibility(final boolean visibility) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
        });
    }
}
