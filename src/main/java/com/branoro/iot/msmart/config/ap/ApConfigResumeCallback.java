/*
 * Completion callback for a DeviceApConfigTask: when the awaited operation finishes, it marks that
 * task's current step as succeeded through onStepSuccess.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ApConfigResumeCallback implements MSCallback {
  public DeviceApConfigTask task;

  public ApConfigResumeCallback(DeviceApConfigTask task) {
    this.task = task;
  }

  @Override
  public final void onComplete() {

    task.currentStep.onStepSuccess();
  }

  @Override
  public final void onError(MSErrorMessage errorMessage) {

  }
}
