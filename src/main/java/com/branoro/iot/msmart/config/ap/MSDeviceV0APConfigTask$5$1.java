/*
 * Handles the Wi-Fi-configuration write response on the task's handler. Transport success is not
 * enough: the step ends with cancelCurrentStep only when the reply's first byte is 0. Codes 2 and
 * 3 reconnect to the device's access point and re-send through runWriteWifiConfiguration while
 * isStepReady() allows it, and otherwise fail with a socket or timeout error. Codes 1, 4 and
 * unknown codes fail the step directly.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.TwoByteResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

// 当前类为: MSDeviceV0APConfigTask.writeWifiConfiguration()
@NBSInstrumented
public class MSDeviceV0APConfigTask$5$1 implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public MSDeviceV0APConfigTask$5 owner;
    public TransportResult<TwoByteResult> response;

    public MSDeviceV0APConfigTask$5$1(MSDeviceV0APConfigTask$5 after__writeWifiConfigurationRequest__onResponse, TransportResult<TwoByteResult> response) {
        this.owner = after__writeWifiConfigurationRequest__onResponse;
        this.response = response;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Rechecked because the task may stop after the response was posted but before this runs.
        if (owner.task.state.isRunning()) {
            int resultCode = response.getCode();
            if (0 == resultCode) {
                TwoByteResult result = response.getData();
                // A reply whose first byte is 0 ends the step, while a first byte of 1 fails it
                // even though the transport reported code 0.
                if (result.firstByte == 0) {
                    SdkLogger.logInfo(owner.task.logTag, "Write wifi configuration success!");
                    owner.task.cancelCurrentStep();
                } else {
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_FAILED, "Write wifi configuration return error", null);
                    owner.task.onStepFailed(errorMessage, false);
                }
            } else if (1 == resultCode) {
                MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_PROTOCOL_ILLEGAL, "Write wifi configuration datagram illegal", null);
                owner.task.onStepFailed(errorMessage, false);
            } else if (2 == resultCode) {
                // The retry re-enters writeWifiConfiguration, which re-establishes a dropped
                // channel through notifyComplete, so a retry can block this handler until that
                // connection attempt ends.
                if (owner.task.isStepReady()) {
                    SdkLogger.logInfo(owner.task.logTag, "Write wifi configuration failed ,retry it!");
                    owner.task.wifiConnector.connect(owner.task.apConfigParams.deviceSSID, owner.task.apConfigParams.deviceSecurityParams, owner.task.apConfigParams.devicePassword, null);
                    MSDeviceV0APConfigTask.runWriteWifiConfiguration(owner.task);
                } else {
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_SOCKET_EXCEPTION, "Write wifi configuration IO Exception", null);
                    owner.task.onStepFailed(errorMessage, false);
                }
            } else if (3 == resultCode) {
                // Code 3 retries exactly like code 2; only the error reported when isStepReady()
                // is false differs, using the BY68 timeout code instead of the socket code.
                if (owner.task.isStepReady()) {
                    SdkLogger.logInfo(owner.task.logTag, "Write wifi configuration failed ,retry it!");
                    owner.task.wifiConnector.connect(owner.task.apConfigParams.deviceSSID, owner.task.apConfigParams.deviceSecurityParams, owner.task.apConfigParams.devicePassword, null);
                    MSDeviceV0APConfigTask.runWriteWifiConfiguration(owner.task);
                } else {
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY68_TIMEOUT, "Write wifi configuration timeout", null);
                    owner.task.onStepFailed(errorMessage, false);
                }
            } else if (4 == resultCode) {
                MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY68_RETURN_FAILED, "Write wifi configuration response illegal", null);
                owner.task.onStepFailed(errorMessage, false);
            } else {
                MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_FAILED, "Write wifi configuration failed", null);
                owner.task.onStepFailed(errorMessage, false);
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
