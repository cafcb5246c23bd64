/*
 * Step callback on the scan result path. Completion runs the scanner held by the scan callback,
 * and an error is passed to handleFailure with the flag false.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ApStepCallback implements MSCallback {
    public ScanResultCallback task;

    public ApStepCallback(ScanResultCallback scanResultCallback) {
        this.task = scanResultCallback;
    }

    @Override
    public final void onComplete() {
        task.scanner.run();
    }

    @Override
    public final void onError(MSErrorMessage error) {
        task.task.outer.handleFailure(error,false);
    }
}
