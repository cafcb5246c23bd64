/*
 * Runnable that calls onComplete on the callback held by a step action, between the
 * instrumentation library's pre-run and post-run hooks, so that completion can be posted to
 * whatever thread or executor runs it.
 */
package com.branoro.iot.msmart.config.fastconnect;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * Complete action
 */
@NBSInstrumented
public final class CompleteNotifyTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public KLConfigTask.StepAction callbackHolder;

    public CompleteNotifyTask(KLConfigTask.StepAction callbackHolder) {
        this.callbackHolder = callbackHolder;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Throws if the holder or its callback is null when run executes.
        callbackHolder.callback.onComplete();
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
