/*
 * Runs on the config thread after the error-code query succeeds. It logs the result and passes it
 * to the config task's handleQueryErrorResult, the same handler QueryCodeResultTask uses on code
 * 0.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.local.parser.ErrorCodeResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class QueryErrorCodeSuccessTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public ErrorCodeResult result;
    public QueryErrorCodeCallback owner;

    public QueryErrorCodeSuccessTask(QueryErrorCodeCallback owner, ErrorCodeResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The running state is not checked again here, since QueryErrorCodeCallback checked it
        // before posting. The result must be non-null because toString is called on it.
        SdkLogger.logInfo("DeviceApConfigTask", "query error code by udp success " + result.toString());
        //  处理查询到的错误码
        owner.owner.outer.handleQueryErrorResult(result);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
