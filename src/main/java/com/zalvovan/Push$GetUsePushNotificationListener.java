package com.zalvovan;

public interface Push$GetUsePushNotificationListener {

	/**
	 * Reports a single on/off state instead of a list of Push$UsePush.
	 */
	void onGet(Result result, boolean isUse);
}
