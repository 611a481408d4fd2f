package com.zalvovan;

/**
 * {@link Push#getAllowPushNotification(Push$GetAllowPushNotificationListener)} 호출 후 결과를 받기 위한 인터페이스
 *
 */
public interface Push$GetAllowPushNotificationListener {

	/**
	 * Push 수신 여부가 반환된 경우 호출되는 메서드
	 *
	 * @param result 명령어 수행 결과
	 * @param notice 공지 푸시 수신 여부 
	 * @param game 게임 진행 푸시 수신 여부
	 * @param nightNotice 야간 공지 푸시 수신 여부
	 */
	void onGet(Result result, Push$AllowPushNotification notice, Push$AllowPushNotification game, Push$AllowPushNotification nightNotice);
}
