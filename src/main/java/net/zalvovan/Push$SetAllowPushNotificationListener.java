package net.zalvovan;

/**
 * Receives the converted result of setAllowPushNotification.
 */
public interface Push$SetAllowPushNotificationListener {
	void onSet(Result result);
}
