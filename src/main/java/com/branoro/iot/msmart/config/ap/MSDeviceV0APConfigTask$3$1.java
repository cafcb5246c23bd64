/*
 * Handles the response to the write-device-id request on the task's handler by mapping the
 * transport result code to the next move. Code 0 stores the returned text as the device ID and as
 * the channel's sn, then ends the step with cancelCurrentStep. Codes 2 and 3 reconnect to the
 * device access point and re-send the request through runWriteDeviceId while isStepReady() allows
 * it, and otherwise fail the step. Codes 1, 4 and any other value fail the step at once, each with
 * its own error code.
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

// 当前类为: 写设备ID请求回调.onResponse()
@NBSInstrumented
public class MSDeviceV0APConfigTask$3$1 implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public MSDeviceV0APConfigTask$3 owner;
    public TransportResult<TextResult> response;

    public MSDeviceV0APConfigTask$3$1(MSDeviceV0APConfigTask$3 after__request_tempID__onResponse, TransportResult<TextResult> response) {
        this.owner = after__request_tempID__onResponse;
        this.response = response;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Checked again because the task can stop between posting this runnable and running it.
        if (owner.task.state.isRunning()) {
            int resultCode = response.getCode();
            if (0 == resultCode) {
                String resultText = response.getData().getText();
                SdkLogger.logInfo(owner.task.logTag, "Write device id success: " + resultText);
                // A 12-character reply is reformatted with ByteUtils.formatMac; a reply of any
                // other length, including an empty one, is stored unchanged.
                if (resultText.length() == 12) {
                    resultText = ByteUtils.formatMac(resultText);
                }
                owner.task.device.setDeviceID(resultText);
                // The same string is written to both the device and the open channel, which keeps
                // the two in step.
                MSDeviceV0APConfigTask.getDeviceChannel(owner.task).setSn(resultText);
                owner.task.cancelCurrentStep();
            } else if (1 == resultCode) {
                MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_PROTOCOL_ILLEGAL, "Write device id datagram illegal", null);
                owner.task.onStepFailed(errorMessage, false);
            } else if (2 == resultCode) {
                // A socket failure is retried only while isStepReady() allows it. The retry first
                // reconnects to the device's access point, then re-enters getApConfigParams, which
                // reopens the channel if needed.
                if (owner.task.isStepReady()) {
                    SdkLogger.logInfo(owner.task.logTag, "Write device id socket failed ,retry it!");
                    owner.task.wifiConnector.connect(owner.task.apConfigParams.deviceSSID, owner.task.apConfigParams.deviceSecurityParams, owner.task.apConfigParams.devicePassword, null);
                    MSDeviceV0APConfigTask.runWriteDeviceId(owner.task);
                } else {
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_SOCKET_EXCEPTION, "Write device id IO Exception", null);
                    owner.task.onStepFailed(errorMessage, false);
                }
            } else if (3 == resultCode) {
                // This takes the same retry path as code 2, but when isStepReady() is false the
                // failure is reported as a timeout.
                if (owner.task.isStepReady()) {
                    owner.task.wifiConnector.connect(owner.task.apConfigParams.deviceSSID, owner.task.apConfigParams.deviceSecurityParams, owner.task.apConfigParams.devicePassword, null);
                    MSDeviceV0APConfigTask.runWriteDeviceId(owner.task);
                    SdkLogger.logInfo(owner.task.logTag, "Write device id failed ,retry it!");
                } else {
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_TIMEOUT, "Write device id timeout", null);
                    owner.task.onStepFailed(errorMessage, false);
                }
            } else if (4 == resultCode) {
                MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_RESULT_ILLEGAL, "Write device id response illegal", null);
                owner.task.onStepFailed(errorMessage, false);
            } else {
                MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_FAILED, "Write device id failed", null);
                owner.task.onStepFailed(errorMessage, false);
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
