/*
 * Sends a platform log that announces a feature's version for a game through the shared LogImpl
 * instance.
 */
package com.zalvovan.everynetmarble;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;

public class EveryZalvovanLog {
    final public static int SDK_VERSION = 6;

    public static void sendNewVersion(String feature, String version, String gameCode) {
        // The kitName, version and gameCode keys carry the arguments as given, and HashMap also
        // accepts null values.
        HashMap<String, Object> obj = new HashMap<>();
        obj.put("kitName", feature);
        obj.put("version", version);
        obj.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION,1, obj);
    }
}
