/*
 * Feeds step outcomes back into an ApConfigTask, turning errors into failures and results into
 * messages on the task's handler thread, and drops both once the task has stopped running.
 */
package com.branoro.iot.msmart.config.ap;

import android.os.Message;

import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.config.callback.ErrorCallback;
import com.branoro.iot.msmart.apconfig.ApConfigStep;

public final class ApConfigStepListener implements ErrorCallback {

  public ApConfigTask task;

  public ApConfigStepListener(ApConfigTask task) {
    this.task = task;
  }

  @Override
  public final void onError(MSErrorMessage msErrorMessage) {

    // Checked first because release() stops the task and sets the handler to null.
    if (!task.state.isRunning()) {
      return;
    }
    // Step errors are always passed as recoverable, so the task waits in WAITING for resume()
    // instead of releasing itself.
    task.onStepFailed(msErrorMessage, true);
  }

  @Override
  public final void onResult(ApConfigStep msapConfigStep) {
    if (!task.state.isRunning()) {
      return;
    }

    // A null result is posted too; handleMessage treats it as the end of the sequence and
    // completes the run.
    Message msg = task.handler.obtainMessage(task.stepMessage, msapConfigStep);
    task.handler.sendMessage(msg);
  }
}
