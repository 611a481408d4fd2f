package com.zalvovan.uiview.cafe;

import com.zalvovan.log.ZalvovanLog;

/**
 * Cafe logs: sendNewVersion is ZalvovanLog's (SDK_VERSION 6, action 1, the same keys).
 */
public class CafeLog extends ZalvovanLog {
}
