/*
 * Supplies threads for the connection task pool as daemon threads, all named SLK_Task_ThreadPool,
 * so that pending tasks do not keep the JVM alive.
 */
package com.branoro.iot.msmart.wifi;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {

    /** Wi-Fi连接器对象 */
    public WifiConnector connector;

    /**
     * 守护线程工厂类的默认构造方法
     *
     * @param connector Wi-Fi连接器对象
     */
    public DaemonThreadFactory(final WifiConnector connector) {
        this.connector = connector;
    }

    @Override
    public final Thread newThread(final Runnable r) {
        Thread thread = new Thread(r, "SLK_Task_ThreadPool");
        thread.setDaemon(true);
        return thread;
    }
}
