/*
 * Creates named daemon threads for the request pool, so pending requests never keep the JVM alive.
 */
package com.branoro.iot.msmart.local.bits;

import java.util.concurrent.ThreadFactory;

public final class RequestThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "Transport_Request_Thread");
        thread.setDaemon(true);
        return thread;
    }

}
