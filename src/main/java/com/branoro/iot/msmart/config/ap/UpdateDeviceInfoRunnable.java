/*
 * Applies a device found over the WAN to the task's device record on the config thread, and only
 * while the task runs. With no record yet, the found device is adopted whole. Otherwise its serial
 * number is always copied, while SSID, type, subtype, ID and verification code are copied only
 * when non-empty, so earlier values survive blanks. The record is then tagged with the cloud-find
 * random type, and the current step completes.
 */
package com.branoro.iot.msmart.config.ap;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSRandomType;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class UpdateDeviceInfoRunnable implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    // 外部类引用
    public FindDeviceInWanCallback owner;

    // 局部变量引用
    public MSDevice device;

    public UpdateDeviceInfoRunnable(FindDeviceInWanCallback owner, MSDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        if(this.owner.runner.outer.state.isRunning()) {
            if(this.owner.runner.outer.device == null) {
                this.owner.runner.outer.device = this.device;
            } else {
                // 写入设备信息
                this.owner.runner.outer.device.setDeviceSN(this.device.getDeviceSN());

                String ssid = this.device.getDeviceSSID();
                if (!TextUtils.isEmpty(ssid)) {
                    this.owner.runner.outer.device.setDeviceSSID(ssid);
                }

                String type = device.getDeviceType();
                if (!TextUtils.isEmpty(type)) {
                    this.owner.runner.outer.device.setDeviceType(type);
                }

                String subtype = device.getDeviceSubtype();
                if (!TextUtils.isEmpty(subtype)) {
                    this.owner.runner.outer.device.setDeviceSubtype(subtype);
                }

                String deviceId = device.getDeviceID();
                // The ID is logged before the empty check, so a missing ID still shows up in the
                // log as empty or null.
                SdkLogger.logInfo("DeviceApConfigTask", "find device in wan onComplete deviceid=" + deviceId);
                if (!TextUtils.isEmpty(deviceId)) {
                    this.owner.runner.outer.device.setDeviceID(deviceId);
                }

                String verificationCode = device.getVerificationCode();
                if (!TextUtils.isEmpty(verificationCode)) {
                    this.owner.runner.outer.device.setVerificationCode(verificationCode);
                }
            }

            // The record is null here only if the found device was itself null and was adopted in
            // the branch above.
            if(this.owner.runner.outer.device != null) {
                this.owner.runner.outer.device.setRandomType(MSRandomType.MSFindDeviceInCloudRandom);
            }

            this.owner.runner.outer.currentStep.onStepSuccess();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
