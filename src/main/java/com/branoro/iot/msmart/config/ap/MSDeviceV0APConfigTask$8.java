/*
 * Receives the result of the WAN search started in findDeviceInRouter. If the device's sn is
 * reported online, the whole configuration is finished from the current step. A found device
 * instead has its details merged into the task's device, and the step ends with cancelCurrentStep.
 * An error fails the step.
 */
package com.branoro.iot.msmart.config.ap;

import android.text.TextUtils;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config.callback.MSFindWanDeviceCallback;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSRandomType;

// 当前类为: MSDeviceV0APConfigTask.findDeviceInRouter()
public class MSDeviceV0APConfigTask$8 implements MSFindWanDeviceCallback {

	public MSDeviceV0APConfigTask task;

    public MSDeviceV0APConfigTask$8(MSDeviceV0APConfigTask task) {
        this.task = task;
    }

    @Override
    public void onSnOnline() {
        task.device.setSnOnline(true);
        task.finishConfig((MSDeviceConfigStep) task.currentStep);
    }

    @Override
    public void onComplete(Object object) {
        // The found object must be an MSDevice; any other type throws ClassCastException here.
        MSDevice foundDevice = (MSDevice) object;
        task.device.setDeviceSN(foundDevice.getDeviceSN());
        // Only non-empty fields overwrite the task's device, so a result that lacks, say, a
        // subtype keeps the value read earlier; the sn is copied unconditionally.
        String deviceSSID = foundDevice.getDeviceSSID();
        if (!TextUtils.isEmpty(deviceSSID)) {
            task.device.setDeviceSSID(deviceSSID);
        }
        String deviceType = foundDevice.getDeviceType();
        if (!TextUtils.isEmpty(deviceType)) {
            task.device.setDeviceType(deviceType);
        }
        String deviceSubtype = foundDevice.getDeviceSubtype();
        if (!TextUtils.isEmpty(deviceSubtype)) {
            task.device.setDeviceSubtype(deviceSubtype);
        }
        String deviceID = foundDevice.getDeviceID();
        SdkLogger.logInfo(task.logTag, "find device in wan onComplete deviceid=" + deviceID);
        if (!TextUtils.isEmpty(deviceID)) {
            task.device.setDeviceID(deviceID);
        }
        String verificationCode = foundDevice.getVerificationCode();
        if (!TextUtils.isEmpty(verificationCode)) {
            task.device.setVerificationCode(verificationCode);
        }
        // This records that the device was found by the cloud search, as opposed to
        // MSFindDeviceInLanRandom, which the LAN callback sets.
        task.device.setRandomType(MSRandomType.MSFindDeviceInCloudRandom);

        task.cancelCurrentStep();
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        task.onStepFailed(errorMessage, false);
    }

}
