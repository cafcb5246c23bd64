/*
 * Creates daemon threads under one shared name for a single-thread executor; as daemons they don't
 * hold the JVM open at exit.
 */
package com.branoro.iot.msmart.common;

import java.util.concurrent.ThreadFactory;

public final class SingleThreadFactory implements ThreadFactory {
    public SingleThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "SLK_Single_ThreadPool");
        thread.setDaemon(true);
        return thread;
    }
}
