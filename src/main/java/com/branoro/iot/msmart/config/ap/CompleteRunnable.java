/*
 * Runnable that reports success of a connect check by calling onComplete on the check's callback.
 * It does not look at the task state, so the callback alone decides what happens next.
 */
package com.branoro.iot.msmart.config.ap;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class CompleteRunnable implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public DeviceApConfigTask.ConnectCheck listener;

    public CompleteRunnable(DeviceApConfigTask.ConnectCheck connectCheck) {
        this.listener = connectCheck;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        listener.callback.onComplete();
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
