/*
 * Receives the result of a wide-area search for the device a BleWifiConfigTask is configuring.
 * Both outcomes first cancel the task's timeout. A found device is merged on the task's handler
 * thread and then reported through onSuccess; an error becomes a failure carrying the task's error
 * code and hint text.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * 通过广域网查找设备回调
 */
public final class DeviceLookupCallback implements MSDataCallback {
    public BleWifiConfigTask task;

    public DeviceLookupCallback(BleWifiConfigTask task){
        this.task = task;
    }

    /**
     * 取消超时后在任务线程合并设备信息
     *
     * @param device 设备
     */
    private void postDeviceFound(final MSDevice device) {
        BleWifiConfigTask.cancelTimeout(this.task);
        if (BleWifiConfigTask.getConfigState(this.task).isRunning()) {
            task.handler.post(() -> mergeDeviceInfo(device));
        }
    }

    /**
     * 合并设备信息
     *
     * @param device 设备
     */
    private void mergeDeviceInfo(final MSDevice device) {
        // Checked again because the state can change between posting and running on the handler.
        if (!BleWifiConfigTask.getState(this.task).isRunning()) {
            return;
        }
        // With no device yet, the found object is adopted whole; otherwise it is merged field by
        // field.
        if (task.device == null) {
            task.device = device;
        } else {
            // The serial number is always overwritten, even with an empty value; the fields below
            // change only when the new value is non-empty.
            task.device.setDeviceSN(device.getDeviceSN());

            String ssid = device.getDeviceSSID();
            if (!TextUtils.isEmpty(ssid)) {
                task.device.setDeviceSSID(ssid);
            }

            String deviceType = device.getDeviceType();
            if (!TextUtils.isEmpty(deviceType)) {
                task.device.setDeviceType(deviceType);
            }

            String subtype = device.getDeviceSubtype();
            if (!TextUtils.isEmpty(subtype)) {
                task.device.setDeviceSubtype(subtype);
            }

            String deviceid = device.getDeviceID();
            SdkLogger.logInfo(task.tag, "find device in wan onComplete deviceid="+deviceid);
            if (!TextUtils.isEmpty(deviceid)) {
                task.device.setDeviceID(deviceid);
            }

            String verificationCode = device.getVerificationCode();
            if (!TextUtils.isEmpty(verificationCode)) {
                task.device.setVerificationCode(verificationCode);
            }
        }
        task.onSuccess();
    }

    @Override
    public final void onComplete(Object o) {
        // A result that is not an MSDevice throws ClassCastException here.
        MSDevice device = (MSDevice) o;
        BleWifiConfigTask.cancelTimeout(this.task);
        if (BleWifiConfigTask.getConfigState(this.task).isRunning()) {
            // Posting keeps the merge and onSuccess on the task's handler thread rather than the
            // callback's thread.
            task.handler.post(() -> mergeDeviceInfo(device));
        }
    }

    @Override
    public final void onError(MSErrorMessage msErrorMessage) {
        BleWifiConfigTask.cancelTimeout(this.task);
        // Uses the error-state check, not the config-state check used by onComplete.
        if (BleWifiConfigTask.getErrorState(this.task).isRunning()) {
            MSErrorMessage a = new MSErrorMessage(BleWifiConfigTask.getErrorCode(this.task),
                    "1、请确认WIFI密码输入正确;\n2、请将设备靠近路由器;", "查找设备失败");
            this.task.handleFailure(a, false, false);
        }
    }
}
