/*
 * Holds the name of the Unity game object that receives replies and delivers message strings to
 * its "Callback" method through UnityPlayer.UnitySendMessage. Also gives access to Unity's current
 * activity.
 */
package com.zalvovan.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NMGUnityPlayer {

    private static String TAG = NMGUnityPlayer.class.getName();

    /**
     * Set once by nmg_session_createSession and read by both sendMessage overloads.
     */
    private static String gameObject;

    public static void setGameObject(String gameObject) {
        Log.i(TAG, "setGameObject: " + gameObject);
        NMGUnityPlayer.gameObject = gameObject;
    }

    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void sendMessage(String message) {
        // Nothing is sent when no game object has been set yet or the message is empty.
        if(!TextUtils.isEmpty(gameObject) && !TextUtils.isEmpty(message)) {
            com.zalvovan.Log.d(TAG, message);
            UnityPlayer.UnitySendMessage(gameObject, "Callback", message);
        }
    }

    public static void sendMessage(NMGMessage message) {
        if(message == null) {
            com.zalvovan.Log.w(TAG, "message is null");
            return;
        }

        com.zalvovan.Log.d(TAG, message.toString());
        UnityPlayer.UnitySendMessage(gameObject, "Callback", message.toString());
    }

    /**
     * Class.forName loads and initialises the named class, so a true result also means its static
     * initialiser has run; ClassNotFoundException simply leaves the result false.
     */
    public static boolean containsKit(String kitName) {
        boolean containsKit = false;
        try {
            Class.forName(kitName);
            containsKit = true;
        } catch (ClassNotFoundException e) { }

        return containsKit;
    }
}
