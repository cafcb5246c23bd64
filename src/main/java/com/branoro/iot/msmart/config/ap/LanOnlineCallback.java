/*
 * When the LAN check completes, marks the device as online on the local network and creates the
 * device record if none exists. It sets the LAN random type and records a LAN-online error code if
 * the device is not yet online by serial number, then re-reports the current step. An error leaves
 * state untouched.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSRandomType;

public final class LanOnlineCallback implements MSDataCallback {
    
    // 外部类引用
    public DeviceApConfigTask.ConfigHandler runner;
    
    public LanOnlineCallback(DeviceApConfigTask.ConfigHandler runner) {
        this.runner = runner;
    }
    
    @Override
    public final void onComplete(Object deviceId) {
        handleLanOnline();
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
        
    }
    
    private void handleLanOnline() {
        if (this.runner.outer.device == null) {
            this.runner.outer.device = new MSDevice();
        }

        this.runner.outer.device.setLanOnline(true);
        this.runner.outer.device.setRandomType(MSRandomType.MSFindDeviceInLanRandom);

        // This code is kept in lastErrorCode, which the WAN finder callback puts into its timeout
        // message when no retries remain.
        if (!this.runner.outer.device.isSnOnline()) {
            this.runner.outer.lastErrorCode = MSErrorCode.ApConfigErroCode.CODE_LAN_ONLINE;
        }

        SdkLogger.logDebug("DeviceApConfigTask", "lan is online");

        this.runner.outer.onStepUpdate(this.runner.outer.currentStep);
    }
}
