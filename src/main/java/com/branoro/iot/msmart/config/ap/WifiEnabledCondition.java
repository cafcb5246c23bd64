package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.step.StepCondition;

/**
 * Resume condition for the enable-WiFi step. It holds once WiFi is on, and it has no specific
 * error code.
 */
public final class WifiEnabledCondition extends StepCondition {
    public ApDeviceConfigTask task;

    public WifiEnabledCondition(final ApDeviceConfigTask task) {
        this.task = task;
    }

    @Override
    public final boolean isSatisfied() {
        return task.wifiManager.isWifiEnabled();
    }

    @Override
    public final int getErrorCode() {
        return 0;
    }
}
