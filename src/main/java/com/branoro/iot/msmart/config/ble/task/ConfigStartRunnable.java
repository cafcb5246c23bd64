/*
 * Each run calls BleWifiConfigTask.clearIgnoreReports with false for the task given to the
 * constructor, wrapped by the instrumentation pre- and post-run hooks.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class ConfigStartRunnable implements Runnable{
    public transient NBSRunnableInspect nbsHandler=new NBSRunnableInspect();
    public BleWifiConfigTask task;

    public ConfigStartRunnable(BleWifiConfigTask mTask){
        task=mTask;
    }

    @Override
    public final void run(){
        NBSRunnableInstrumentation.preRunMethod(this);
        BleWifiConfigTask.clearIgnoreReports(task,false);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
