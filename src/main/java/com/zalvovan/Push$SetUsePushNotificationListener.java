package com.zalvovan;

/**
 * {@link Push#setUseLocalPushNotification(boolean, int, Push$SetUsePushNotificationListener)} 호출 후 결과를 받기 위한 인터페이스
 *
 */
public interface Push$SetUsePushNotificationListener {

	/**
	 * Receives 196610 for a missing activity or for a notification ID below 1.
	 */
	void onSet(Result result);
}
