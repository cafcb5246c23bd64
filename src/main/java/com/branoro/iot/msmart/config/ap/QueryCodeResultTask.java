/*
 * Runs on the config thread to handle the device error-code query response. On code 0 the parsed
 * ErrorCodeResult goes to the config task's handleQueryErrorResult. On any other code it reports
 * error 101 and advances the current step so the flow continues. Nothing happens if the task
 * stopped before this ran.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.ErrorCodeResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class QueryCodeResultTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public TransportResult response;
    public DeviceEventListener owner;

    public QueryCodeResultTask(DeviceEventListener owner, TransportResult response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (owner.owner.outer.state.isRunning()) {
            int code = response.getCode();
            SdkLogger.logInfo("DeviceApConfigTask", "query  code is " + code);
            if (code == 0) {
                // On code 0 the response data must be an ErrorCodeResult, otherwise the cast
                // fails.
                ErrorCodeResult result = (ErrorCodeResult)response.getData();
                //  处理查询到的错误码
                owner.owner.outer.handleQueryErrorResult(result);
            } else {
                owner.owner.outer.reportError(101, "query error");
                // Only this failure branch advances the step; the success branch does not advance
                // it in this method.
                owner.owner.outer.currentStep.onStepSuccess();
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
