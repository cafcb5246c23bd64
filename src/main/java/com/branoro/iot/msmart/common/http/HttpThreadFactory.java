/*
 * Supplies daemon threads, each named "Http_Request_Thread", so pending HTTP tasks never keep the
 * JVM alive.
 */
package com.branoro.iot.msmart.common.http;

import java.util.concurrent.ThreadFactory;

/**
 * Http request thread factory.
 */
public final class HttpThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable task) {
        Thread thread = new Thread(task, "Http_Request_Thread");
        thread.setDaemon(true);
        return thread;
    }
}
