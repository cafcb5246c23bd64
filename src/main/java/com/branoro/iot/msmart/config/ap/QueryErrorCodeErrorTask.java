/*
 * Runs on the config thread when the error-code query fails. It logs the error and advances the
 * current step, so a failed query does not end the flow and reports no error.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class QueryErrorCodeErrorTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public QueryErrorCodeCallback owner;
    public MSErrorMessage error;

    public QueryErrorCodeErrorTask(QueryErrorCodeCallback owner, MSErrorMessage error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // No running-state check is made here; QueryErrorCodeCallback checked it before posting
        // this task. The error must be non-null because toString is called on it.
        SdkLogger.logDebug("DeviceApConfigTask", "handleQueryErrorCode errMsg=" + error.toString());
        owner.owner.outer.currentStep.onStepSuccess();
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
