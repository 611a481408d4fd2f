package net.zalvovan;

/**
 * Receives the converted result of setWorldsAllowPushNotification.
 */
public interface Push$SetWorldsAllowPushNotificationListener {
    void onSet(Result result);
}
