/*
 * Runs on the config thread when the Wi-Fi config write fails. It reports the write-timeout error
 * code and then still advances the current step, so the flow moves on after the report.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class WriteConfigErrorTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public WriteConfigDataCallback owner;
    public MSErrorMessage error;

    public WriteConfigErrorTask(WriteConfigDataCallback owner, MSErrorMessage error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The error must be non-null because toString is called on it; its text reaches only the
        // log.
        SdkLogger.logInfo("DeviceApConfigTask", "Write wifi config by udp fail " + error.toString());
        // Every failure is reported with this single timeout code, whatever error the callback
        // carried.
        owner.owner.outer.reportError(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_TIMEOUT,
                "write wifiinfo by udp haved no response");
        owner.owner.outer.currentStep.onStepSuccess();
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
