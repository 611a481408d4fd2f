/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not part of this project).
 * It keeps the current activity, and hands each message meant for a GameObject to the receiver
 * that plays Unity's side (the start example, or a test); with none set it prints the message.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public interface MessageReceiver {
        void onMessage(String gameObject, String method, String message);
    }

    public static Activity currentActivity;

    public static MessageReceiver receiver;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        if (null == receiver) {
            System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        } else {
            receiver.onMessage(gameObject, method, message);
        }
    }
}
