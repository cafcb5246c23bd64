/*
 * Routes step results from an ApConfigStep back to its ApDeviceConfigTask. A result is posted to
 * the task's config thread, and an error fails the step as retryable. Both paths do nothing once
 * the task has left the running state, so callbacks that arrive after a stop or a failure have no
 * effect.
 */
package com.branoro.iot.msmart.config.ap;

import android.os.Message;

import com.branoro.iot.msmart.config.callback.ErrorCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.apconfig.ApConfigStep;

public final class ApConfigStepCallback implements ErrorCallback {
    public ApDeviceConfigTask task;

    public ApConfigStepCallback(final ApDeviceConfigTask task) {
        this.task = task;
    }

    @Override
    public final void onResult(ApConfigStep configStep) {
        if (task.getConfigState().isRunning()) {
            // The step travels in msg.obj. A null step tells handleMessage to hand the work over
            // to the AP version task.
            Message msg = task.handler2.obtainMessage(
                    ApDeviceConfigTask.MSG_STEP_UPDATE, configStep);
            task.handler2.sendMessage(msg);
        }
    }

    @Override
    public final void onError(MSErrorMessage errMsg) {
        if (task.getConfigState().isRunning()) {
            task.onStepFailed(errMsg, true);
        }
    }
}
