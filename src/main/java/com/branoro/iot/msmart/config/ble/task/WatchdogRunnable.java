/*
 * Restarts a stalled step of a BleWifiConfigTask. If the task has a handler, is running and its
 * step start time, set by ActiveTimeCallback, is more than 12000 ms old, it resets the wide-area
 * search, records the elapsed time and resends the current step; otherwise it calls
 * rescheduleTimeout.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.os.Message;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class WatchdogRunnable implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public BleWifiConfigTask task;

    public WatchdogRunnable(BleWifiConfigTask task){
        this.task = task;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (task.handler != null){
            if (BleWifiConfigTask.getCurrentState(task).isRunning()) {
                // A start time of 0 means none was recorded, so the stall branch is skipped.
                if (BleWifiConfigTask.getStepStartTime(task) > 0L && System.currentTimeMillis() - BleWifiConfigTask.getStepStartTime(task) > 12000L) {
                    //挂起，将耗时计算在广域网内
                    SdkLogger.logInfo(task.tag, "after 9s, the task thread is suspended,now execute the task again!");
                    //重置任务状态
                    if (BleWifiConfigTask.getWanSearchTask(task) != null) {
                        BleWifiConfigTask.getWanSearchTask(task).reset();
                    }
                    // Elapsed time is measured from the wide-area search start and capped, so
                    // 100000 ms is stored as 98000.
                    BleWifiConfigTask.setElapsedTime(task, Math.min((int) (System.currentTimeMillis() - BleWifiConfigTask.getWanSearchStartTime(task)), 98000));
                    // Message 1 with currentStep asks the handler to run the current step again.
                    Message msg = task.handler.obtainMessage(1, task.currentStep);
                    task.handler.sendMessage(msg);
                } else {
                    //正常
                    SdkLogger.logInfo(task.tag, "the task status normal,start next time");
                    BleWifiConfigTask.rescheduleTimeout(task);
                }
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
