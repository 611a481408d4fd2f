/*
 * Creates one fixed pool of four threads lazily through a holder class, so the class loader builds
 * it on the first getInstance call without locking. The queue is unbounded, so extra tasks wait
 * instead of being rejected, and the pool never grows past four.
 */
package com.zalvovan.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for the SDK's background work.
 */
public class ThreadPoolManager {
    private static class ThreadPoolManagerHolder {
        static final ThreadPoolManager instance = new ThreadPoolManager();
    }

    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerHolder.instance;
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }
}
