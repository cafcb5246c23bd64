package com.branoro.iot.msmart.config.ap;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSRandomType;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * Merges the device found in the cloud into the task's device, then moves on to the next step.
 */
@NBSInstrumented
public final class UpdateDeviceInfoRunnable implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    // 外部类引用
    public FindDeviceInWanCallback $owner;

    // 局部变量引用
    public MSDevice device;

    public UpdateDeviceInfoRunnable(FindDeviceInWanCallback $owner, MSDevice device) {
        this.$owner = $owner;
        this.device = device;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        if(DeviceApConfigTask.getUpdateDeviceGuard(this.$owner.runner.$owner).checkCondition()) {
            // With no device yet, the found object is used as it is; otherwise its fields are
            // copied over.
            if(DeviceApConfigTask.getDevice(this.$owner.runner.$owner) == null) {
                DeviceApConfigTask.setDevice(this.$owner.runner.$owner, this.device);
            } else {
                // 写入设备信息
                DeviceApConfigTask.getDevice(this.$owner.runner.$owner).setDeviceSN(this.device.getDeviceSN());

                String ssid = this.device.getDeviceSSID();
                if (!TextUtils.isEmpty(ssid)) {
                    DeviceApConfigTask.getDevice(this.$owner.runner.$owner).setDeviceSSID(ssid);
                }

                String type = device.getDeviceType();
                if (!TextUtils.isEmpty(type)) {
                    DeviceApConfigTask.getDevice(this.$owner.runner.$owner).setDeviceType(type);
                }

                String subtype = device.getDeviceSubtype();
                if (!TextUtils.isEmpty(subtype)) {
                    DeviceApConfigTask.getDevice(this.$owner.runner.$owner).setDeviceSubtype(subtype);
                }

                String deviceId = device.getDeviceID();
                SdkLogger.logInfo("DeviceApConfigTask", "find device in wan onComplete deviceid=" + deviceId);
                if (!TextUtils.isEmpty(deviceId)) {
                    DeviceApConfigTask.getDevice(this.$owner.runner.$owner).setDeviceID(deviceId);
                }

                String verificationCode = device.getVerificationCode();
                if (!TextUtils.isEmpty(verificationCode)) {
                    DeviceApConfigTask.getDevice(this.$owner.runner.$owner).setVerificationCode(verificationCode);
                }
            }

            // Marks the device as found through the cloud.
            if(DeviceApConfigTask.getDevice(this.$owner.runner.$owner) != null) {
                DeviceApConfigTask.getDevice(this.$owner.runner.$owner).setRandomType(MSRandomType.MSFindDeviceInCloudRandom);
            }

            DeviceApConfigTask.getCurrentStep(this.$owner.runner.$owner).writeDeviceId();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
