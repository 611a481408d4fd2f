package com.zalvovan.uiview.common;

import com.zalvovan.log.ZalvovanLog;

/**
 * Common web view logs: sendNewVersion is ZalvovanLog's (SDK_VERSION 6, action 1, the same keys).
 */
public class CommonWebViewLog extends ZalvovanLog {
}
