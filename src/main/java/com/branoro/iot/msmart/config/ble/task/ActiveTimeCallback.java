/*
 * Records the current time as the owning BleWifiConfigTask's step start time on each activation
 * report, which WatchdogRunnable compares against its 12000 ms limit.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.ActiveListener;

/**
 * 设备激活回调
 */
public final class ActiveTimeCallback implements ActiveListener<Object> {
    public BleWifiConfigTask task;

    public ActiveTimeCallback(BleWifiConfigTask task){
        this.task = task;
    }

    @Override
    public final void onActive(Object message) {
        BleWifiConfigTask.setStepStartTime(this.task, System.currentTimeMillis());
    }
}
