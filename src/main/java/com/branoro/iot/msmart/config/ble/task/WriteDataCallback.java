/*
 * Receives the result of a command written through BleConfigTask.sendData and only logs it under
 * the task's tag: success as a debug line, failure with its error message. The task's state is
 * never touched.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class WriteDataCallback implements MSCallback {
    public BleConfigTask task;

    public WriteDataCallback(final BleConfigTask task) {
        this.task = task;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logDebug(this.task.tag, "write data success");
    }

    @Override
    public final void onError(final MSErrorMessage msErrorMessage) {
        SdkLogger.logDebug(this.task.tag, "write data fail " + msErrorMessage.getErrorMessage());
    }
}
