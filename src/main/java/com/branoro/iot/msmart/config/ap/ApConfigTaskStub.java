/*
 * A DeviceApConfigTask connection check whose condition always passes.
 */
package com.branoro.iot.msmart.config.ap;

public final class ApConfigTaskStub extends DeviceApConfigTask.ConnectCheck {

  public DeviceApConfigTask task;

  public ApConfigTaskStub(DeviceApConfigTask task) {
    // ConnectCheck is an inner class, so its constructor needs the enclosing task instance.
    task.super();
    this.task = task;
  }

  @Override
  public final boolean checkCondition() {

    return true;
  }
}
