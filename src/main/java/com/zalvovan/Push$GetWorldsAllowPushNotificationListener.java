package com.zalvovan;

import java.util.List;

/**
 * {@link Push#getWorldsAllowPushNotification(Push$GetWorldsAllowPushNotificationListener)} 호출 후 결과를 받기 위한 인터페이스
 *
 */
public interface Push$GetWorldsAllowPushNotificationListener {

	/**
	 * 월드 푸쉬 수신 여부가 반환된 경우 호출되는 메서드
	 *
	 * @param result 명령어 수행 결과
	 * @param worldAllowPushNotificationList 월드 푸시 수신 여부 
	 */
	void onGet(Result result, List<Push$WorldAllowPushNotification> worldAllowPushNotificationList);
}
