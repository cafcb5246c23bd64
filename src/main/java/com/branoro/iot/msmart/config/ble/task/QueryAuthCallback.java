/*
 * Reports the outcome of sending the auth query frame: success is only logged. A send error
 * reaches the task's current authCallback, if one is set, as a query-auth failure. The device's
 * actual answer arrives later through the task's onDataReceived.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class QueryAuthCallback implements MSCallback {

    public BleComboConfigTask task;

    public QueryAuthCallback(final BleComboConfigTask task) {
        this.task = task;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logInfo(task.tag, "queryAuthStatus order send success");
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
        if (BleComboConfigTask.getAuthCallback(task) != null) {
            BleComboConfigTask.getAuthCallback(task).onError(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_QUERY_AUTH_FAILED, "send order error"));
        }
    }
}
