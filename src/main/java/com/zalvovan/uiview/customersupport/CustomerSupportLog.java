package com.zalvovan.uiview.customersupport;

import com.zalvovan.log.ZalvovanLog;

/**
 * Customer support logs: sendNewVersion is ZalvovanLog's (SDK_VERSION 6, action 1, the same keys).
 */
public class CustomerSupportLog extends ZalvovanLog {
	/**
	 * When the consult view was last shown; as NoticeLog.showNoticeView, showing sends nothing.
	 */
	private static long consultTime = 0;

	public static void showConsultView() {
		consultTime = System.currentTimeMillis();
	}
}
