/*
 * Runnable that calls onError on a step action's callback, between the instrumentation pre-run and
 * post-run hooks, so that failure can be posted to another thread.
 */
package com.branoro.iot.msmart.config.fastconnect;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * Error action
 */
@NBSInstrumented
public final class ErrorNotifyTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public KLConfigTask.StepAction callbackHolder;

    public ErrorNotifyTask(KLConfigTask.StepAction callbackHolder) {
        this.callbackHolder = callbackHolder;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Passes null rather than a message, so the receiving onError must accept a null argument.
        callbackHolder.callback.onError(null);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
