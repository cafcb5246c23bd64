/*
 * Periodic watchdog for a version 1 task. It checks whether the task has updated recently. If it
 * has not, it resends the current step through handler4; otherwise it re-arms the timeout for
 * another round. Once handler4 is null or the step state is inactive it does nothing, and the
 * cycle ends. Instrumentation hooks bracket the body.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.branoro.iot.msmart.common.utils.SdkLogger;

@NBSInstrumented
public class MSDeviceBleConfig1Task$2 implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public MSDeviceBleConfig1Task task;

    public MSDeviceBleConfig1Task$2(MSDeviceBleConfig1Task task) {
        this.task = task;
    }

    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);

        //任务长时间未更新时重新发送当前步骤，否则继续计时
        if (this.task.handler4 != null && MSDeviceBleConfig1Task.getStepState(this.task).isActive()) {
            // A stall needs a recorded update time above 0 and more than 12000 ms since that
            // update. For example, 12500 ms after the last update the step is resent, while at
            // 11000 ms the timeout is re-armed.
            if (MSDeviceBleConfig1Task.getLastUpdateTime(this.task) > 0L && System.currentTimeMillis() - MSDeviceBleConfig1Task.getLastUpdateTime(this.task) > 12000L) {
                SdkLogger.logInfo(this.task.tag, "after 9s, the task thread is suspended,now execute the task again!");
                // Any pending wait task is cancelled before the step is sent again.
                if (MSDeviceBleConfig1Task.getWaitTask(this.task) != null) {
                    MSDeviceBleConfig1Task.getWaitTask(this.task).cancel();
                }

                // The elapsed time since the start is cast to int and then capped at 98000 ms. For
                // example, 120000 ms elapsed stores 98000.
                MSDeviceBleConfig1Task.setElapsedTime(this.task, Math.min((int) (System.currentTimeMillis() - MSDeviceBleConfig1Task.getStartTime(this.task)), 98000));
                // Message code 1 carries currentStep as its payload so that handler4 runs that
                // step again.
                Message msg = this.task.handler4.obtainMessage(1, this.task.currentStep);
                this.task.handler4.sendMessage(msg);
            } else {
                SdkLogger.logInfo(this.task.tag, "the task status normal,start next time");
                MSDeviceBleConfig1Task.startTimeout(this.task);
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
