package net.zalvovan;

/**
 * The three settings arrive already converted; a null value is never passed, only NONE.
 */
public interface Push$GetAllowPushNotificationListener {
	void onGet(Result result, Push$AllowPushNotification notice, Push$AllowPushNotification game, Push$AllowPushNotification nightNotice);
}
