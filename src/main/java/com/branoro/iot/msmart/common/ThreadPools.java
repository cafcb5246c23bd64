/*
 * Holds three process-wide executors: a fixed pool, a cached pool and a single-thread executor.
 * Each is created on first request under a lock on this class and reused after that, and each uses
 * its own daemon thread factory.
 */
package com.branoro.iot.msmart.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    public static ExecutorService taskPool;
    public static ExecutorService cachePool;
    public static ExecutorService singlePool;
    /**
     * Read once at class load; with 4 processors the task pool gets 4*2+4 = 12 threads.
     */
    public static int cpuCount = Runtime.getRuntime().availableProcessors();

    public ThreadPools() {
    }

    /**
     * Null is checked again inside the lock so two first callers can't both create a pool.
     */
    public static ExecutorService getTaskPool() {
        if (taskPool == null) {
            synchronized(ThreadPools.class) {
                if (taskPool == null) {
                    taskPool = Executors.newFixedThreadPool(cpuCount * 2 + 4, new TaskThreadFactory());
                }
            }
        }

        return taskPool;
    }

    public static ExecutorService getCachePool() {
        if (cachePool == null) {
            synchronized(ThreadPools.class) {
                if (cachePool == null) {
                    cachePool = Executors.newCachedThreadPool(new CacheThreadFactory());
                }
            }
        }

        return cachePool;
    }

    public static ExecutorService getSinglePool() {
        if (singlePool == null) {
            synchronized(ThreadPools.class) {
                if (singlePool == null) {
                    singlePool = Executors.newSingleThreadExecutor(new SingleThreadFactory());
                }
            }
        }

        return singlePool;
    }
}
