/*
 * Receives the outcome of ApConfigTask's WAN device search. Both outcomes first cancel the
 * watchdog and are ignored once the task stops running. A found device is handed to the caller on
 * the task's handler thread through WanDeviceResultRunnable. A failure becomes an error carrying
 * the task's current errorCode.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.config.callback.MSFindWanDeviceCallback;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class WanDeviceCallback implements MSDataCallback {
  public final MSFindWanDeviceCallback callback;

  public final ApConfigTask task;


  public WanDeviceCallback(ApConfigTask task, MSFindWanDeviceCallback callback) {
    this.task = task;
    this.callback = callback;
  }

  @Override
  public final void onComplete(Object result) {

    MSDevice device = (MSDevice) result;

    // Cancelled even when the task has stopped, so no restart can follow a finished search.
    task.cancelWatchdog();
    if (!task.state.isRunning()) {

      return;
    }

    // Delivery happens on the handler thread, where WanDeviceResultRunnable checks the state
    // again.
    task.handler.post(new WanDeviceResultRunnable(this, device));
  }

  @Override
  public final void onError(MSErrorMessage errorMessage) {

    task.cancelWatchdog();
    if (!task.state.isRunning()) {

      return;
    }

    // The code comes from the task, so it may be the STA-mode timeout, a code from
    // handleWanFindResult, or CODE_LAN_ONLINE.
    MSErrorMessage error = new MSErrorMessage(task.getErrorCode(), "发现设备超时", null);

    // Errors go to the caller directly, without a post to the handler.
    callback.onError(error);
  }

  private void postDeviceResult(MSDevice device) {

    task.cancelWatchdog();
    if (!task.state.isRunning()) {

      return;
    }

    task.handler.post(new WanDeviceResultRunnable(this, device));
  }
}
