package net.talveren.unitywebview;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

/**
 * The page's bridge to Unity, added to the web view as "Unity": Unity.call(message) in a page
 * reaches the game object given to Init as CallFromJS(message).
 */
class UnityJavascriptInterface {
    final String target;

    UnityJavascriptInterface(String target) {
        this.target = target;
    }

    @JavascriptInterface
    public void call(String message) {
        UnityPlayer.UnitySendMessage(target, "CallFromJS", message);
    }
}
