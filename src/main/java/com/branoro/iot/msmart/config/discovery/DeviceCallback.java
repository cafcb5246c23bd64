/*
 * Receives the outcome of the WanDeviceFinder half of a SmartConfigTask and turns it into the
 * task's finish. A device result counts only while the task is still running, so whichever search
 * reports success first decides the result. Errors set bits in the task's shared state byte, and
 * the task fails with a Timeout error only after both searches have failed.
 */
package com.branoro.iot.msmart.config.discovery;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class DeviceCallback
        implements MSDataCallback {
    public SmartConfigTask task;

    public DeviceCallback(SmartConfigTask task) {
        this.task = task;
    }

    private void handleDevice(MSDevice device) {
        if (!SmartConfigTask.isRunning(this.task)) return;
        SmartConfigTask.setRunning(this.task, false);
        SmartConfigTask.finishWithResult(this.task, (Object) device);
    }

    @Override
    public final void onComplete(Object result) {
        MSDevice device = (MSDevice) result;
        // A late result that arrives after the other path has finished is dropped here. Clearing
        // running before finishing keeps the other search from finishing a second time.
        if (!SmartConfigTask.isRunning(this.task)) return;
        SmartConfigTask.setRunning(this.task, false);
        SmartConfigTask.finishWithResult(this.task, (Object) device);
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
        if (!SmartConfigTask.isRunning(this.task)) return;
        if (SmartConfigTask.getLocalScanTask(this.task) != null) {
            // While a local scan exists, this search owns bit 1. For example, if the local scan
            // failed first the state is 16, then 16 | 1 = 17.
            SmartConfigTask.addState(this.task, 1);
        } else {
            // Without a local scan, this is the only search that can fail, so the state goes
            // straight to 17.
            SmartConfigTask.markTimeout(this.task, (byte) 17);
        }
        if (SmartConfigTask.getState(this.task) == 17) {
            SmartConfigTask.setRunning(this.task, false);
            SmartConfigTask.finishWithError(this.task, new MSErrorMessage(-1, "Timeout"));
        }
    }
}
