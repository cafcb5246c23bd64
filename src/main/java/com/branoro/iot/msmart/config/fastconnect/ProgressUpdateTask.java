/*
 * Runnable that forwards a configuration step to the progress callback's onProgressUpdate, between
 * the instrumentation hooks, so progress can be posted to the thread that runs it.
 */
package com.branoro.iot.msmart.config.fastconnect;

import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * Progress update task
 */
@NBSInstrumented
public final class ProgressUpdateTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public KLConfigTask owner;
    public MSProgressCallback callback;
    public KLConfigTask.ConfigStep progress;

    public ProgressUpdateTask(KLConfigTask owner, MSProgressCallback callback, KLConfigTask.ConfigStep progress) {
        this.owner = owner;
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // A null callback turns the update into a no-op, although the instrumentation hooks still
        // run.
        if (callback != null) {
            callback.onProgressUpdate(progress);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
