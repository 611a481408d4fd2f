package com.zalvovan.uiview.coupon;

import com.zalvovan.log.ZalvovanLog;

/**
 * Coupon logs: sendNewVersion is ZalvovanLog's (SDK_VERSION 6, action 1, the same keys).
 */
public class CouponLog extends ZalvovanLog {
	/**
	 * When the coupon view was last shown; as NoticeLog.showNoticeView, showing sends nothing.
	 */
	private static long couponTime = 0;

	public static void showCoupon() {
		couponTime = System.currentTimeMillis();
	}
}
