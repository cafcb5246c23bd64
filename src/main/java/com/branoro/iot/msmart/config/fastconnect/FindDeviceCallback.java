/*
 * Receives the outcome of a device search during fast-connect configuration. On success it merges
 * what was found into the task's device record and advances to the next step. On failure it
 * consumes one retry of the current step and fails the step once none remain. Every path is
 * ignored unless the task state reports running, so late results after a stop change nothing.
 */
package com.branoro.iot.msmart.config.fastconnect;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;

/**
 * Find device callback
 */
public final class FindDeviceCallback implements MSDataCallback<Object> {
    public KLConfigTask.RouterStepHandler owner;

    public FindDeviceCallback(KLConfigTask.RouterStepHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete(Object data) {
        // Checked so that a result arriving after the task has stopped neither edits the device
        // nor dispatches a step.
        if (owner.owner.state.isRunning()) {
            // A local scan result overwrites the ID and SN but only fills type, subtype and SSID
            // where they are still empty. The protocol version is always replaced.
            if (data instanceof MSDeviceScanResult) {
                SdkLogger.logInfo("Find device in router success");
                MSDeviceScanResult result = (MSDeviceScanResult) data;
                KLConfigTask.getDevice(owner.owner).setDeviceID(result.getDeviceID());
                KLConfigTask.getDevice(owner.owner).setDeviceSN(result.getDeviceSN());
                if (TextUtils.isEmpty(KLConfigTask.getDevice(owner.owner).getDeviceType())) {
                    // A scanned type of 0 falls back to the type derived from the device SSID. Any
                    // other value is written as its hex form via byteToHex.
                    KLConfigTask.getDevice(owner.owner).setDeviceType(result.getDeviceType() == 0
                            ? HttpResponse.getTypeFromSsid(KLConfigTask.getDevice(owner.owner)
                            .getDeviceSSID()) : ByteUtils.byteToHex(result.getDeviceType()));
                }
                if (TextUtils.isEmpty(KLConfigTask.getDevice(owner.owner).getDeviceSubtype())) {
                    // The mask keeps the low 16 bits as an unsigned number, so a subtype read as
                    // -1 is stored as "65535".
                    KLConfigTask.getDevice(owner.owner).setDeviceSubtype(String.valueOf(result.getDeviceSubType() & 0xffff));
                }
                KLConfigTask.getDevice(owner.owner).setProtocolVersion(result.getProtocolVersion());
                if (TextUtils.isEmpty(KLConfigTask.getDevice(owner.owner).getDeviceSSID())) {
                    KLConfigTask.getDevice(owner.owner).setDeviceSSID(result.getDeviceSSID());
                }
            } else if (data instanceof MSDevice) {
                // With no record yet, the found device is adopted as it stands. Otherwise only its
                // SN is copied unconditionally, and every other field is copied only when
                // non-empty, so existing values are not erased by blanks.
                if (KLConfigTask.getDevice(owner.owner) == null) {
                    KLConfigTask.setDevice(owner.owner, (MSDevice) data);
                } else {
                    String wifiStr = null;
                    KLConfigTask.getDevice(owner.owner).setDeviceSN(((MSDevice) data).getDeviceSN());
                    if (!TextUtils.isEmpty((wifiStr = ((MSDevice) data).getDeviceSSID()))) {
                        KLConfigTask.getDevice(owner.owner).setDeviceSSID(wifiStr);
                    }
                    if (!TextUtils.isEmpty((wifiStr = ((MSDevice) data).getDeviceType()))) {
                        KLConfigTask.getDevice(owner.owner).setDeviceType(wifiStr);
                    }
                    if (!TextUtils.isEmpty((wifiStr = ((MSDevice) data).getDeviceSubtype()))) {
                        KLConfigTask.getDevice(owner.owner).setDeviceSubtype(wifiStr);
                    }
                    if (!TextUtils.isEmpty((wifiStr = ((MSDevice) data).getDeviceID()))) {
                        KLConfigTask.getDevice(owner.owner).setDeviceID(wifiStr);
                    }
                    if (!TextUtils.isEmpty((wifiStr = ((MSDevice) data).getVerificationCode()))) {
                        KLConfigTask.getDevice(owner.owner).setVerificationCode(wifiStr);
                    }
                }
            } else {
                // Any other result type changes nothing but is still treated as success, and the
                // task advances below.
                SdkLogger.logInfo("Find device in wan success");
            }

            // Every successful branch reaches this point, so the step advances once per delivered
            // result.
            KLConfigTask.getCurrentStep(owner.owner).dispatchNext();
        }
    }

    @Override
    public final void onError(MSErrorMessage msMessage) {
        // Errors after the task has stopped are dropped and consume no retry.
        if (owner.owner.state.isRunning()) {
            KLConfigTask.ConfigStep currentStep = KLConfigTask.getCurrentStep(owner.owner);
            boolean hasRetry = false;
            // The counter is decremented first and then clamped. A step with retryCount 2 returns
            // here twice, going 2 to 1 and then 1 to 0. The third error takes it to -1, which is
            // reset to 0, and the step fails.
            currentStep.retryCount = currentStep.retryCount - 1;
            if (currentStep.retryCount < 0) {
                currentStep.retryCount = 0;
            } else {
                hasRetry = true;
            }
            // Returns without dispatching anything. Whatever drives the search must deliver
            // another result for this callback to see.
            if (hasRetry) {
                // Retries remain, wait for the next attempt
                SdkLogger.logWarn("Find device in router failed,retry it!");
                return;
            }

            // The timeout code is raw. The false flag is passed to failStep as it stands.
            MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.KLConfigErrorCode.CODE_FAST_CONNECT_FIND_DEVICE_TIMEOUT, "发现设备超时", null);
            KLConfigTask.failStep(owner.owner, errorMsg, false);
        }
    }
}
