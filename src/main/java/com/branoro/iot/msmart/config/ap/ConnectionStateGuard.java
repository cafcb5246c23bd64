/*
 * Connect check whose condition holds only while the task's Wi-Fi connector reports a connected
 * Wi-Fi network; it is bound to the task through the handler's outer instance.
 */
package com.branoro.iot.msmart.config.ap;

public final class ConnectionStateGuard extends DeviceApConfigTask.ConnectCheck {

    // 外部类引用
    public DeviceApConfigTask.ConfigHandler runner;
    
    public ConnectionStateGuard(DeviceApConfigTask.ConfigHandler runner) {
        runner.outer.super();
        this.runner = runner;
    }

    @Override
    public final boolean checkCondition() {
        return runner.outer.wifiConnector.isWifiConnected();
    }
}
