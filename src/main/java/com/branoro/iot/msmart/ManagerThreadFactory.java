/*
 * Creates threads named MSBLEDeviceManager_Thread for the manager's executor, marked as daemon
 * threads so they do not keep the process alive.
 */
package com.branoro.iot.msmart;

import java.util.concurrent.ThreadFactory;

public final class ManagerThreadFactory implements ThreadFactory {

    public BleDeviceManager manager;

    public ManagerThreadFactory(BleDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread t = new Thread(r, "MSBLEDeviceManager_Thread");
        t.setDaemon(true);
        return t;
    }
}
