/*
 * Puts the kit name, version and game code into a map and passes it to the shared LogImpl instance
 * as a platform log, together with SDK_VERSION 6 and the fixed value 1.
 */
package com.zalvovan.facebook;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;

public class FacebookLog {
    final public static int SDK_VERSION = 6;

    public static void sendNewVersion(String feature, String version, String gameCode) {
        HashMap<String, Object> obj = new HashMap<>();
        obj.put("kitName", feature);
        obj.put("version", version);
        obj.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION,1, obj);
    }
}
