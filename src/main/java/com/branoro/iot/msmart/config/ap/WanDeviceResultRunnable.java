/*
 * Runs on ApConfigTask's handler thread and passes a device found by the WAN search to the caller,
 * but only if the task is still running when the post executes.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.entity.MSDevice;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class WanDeviceResultRunnable implements Runnable {
  public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

  public WanDeviceCallback owner;

  public MSDevice device;

  public WanDeviceResultRunnable(WanDeviceCallback owner, MSDevice device) {
    this.owner = owner;
    this.device = device;
  }

  @Override
  public final void run() {
    NBSRunnableInstrumentation.preRunMethod(this);
    // State may change between the post and this run, for example through stop(), so it is checked
    // again here.
    if (owner.task.state.isRunning()) {
      owner.callback.onComplete(device);
    }
    NBSRunnableInstrumentation.sufRunMethod(this);
  }
}
