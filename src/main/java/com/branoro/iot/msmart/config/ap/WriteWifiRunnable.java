/*
 * Handles the reply to writing the Wi-Fi settings on the config thread. A code 0 reply with a
 * status result goes to the handler's onWriteWifiResult; without a result, the step simply
 * completes. Codes 2 and 3 also complete the step, and code 3 first reports a no-response error.
 * Code 1 and any other code fail the task through handleFailure with flag false.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.StatusResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class WriteWifiRunnable implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public ApWifiListener owner;
    public TransportResult response;

    public WriteWifiRunnable(ApWifiListener listener, TransportResult response) {
        this.owner = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (owner.owner.outer.state.isRunning()) {
            int code = response.getCode();
            if (0 == code) {
                StatusResult result = (StatusResult) response.getData();

                // A null status is treated as success rather than an error, so configuration
                // carries on to the next step.
                if (null != result) {
                    owner.owner.onWriteWifiResult(result);
                } else {
                    SdkLogger.logInfo("DeviceApConfigTask", "Write wifi config sucesse but result is null");
                    owner.owner.outer.currentStep.onStepSuccess();
                }
            } else {
                SdkLogger.logInfo("DeviceApConfigTask", "Write wifi config failed");
                // A code 2 failure is not fatal here; the step is completed anyway.
                if (2 == code) {
                    owner.owner.outer.currentStep.onStepSuccess();
                } else if (3 == code) {
                    // reportError records the timeout code, and the step is then completed, so
                    // configuration continues rather than stopping.
                    owner.owner.outer.reportError(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_TIMEOUT, "write wifiinfo haved no response");
                    owner.owner.outer.currentStep.onStepSuccess();
                } else if (1 == code) {
                    MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_PROTOCOL_ILLEGAL, "write wifi datagram illegal", null);
                    owner.owner.outer.handleFailure(message, false);
                } else {
                    MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_FAILED, "Write wifi configuration failed", null);
                    owner.owner.outer.handleFailure(message, false);
                }
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
