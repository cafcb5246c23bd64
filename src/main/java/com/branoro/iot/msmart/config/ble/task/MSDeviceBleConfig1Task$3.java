/*
 * Runnable that moves a version 1 task on to its next step, wrapped in instrumentation hooks.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class MSDeviceBleConfig1Task$3 implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public MSDeviceBleConfig1Task task;

    public MSDeviceBleConfig1Task$3(MSDeviceBleConfig1Task task) {
        this.task = task;
    }

    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The task itself decides which step comes next.
        this.task.proceedToNextStep();
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
