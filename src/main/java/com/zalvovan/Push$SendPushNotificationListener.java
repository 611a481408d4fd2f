package com.zalvovan;

/**
 * {@link Push#sendPushNotification(String, int, java.util.List, Push$SendPushNotificationListener)} 호출 후 결과를 받기 위한 인터페이스
 *
 */
public interface Push$SendPushNotificationListener {

	/**
	 * Used by both sendPushNotification overloads. Refused arguments arrive here as a Result, not
	 * as exceptions.
	 */
	void onSend(Result result);
}
