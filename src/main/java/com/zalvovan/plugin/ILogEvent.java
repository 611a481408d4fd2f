package com.zalvovan.plugin;

import java.util.Map;

/**
 * A plug-in that sees every game log before it is sent.
 */
public interface ILogEvent {
    void onLog(int logId, int logDetailId, Map<String, Object> logDesc);
}
