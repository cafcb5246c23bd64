/*
 * Completes the current step on success. On error it reports the message captured at construction,
 * not the one the error delivers. Both paths do nothing once the task has stopped.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ErrorReportingCallback implements MSCallback {
    
    // 外部类引用
    public DeviceApConfigTask.ConfigHandler runner;
    
    // 局部变量引用
    public MSErrorMessage message;

    public ErrorReportingCallback(DeviceApConfigTask.ConfigHandler runner, MSErrorMessage message) {
        this.runner = runner;
        this.message = message;
    }

    @Override
    public final void onComplete() {
        // The running check keeps a late callback from advancing a stopped task.
        if(runner.outer.state.isRunning()) {
            runner.outer.currentStep.onStepSuccess();
        }
    }

    @Override
    public final void onError(MSErrorMessage msErrorMessage) {
        if(runner.outer.state.isRunning()) {
            runner.outer.handleFailure(message, true);
        }
    }
}
