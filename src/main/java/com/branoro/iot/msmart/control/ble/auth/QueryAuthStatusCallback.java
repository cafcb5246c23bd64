/*
 * Handles the send result of an auth-status query. Success is only logged, and a failed send is
 * reported to the data callback as CODE_BLE_QUERY_AUTH_FAILED.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class QueryAuthStatusCallback implements MSCallback {
    public BleConfigHandler session;
    public MSDataCallback dataCallback;

    public QueryAuthStatusCallback(BleConfigHandler handler, MSDataCallback dataCallback) {
        this.session = handler;
        this.dataCallback = dataCallback;
    }

    @Override
    public void onComplete() {
        SdkLogger.logInfo(session.TAG, "queryAuthStatus order send success");
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        SdkLogger.logInfo(session.TAG, "queryAuthStatus order send fail " + errorMessage.getErrorMessage());
        // The original error text reaches only the log, and the caller gets the fixed message
        // "send order error". With a null data callback the failure is only logged.
        if (dataCallback != null) {
            dataCallback.onError(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_QUERY_AUTH_FAILED, "send order error"));
        }
    }
}
