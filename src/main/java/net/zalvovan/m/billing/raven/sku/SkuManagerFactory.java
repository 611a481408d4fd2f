/*
 * Keeps a synchronized map from key to SkuManager, so every caller using the same key gets one
 * manager until release removes it.
 */
package net.zalvovan.m.billing.raven.sku;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * One running SKU query per key, from getInstance until release.
 */
public class SkuManagerFactory {
    private static final Map<String, SkuManager> managers = new HashMap<>();

    public static synchronized boolean containKey(String key) {
        return managers.containsKey(key);
    }

    /**
     * The activity is used only when the key is new. A later call with a different activity gets
     * the manager built with the first one.
     */
    public static synchronized SkuManager getInstance(Activity activity, String key) {
        if (!managers.containsKey(key)) {
            managers.put(key, new SkuManager(activity, key));
        }
        return managers.get(key);
    }

    public static synchronized void release(String key) {
        managers.remove(key);
    }
}
