/*
 * Lets a scheduler advance a BleWifiConfigTask: each run calls proceedToNextStep on the task given
 * to the constructor, between the instrumentation hooks that bracket the call.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class ConfigPollRunnable implements Runnable{
    public transient NBSRunnableInspect nbsHandler=new NBSRunnableInspect();
    public BleWifiConfigTask task;

    public ConfigPollRunnable(BleWifiConfigTask task){
        this.task=task;
    }

    @Override
    public final void run(){
        NBSRunnableInstrumentation.preRunMethod(this);
        task.proceedToNextStep();
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
