package com.zalvovan;

/**
* Push 수신 여부 설정값.
*/
public enum Push$AllowPushNotification {
	/**
	 * 설정되지 않음
	 */
	NONE,
	/**
	 * 수신 허용
	 */
	ON,
	/**
	 * 수신 거부
	 */
	OFF, 
	AllowPushNotification
}
