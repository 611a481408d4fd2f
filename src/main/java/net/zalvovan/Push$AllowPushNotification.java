package net.zalvovan;

/**
 * Constant names must match com.zalvovan.Push$AllowPushNotification, because conversion uses
 * valueOf(name()).
 */
public enum Push$AllowPushNotification {
	NONE,
	ON,
	OFF
}
