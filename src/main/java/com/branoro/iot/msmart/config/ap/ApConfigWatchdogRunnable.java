/*
 * Watchdog for ApConfigTask's WAN search, posted 13000 ms ahead by scheduleWatchdog. If the
 * device's online signal came more than 12000 ms ago, it cancels the finder, records the elapsed
 * budget and re-posts the current step for dispatch. Otherwise it schedules itself again. It does
 * nothing once the handler is gone or the task is no longer running.
 */
package com.branoro.iot.msmart.config.ap;

import android.os.Message;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class ApConfigWatchdogRunnable implements Runnable {
  public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

  public ApConfigTask task;

  public ApConfigWatchdogRunnable(ApConfigTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    NBSRunnableInstrumentation.preRunMethod(this);
    if (null != task.handler && task.state.isRunning()) {

      // A startTime of 0 means the online signal has not come yet, so the watchdog keeps
      // rescheduling.
      if (task.getStartTime() > 0 && (System.currentTimeMillis() - task.getStartTime()) > 12000) {
        SdkLogger.logInfo(task.logTag,
            "after 9s, the task thread is suspended,now execute the task again!");
        if (task.getWanFinder() != null) {
          task.getWanFinder().cancel();
        }
        // Capped at lanTimeout - 1000 = 89000, so a restarted finder always gets at least 1000 ms.
        // For example, 40000 ms since wanStartTime gives elapsedTime 40000 and a 50000 ms budget.
        task.setElapsedTime(
            Math.min((int) (System.currentTimeMillis()
                    - task.getWanStartTime()),
                ApConfigTask.lanTimeout - 1000));



        if (null != task.handler && task.state.isRunning()) {
          // Re-posting currentStep makes handleMessage dispatch the same step again.
          Message msg = task.handler.obtainMessage(task.stepMessage, task.currentStep);

          task.handler.sendMessage(msg);
        }
      } else {
        SdkLogger.logInfo(task.logTag, "the task status normal,start next time");
        task.scheduleWatchdog();
      }
    }
    NBSRunnableInstrumentation.sufRunMethod(this);
  }
}
