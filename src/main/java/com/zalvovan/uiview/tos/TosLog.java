package com.zalvovan.uiview.tos;

import com.zalvovan.log.ZalvovanLog;

/**
 * Terms of service logs: sendNewVersion is ZalvovanLog's (SDK_VERSION 6, action 1, the same keys).
 */
public class TosLog extends ZalvovanLog {
}
