package com.branoro.iot.msmart.config.ap;

import android.os.Message;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config.discovery.WifiScanner;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorType;

/**
 * Scan result for the device's AP reappearing, which means the device went back to AP mode.
 */
public final class ApRediscoverListener implements WifiScanner.ScanCallback {
    
    // 外部类引用
    public DeviceApConfigTask.ConfigHandler runner;
    
    public ApRediscoverListener(DeviceApConfigTask.ConfigHandler runner) {
        this.runner = runner;
    }
    
    @Override
    public final void onFound() {
        SdkLogger.logError("DeviceApConfigTask", "90秒内重新发现AP 局域网是否在线 = " + DeviceApConfigTask.getDevice(this.runner.$owner).isLanOnline());

        // Acts only while the guard holds and the device is not already online on the LAN;
        // getDevice() is read unchecked, so a null device would throw here and in the log above.
        if (DeviceApConfigTask.getRediscoverGuard(this.runner.$owner).checkCondition() && !DeviceApConfigTask.getDevice(this.runner.$owner).isLanOnline()) {
            // Stops the running find and scan tasks and reports a RESTARAP error.
            DeviceApConfigTask.setWifiWritten(this.runner.$owner, true);
            if (DeviceApConfigTask.getFindDeviceTask(this.runner.$owner) != null) {
                DeviceApConfigTask.getFindDeviceTask(this.runner.$owner).cancel();
            }
            if (DeviceApConfigTask.getScanDeviceTask(this.runner.$owner) != null) {
                DeviceApConfigTask.getScanDeviceTask(this.runner.$owner).stop();
            }

            MSErrorInfo msErrorInfo = new MSErrorInfo();
            msErrorInfo.setErrorType(MSErrorType.RESTARAP);

            this.runner.$owner.reportLastError("", "", msErrorInfo, null);

            DeviceApConfigTask.cancelStopTimeout(this.runner.$owner);
            // The timer is cleared and message 1 is sent with the AP step, so configuration
            // restarts from the AP step.
            DeviceApConfigTask.setStartTime(this.runner.$owner, 0L);
            Message msg = DeviceApConfigTask.getHandler(this.runner.$owner).obtainMessage(1, 
                    DeviceApConfigTask.getApStep(this.runner.$owner));
            DeviceApConfigTask.getHandler(this.runner.$owner).sendMessage(msg);
        }

    }

    @Override
    public final void onNotFound() {
        SdkLogger.logError("DeviceApConfigTask", "90秒内没重新发现AP");
    }
}
