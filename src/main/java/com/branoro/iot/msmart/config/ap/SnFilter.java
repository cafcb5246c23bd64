/*
 * Accepts a serial number reported by the WAN device finder only if it matches the task's device
 * serial number, ignoring case, so "ab12" matches "AB12".
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.config.discovery.WanDeviceFinder;

public final class SnFilter implements WanDeviceFinder.DeviceFilter {
    
    // 外部类引用
    public DeviceApConfigTask.ConfigHandler runner;
    
    public SnFilter(DeviceApConfigTask.ConfigHandler runner) {
        this.runner = runner;
    }
    
    @Override
    public final boolean accept(String deviceSN) {
        return this.runner.outer.device.getDeviceSN().equalsIgnoreCase(deviceSN);
    }
}
