/*
 * Receives the result of a device lookup for a version 1 task and reports it back into the owning
 * task. Every result first stops the task's timeout. On success, if the task is still active, the
 * merge is posted to the task's handler4 so it runs on that handler's thread. On error, an active
 * task fails with a fixed hint message. The merge copies the found device onto the task's device,
 * keeping existing values wherever the found ones are empty, sets the random type to
 * found-in-cloud and calls onSuccess.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSRandomType;

public class MSDeviceBleConfig1Task$1 implements MSDataCallback {
   /**
    * This is the owning task, whose device, handler, tag and states the callback reads and writes.
    */
   public MSDeviceBleConfig1Task task;

   public MSDeviceBleConfig1Task$1(MSDeviceBleConfig1Task task) {
      this.task = task;
   }

   private void dispatchDevice(MSDevice device) {
      MSDeviceBleConfig1Task.stopTimeoutTask(this.task);
      if (MSDeviceBleConfig1Task.getCurrentState(this.task).isActive()) {
         // Posting defers the merge to handler4. The merge checks the state again, because the
         // task may stop before the message runs.
         this.task.handler4.post(() -> {
            this.mergeWanDevice(device);
         });
      }

   }

   private void mergeWanDevice(MSDevice found) {
      if (MSDeviceBleConfig1Task.getDeviceState(this.task).isActive()) {
         MSDevice current = this.task.device;
         // With no device yet, the found device is adopted as it is.
         if (current == null) {
            this.task.device = found;
         } else {
            // The serial number is always overwritten, even with an empty value. The fields below
            // are copied only when they are non-empty; for example, a found SSID of "" leaves the
            // current SSID in place.
            current.setDeviceSN(found.getDeviceSN());
            String deviceSSID = found.getDeviceSSID();
            if (!TextUtils.isEmpty(deviceSSID)) {
               this.task.device.setDeviceSSID(deviceSSID);
            }

            String deviceType = found.getDeviceType();
            if (!TextUtils.isEmpty(deviceType)) {
               this.task.device.setDeviceType(deviceType);
            }

            String deviceSubtype = found.getDeviceSubtype();
            if (!TextUtils.isEmpty(deviceSubtype)) {
               this.task.device.setDeviceSubtype(deviceSubtype);
            }

            String deviceID = found.getDeviceID();
            SdkLogger.logInfo(this.task.tag, "find device in wan onComplete deviceid=" + deviceID);
            if (!TextUtils.isEmpty(deviceID)) {
               this.task.device.setDeviceID(deviceID);
            }

            String verificationCode = found.getVerificationCode();
            if (!TextUtils.isEmpty(verificationCode)) {
               this.task.device.setVerificationCode(verificationCode);
            }
         }

         // The field is read again because it may have just been set to the found device. It is
         // null only when the found device itself was null.
         MSDevice merged = this.task.device;
         if (merged != null) {
            merged.setRandomType(MSRandomType.MSFindDeviceInCloudRandom);
         }

         this.task.onSuccess();
      }

   }

   @Override
   public void onComplete(Object result) {
      MSDevice device = (MSDevice) result;
      // The timeout is stopped whether or not the task is still active.
      MSDeviceBleConfig1Task.stopTimeoutTask(this.task);
      if (MSDeviceBleConfig1Task.getCurrentState(this.task).isActive()) {
         this.task.handler4.post(() -> {
            this.mergeWanDevice(device);
         });
      }

   }

   @Override
   public void onError(MSErrorMessage message) {
      MSDeviceBleConfig1Task.stopTimeoutTask(this.task);
      if (MSDeviceBleConfig1Task.getConfigState(this.task).isActive()) {
         // The error combines the task's last error code with a fixed hint text and a title.
         MSErrorMessage error = new MSErrorMessage(MSDeviceBleConfig1Task.getLastErrorCode(this.task), "1、请确认WIFI密码输入正确;\n2、请将设备靠近路由器;", "查找设备失败");
         this.task.handleFailure(error, false, false);
      }

   }
}
