/*
 * A step condition that passes whenever the task's WifiConnector reports WiFi enabled, with error
 * code 0.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.apconfig.ApConfigChecker;

public final class WifiEnabledCondition extends ApConfigChecker {
    public ApDeviceConfigTask task;

    public WifiEnabledCondition(final ApDeviceConfigTask task) {
        this.task = task;
    }

    @Override
    public final boolean isPassed() {
        return task.wifiManager.isWifiEnabled();
    }

    @Override
    public final int getErrorCode() {
        return 0;
    }
}
