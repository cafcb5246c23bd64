/*
 * Runnable posted by notifyProgress that passes one config step to the listener captured at post
 * time, skipping delivery if that listener is null.
 */
package com.branoro.iot.msmart.config3;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 进度更新任务
 *
 */
@NBSInstrumented
public final class ProgressUpdateTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public AbstractDeviceConfig adapter;
    public MSDeviceConfigStep step;
    /**
     * Raw type, so onProgressUpdate is called without generic type checks on the step.
     */
    public MSProgressCallback callback;

    public ProgressUpdateTask(AbstractDeviceConfig adapter, MSProgressCallback callback, MSDeviceConfigStep step) {
        this.adapter = adapter;
        this.callback = callback;
        this.step = step;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        MSProgressCallback cb = callback;
        // A listener cleared before posting means the step is silently dropped.
        if (null != cb) {
            cb.onProgressUpdate(step);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
