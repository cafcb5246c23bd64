/*
 * Receives the outcome of the LocalScanTask half of a SmartConfigTask. A scan result finishes the
 * task only while it is still running, so the first search to succeed wins. A scan error sets bit
 * 16 in the task's state, and the task fails with a Timeout error only once the other search has
 * also set its bit.
 */
package com.branoro.iot.msmart.config.discovery;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;

public final class ScanCallback
        implements MSDataCallback {
    public SmartConfigTask task;

    public ScanCallback(SmartConfigTask task) {
        this.task = task;
    }

    private void handleScanResult(MSDeviceScanResult result) {
        if (!SmartConfigTask.isRunning(this.task)) return;
        SmartConfigTask.setRunning(this.task, false);
        SmartConfigTask.finishWithResult(this.task, (Object) result);
    }

    @Override
    public final void onComplete(Object result) {
        MSDeviceScanResult scanResult = (MSDeviceScanResult) result;
        // Clearing running before finishing means a later result from the other search is ignored.
        if (!SmartConfigTask.isRunning(this.task)) return;
        SmartConfigTask.setRunning(this.task, false);
        SmartConfigTask.finishWithResult(this.task, (Object) scanResult);
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
        if (!SmartConfigTask.isRunning(this.task)) return;
        // Worked example: the state starts at 0, so this gives 16 and nothing finishes. If the
        // other search had already set bit 1, this gives 16 | 1 = 17 and the task fails.
        SmartConfigTask.addState(this.task, 16);
        if (SmartConfigTask.getState(this.task) == 17) {
            SmartConfigTask.setRunning(this.task, false);
            SmartConfigTask.finishWithError(this.task, new MSErrorMessage(-1, "Timeout"));
        }
    }
}
