/*
 * Accepts only scan results whose device SSID equals, ignoring case, the SSID recorded in the
 * task's AP parameters, so the scan keeps just the device being configured.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.config.ap.DeviceApConfigTask.ConfigHandler;
import com.branoro.iot.msmart.config.discovery.LocalScanTask;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;

public final class SsidMatchFilter implements LocalScanTask.DeviceFilter {
    public ConfigHandler task;

    public SsidMatchFilter(ConfigHandler configHandler) {
        this.task = configHandler;
    }

    @Override
    public final boolean accept(MSDeviceScanResult result) {
        return this.task.outer.apParams.deviceSSID.equalsIgnoreCase(result.getDeviceSSID());
    }
}
