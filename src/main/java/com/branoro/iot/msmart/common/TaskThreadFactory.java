/*
 * Creates daemon threads under one shared name for a fixed-size task pool; being daemons, they
 * don't stop the JVM from exiting.
 */
package com.branoro.iot.msmart.common;

import java.util.concurrent.ThreadFactory;

public final class TaskThreadFactory implements ThreadFactory {
    public TaskThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "SLK_Task_ThreadPool");
        thread.setDaemon(true);
        return thread;
    }
}
