package com.zalvovan.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake for a moment while a push message is handled.
 */
public final class AlarmWakeLock {
    private static final long WAKE_LOCK_TIMEOUT_MILLIS = 10 * 1000;

    private AlarmWakeLock() {
    }

    public static void wakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AlarmWakeLock.class.getName());
        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MILLIS);
    }
}
