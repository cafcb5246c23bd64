/*
 * Reacts to a Wi-Fi scan for the device AP. If the AP is found again while the task runs and the
 * device is not online on the LAN, it marks Wi-Fi as written, cancels both device search tasks,
 * reports a restart-AP error, and sends the task back to its AP step. A miss is only logged.
 */
package com.branoro.iot.msmart.config.ap;

import android.os.Message;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config.discovery.WifiScanner;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorType;

public final class ApRediscoverListener implements WifiScanner.ScanCallback {
    
    // 外部类引用
    public DeviceApConfigTask.ConfigHandler runner;
    
    public ApRediscoverListener(DeviceApConfigTask.ConfigHandler runner) {
        this.runner = runner;
    }
    
    @Override
    public final void onFound() {
        SdkLogger.logError("DeviceApConfigTask", "90秒内重新发现AP 局域网是否在线 = " + this.runner.outer.device.isLanOnline());

        // Nothing happens when the task has stopped or when the device is already online on the
        // LAN, so neither case restarts configuration.
        if (this.runner.outer.state.isRunning() && !this.runner.outer.device.isLanOnline()) {
            this.runner.outer.wifiWritten = true;
            // Each search task is null-checked because it may not have been created yet.
            if (this.runner.outer.findDeviceTask != null) {
                this.runner.outer.findDeviceTask.cancel();
            }
            if (this.runner.outer.scanDeviceTask != null) {
                this.runner.outer.scanDeviceTask.cancel();
            }

            MSErrorInfo msErrorInfo = new MSErrorInfo();
            msErrorInfo.setErrorType(MSErrorType.RESTARAP);

            this.runner.outer.reportLastError("", "", msErrorInfo, null);

            this.runner.outer.cancelTimeout();
            // The timer is cleared and MSG_NEXT_STEP is sent with the AP step, so configuration
            // restarts from the AP step.
            this.runner.outer.startTime = 0L;
            Message msg = this.runner.outer.configThreadHandler.obtainMessage(DeviceApConfigTask.MSG_NEXT_STEP, 
                    this.runner.outer.apStep);
            this.runner.outer.configThreadHandler.sendMessage(msg);
        }

    }

    @Override
    public final void onNotFound() {
        SdkLogger.logError("DeviceApConfigTask", "90秒内没重新发现AP");
    }
}
