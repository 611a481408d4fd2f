package com.zalvovan;

/**
 * {@link Push#setWorldsAllowPushNotification(java.util.List, Push$SetWorldsAllowPushNotificationListener)} 호출 후 결과를 받기 위한 인터페이스
 *
 */
public interface Push$SetWorldsAllowPushNotificationListener {

	/**
	 * 월드별 Push 수신 여부 설정 요청이 끝난 경우 호출되는 메서드
	 *
	 * @param result 명령어 수행 결과
	 */
	void onSet(Result result);
}
