package com.zalvovan;

import java.util.List;

/**
 * {@link Push#getUseLocalPushNotificationList(Push$GetUsePushNotificationListListener)} 호출 후 결과를 받기 위한 인터페이스
 *
 */
public interface Push$GetUsePushNotificationListListener {

	/**
	 * When there is no activity, this receives an empty list rather than null.
	 */
	void onGet(Result result, List<Push$UsePush> usePushlist);
}
