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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.zalvovan.Cipher;
import net.zalvovan.CipherType;
import net.zalvovan.Configuration;
import net.zalvovan.Facebook;
import net.zalvovan.Push;
import net.zalvovan.Session;

import static org.robolectric.Shadows.shadowOf;

/**
 * Prefixes each listener report with "game <- ", so a run's output keeps what the game's callbacks
 * received apart from every other line.
 */
public class NativeGame {
    static void print(String line) {
        System.out.println("  game <- " + line);
    }

    /**
     * Shared by connectToChannel and selectChannelConnectOption. The connect listener replaces it
     * with the list it was given, and select indexes into it. It starts empty, so selecting before
     * any connect callback throws IndexOutOfBoundsException. A null list from the listener makes
     * select throw NullPointerException.
     */
    static List<Session.ChannelConnectOption> options = new ArrayList<>();
    /**
     * Code from the latest issueOTP callback; it stays null until one arrives.
     */
    static String otp;

    public static void signIn() {
        Session.getInstance().signIn((result, list) -> print("onSignIn " + result + " " + list));
    }

    public static void setChannelSignInListener() {
        Session.getInstance().setChannelSignInListener((result, channel) -> print("onChannelSignIn " + result + " " + channel));
    }

    public static void connectToChannel(String channel) {
        // A null channel name is passed on as null, because Enum.valueOf would throw
        // NullPointerException on it. Any other name must match a Session.Channel constant
        // exactly, or valueOf throws IllegalArgumentException before Session is called.
        Session.getInstance().connectToChannel(null == channel ? null : Session.Channel.valueOf(channel), (result, list) -> {
            options = list;
            print("onConnect " + result + " " + list);
        });
    }

    /** Picks one of the options the last connect offered. */
    public static void selectChannelConnectOption(int index) {
        // The index counts into the list from the latest connect callback. For example, after a
        // connect that offered two options, index 1 picks the second.
        Session.getInstance().selectChannelConnectOption(options.get(index), result -> print("onSelect " + result));
    }

    public static void disconnectFromChannel(String channel) {
        // Unlike connectToChannel, a null channel is not let through here, so valueOf(null) throws
        // NullPointerException.
        Session.getInstance().disconnectFromChannel(Session.Channel.valueOf(channel), result -> print("onDisconnect " + result));
    }

    public static String session() {
        Session session = Session.getInstance();
        // Reads each getter once, at call time, and joins them as space-separated name=value
        // pairs, so one line shows the whole session state.
        return "playerID=" + session.getPlayerID() + " gameToken=" + session.getGameToken() + " countryCode=" + session.getCountryCode()
                + " joinedCountryCode=" + session.getJoinedCountryCode() + " IPAddress=" + session.getIPAddress()
                + " region=" + session.getRegion() + " world=" + session.getWorld();
    }

    public static String getChannelID(String channel) {
        return Session.getInstance().getChannelID(Session.Channel.valueOf(channel));
    }

    /** Seals the text with the session's key of that type, and opens it again. */
    public static String cipher(String type, String text) {
        // The type string must name a CipherType constant exactly, or valueOf throws before any
        // key is fetched.
        Cipher cipher = Session.getInstance().getCipherData(CipherType.valueOf(type));
        String sealed = cipher.encrypt(text);
        // Shows the cipher's own text form, the sealed text, and what decrypt returns for it. When
        // the last part equals the input, encrypt and decrypt agree for that key.
        return cipher + " " + sealed + " -> " + cipher.decrypt(sealed);
    }

    public static void issueOTP() {
        Session.getInstance().issueOTP((result, issued, histories) -> {
            // The code is stored before printing, so a later issuedOTP or $otp-style use sees it
            // as soon as the callback has run.
            otp = issued;
            print("onIssue " + result + " " + issued + " " + histories);
        });
    }

    /** The code the last issueOTP gave. */
    public static String issuedOTP() {
        return otp;
    }

    public static void requestOTPInfo(String otp) {
        // The parameter hides the field of the same name: the argument is sent, not the stored
        // code.
        Session.getInstance().requestOTPInfo(otp, (result, info, restrict) -> print("onReceived " + result + " " + info + " " + restrict));
    }

    public static void copyPlayerIDWithOTP(String otp) {
        Session.getInstance().copyPlayerIDWithOTP(otp, (result, restrict) -> print("onCopy " + result + " " + restrict));
    }

    public static void setLanguage(String language) {
        // Null passes through as null, as in connectToChannel; other names must match a
        // Configuration.Language constant.
        Configuration.setLanguage(null == language ? null : Configuration.Language.valueOf(language));
    }

    public static void setAllowPushNotification(String notice, String game, String nightNotice) {
        // All three strings must name Push.AllowPushNotification constants. Any mismatch throws
        // before Push is called.
        Push.setAllowPushNotification(Push.AllowPushNotification.valueOf(notice), Push.AllowPushNotification.valueOf(game),
                Push.AllowPushNotification.valueOf(nightNotice), result -> print("onSet " + result));
    }

    public static void setWorldsAllowPushNotification(String worldID, String notice, String game, String nightNotice) {
        // Wraps one world's three settings in a one-element list.
        Push.setWorldsAllowPushNotification(Collections.singletonList(new Push.WorldAllowPushNotification(worldID, Push.AllowPushNotification.valueOf(notice),
                Push.AllowPushNotification.valueOf(game), Push.AllowPushNotification.valueOf(nightNotice))), result -> print("onSet " + result));
    }

    /** A local notification with no extra data. */
    public static int setLocalNotification(int timestamp, String key, int badgecount, String sentence) {
        // The int that Push returns is handed straight back to the caller.
        return Push.setLocalNotification(timestamp, key, badgecount, sentence, null);
    }

    /** Sends the message to the players named in a comma-separated list. */
    public static void sendPushNotification(String message, String playerIDs) {
        // split does not trim and drops trailing empty strings. For example, "a, b," yields "a"
        // and " b", the second with its leading space.
        Push.sendPushNotification(message, Arrays.asList(playerIDs.split(",")), result -> print("onSend " + result));
    }

    public static void inviteFriends(String dialogTitle, String message) {
        Facebook.inviteFriends(dialogTitle, message, (result, ids) -> print("onInvite " + result + " " + ids));
    }

    public static void postStatusUpdate(String link, String linkName, String linkDescription, String message, String extraMessage, String key, String value) {
        // The extra data is a one-entry map built from key and value.
        Facebook.postStatusUpdate(link, linkName, linkDescription, message, extraMessage, Collections.singletonMap(key, value), result -> print("onPost " + result));
    }

    /** The plug-in's web view as it stands in the activity. */
    public static String webView() {
        // Takes the first WebView that a depth-first search of the window's views finds. If there
        // is none, find returns null and the next line throws NullPointerException.
        WebView view = find(UnityPlayer.currentActivity.getWindow().getDecorView());
        // Only VISIBLE counts as shown; INVISIBLE and GONE both print "hidden". The name comes
        // from the id of the WebView's grandparent view, and getResourceName throws if that id is
        // not a resource.
        return "WebView " + shadowOf(view).getLastLoadedUrl() + (View.VISIBLE == view.getVisibility() ? " shown" : " hidden")
                + " in " + view.getRootView().getResources().getResourceName(((View) view.getParent().getParent()).getId());
    }

    /** The page calls Unity.call(message) through the web view's bridge. */
    public static void page(String message) throws Exception {
        // Looks up the object registered under the name "Unity" as the page's JavaScript
        // interface.
        Object bridge = shadowOf(find(UnityPlayer.currentActivity.getWindow().getDecorView())).getJavascriptInterface("Unity");
        Method call = bridge.getClass().getMethod("call", String.class);
        // Lets invoke reach the public call method even when the bridge's own class is not public.
        call.setAccessible(true);
        // An exception thrown inside call comes back wrapped in InvocationTargetException, which
        // page passes on.
        call.invoke(bridge, message);
    }

    /**
     * Pre-order search: a view is checked before its children, and the first WebView found wins;
     * it returns null when none is found.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test in the condition gives a leaf view zero iterations, so the cast is
        // only reached for view groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (null != found) {
                return found;
            }
        }
        return null;
    }
}
