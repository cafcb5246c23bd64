/*
 * Creates daemon threads that all share one fixed name, so threads from the pool that uses this
 * factory never keep the JVM from exiting.
 */
package com.branoro.iot.msmart.common;

import java.util.concurrent.ThreadFactory;

public final class CacheThreadFactory implements ThreadFactory {
    public CacheThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "SLK_Cache_ThreadPool");
        thread.setDaemon(true);
        return thread;
    }
}
