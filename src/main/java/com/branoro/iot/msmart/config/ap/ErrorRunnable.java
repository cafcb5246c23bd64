/*
 * Runnable that reports failure of a connect check by passing a new error with the
 * reconnect-router-failed code to the check callback's onError. Unlike the response runnables, it
 * does not test whether the task is still running, so the error is delivered even after the task
 * has stopped.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class ErrorRunnable implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public DeviceApConfigTask.ConnectCheck listener;

    public ErrorRunnable(DeviceApConfigTask.ConnectCheck connectCheck) {
        this.listener = connectCheck;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        listener.callback.onError(new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_RECONNECT_ROUTER_FAILED));
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
