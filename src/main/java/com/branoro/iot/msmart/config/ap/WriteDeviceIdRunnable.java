/*
 * Handles the reply to writing the device id on the config thread. On code 0 it takes the returned
 * text as the id, reformats a 12-character id, stores it on the device and as the serial of the
 * device socket, and completes the current step. Codes 2 and 3 rejoin the device access point and
 * write the id again while the step has retries left. Otherwise each code, like 1, 4 and any
 * other, fails the task with its own error code and flag false.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.TextResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class WriteDeviceIdRunnable implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public ApDeviceIdListener owner;
    public TransportResult response;

    public WriteDeviceIdRunnable(ApDeviceIdListener listener, TransportResult response) {
        this.owner = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (owner.owner.outer.state.isRunning()) {
            int code = response.getCode();
            if (0 == code) {
                String deviceId = ((TextResult) response.getData()).getText();
                SdkLogger.logInfo("DeviceApConfigTask", "Write device id success: " + deviceId);
                // Only an id of exactly 12 characters goes through formatDeviceId. An id of any
                // other length is stored exactly as returned.
                if (deviceId.length() == 12) {
                    deviceId = ByteUtils.formatDeviceId(deviceId);
                }
                owner.owner.outer.device.setDeviceID(deviceId);
                // Both are set so that the device record and the open channel carry the same id.
                owner.owner.outer.deviceSocket.setSn(deviceId);
                owner.owner.outer.currentStep.onStepSuccess();
            } else if (1 == code) {
                MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_PROTOCOL_ILLEGAL, "Write device id datagram illegal", null);
                owner.owner.outer.handleFailure(message, false);
            } else if (2 == code) {

                // Code 2 is the socket error case. Its retry uses the same rejoin-then-write
                // sequence as code 3, and both draw on the current step's retry count.
                if (owner.owner.outer.currentStep.hasRetriesLeft()) {
                    SdkLogger.logInfo("DeviceApConfigTask", "Write device id socket failed ,retry it!");
                    DeviceApConfigTask outer = owner.owner.outer;
                    outer.wifiConnector.reconnect(outer.apParams.deviceSSID, owner.owner.outer.apParams.devicePassword, owner.owner.outer.apParams.deviceSecurityParams, null);
                    owner.owner.writeDeviceId();
                } else {
                    MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_SOCKET_EXCEPTION, "Write device id IO Exception", null);
                    owner.owner.outer.handleFailure(message, false);
                }
            } else if (3 == code) {
                // Once retries are gone, code 3 ends the task with the timeout error rather than
                // the socket error.
                if (owner.owner.outer.currentStep.hasRetriesLeft()) {
                    DeviceApConfigTask outer = owner.owner.outer;
                    outer.wifiConnector.reconnect(outer.apParams.deviceSSID, owner.owner.outer.apParams.devicePassword, owner.owner.outer.apParams.deviceSecurityParams, null);
                    owner.owner.writeDeviceId();
                    SdkLogger.logInfo("DeviceApConfigTask", "Write device id failed ,retry it!");
                } else {
                    MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_TIMEOUT, "Write device id timeout", null);
                    owner.owner.outer.handleFailure(message, false);
                }
            } else if (4 == code) {
                MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_RESULT_ILLEGAL, "Write device id response illegal", null);
                owner.owner.outer.handleFailure(message, false);
            } else {
                MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_FAILED, "Write device id failed", null);
                owner.owner.outer.handleFailure(message, false);
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
