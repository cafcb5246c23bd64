/*
 * Watchdog for DeviceApConfigTask: if the current step started more than 12000 ms ago, it cancels
 * the device search and re-posts the current step as a next-step message. Otherwise it calls
 * scheduleTimeout to run again later. It acts only while the config handler exists and the task is
 * running.
 */
package com.branoro.iot.msmart.config.ap;

import android.os.Message;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class DeviceApWatchdogRunnable implements Runnable {
  public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

  public DeviceApConfigTask task;

  public DeviceApWatchdogRunnable(DeviceApConfigTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    NBSRunnableInstrumentation.preRunMethod(this);
    if (null != task.configThreadHandler && task.state.isRunning()) {

      // A stepStartTime of 0 means no step start has been recorded yet, so the task is treated as
      // normal.
      if (task.stepStartTime > 0
          && (System.currentTimeMillis() - task.stepStartTime) > 12000) {
        SdkLogger.logInfo("DeviceApConfigTask",
            "after 9s, the task thread is suspended,now execute the task again!");
        if (null != task.findDeviceTask) {
          task.findDeviceTask.cancel();
        }
        // Elapsed time is measured from startTime and capped at the find-device timeout minus 1000
        // ms; for example, with a 90000 ms timeout the cap is 89000, which leaves the restarted
        // search at least 1000 ms.
        task.elapsedTime = Math.min(
            (int) (System.currentTimeMillis() - task.startTime),
            task.apParams.getFindDeviceTimeout() - 1000);
        // The current step is re-dispatched.
        Message msg = task.configThreadHandler.obtainMessage(DeviceApConfigTask.MSG_NEXT_STEP, task.currentStep);

        task.configThreadHandler.sendMessage(msg);
      } else {
        SdkLogger.logInfo("DeviceApConfigTask", "the task status normal,start next time");
        // Re-arms the check instead of restarting anything.
        task.scheduleTimeout();
      }
    }
    NBSRunnableInstrumentation.sufRunMethod(this);
  }
}
