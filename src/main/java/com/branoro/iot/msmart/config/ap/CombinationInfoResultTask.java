/*
 * Runs on the config thread to apply a combination query result. On code 0 it stores the parsed
 * combination list as the device's extra devices; on any other code it reports error 101. In both
 * cases it then advances the current step. The running state is checked again because the task may
 * have stopped between posting and running.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.CombinationListParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class CombinationInfoResultTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public CombinationInfoListener owner;
    public TransportResult response;

    public CombinationInfoResultTask(CombinationInfoListener owner, TransportResult response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final void run() {
        // Instrumentation hooks wrap the body, and the closing hook runs even when the state check
        // skips the work.
        NBSRunnableInstrumentation.preRunMethod(this);
        if (owner.owner.outer.state.isRunning()) {
            int code = response.getCode();
            SdkLogger.logInfo("DeviceApConfigTask", "query  code is " + code);
            if (code == 0) {
                CombinationListParser parser = (CombinationListParser)response.getData();
                //  处理查询到的合体列表
                if (null != parser.getCombinations()) {
                    SdkLogger.logDebug("combination infos :", parser.getCombinations().toString());
                    owner.owner.outer.device.setExtraDevices(parser.getCombinations());
                }
            } else {
                owner.owner.outer.reportError(101, "query error");
            }
            // This runs on both success and failure, so a failed query does not stall the flow.
            owner.owner.outer.currentStep.onStepSuccess();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
