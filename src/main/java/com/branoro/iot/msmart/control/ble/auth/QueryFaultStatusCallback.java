/*
 * Handles the send result of a fault-status query. On success the data callback is stored in the
 * session as its fault-status callback. On failure the error is passed to it unchanged and nothing
 * is stored.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class QueryFaultStatusCallback implements MSCallback {
    public BleConfigHandler session;
    public MSDataCallback dataCallback;

    public QueryFaultStatusCallback(BleConfigHandler handler, MSDataCallback callback) {
        this.session = handler;
        this.dataCallback = callback;
    }

    @Override
    public void onComplete() {
        BleConfigHandler.setFaultStatusCallback(session, dataCallback);
        SdkLogger.logInfo(session.TAG, "send queryFaultStatus success");
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        // There is no null check here, so callers must supply a data callback.
        dataCallback.onError(errorMessage);
    }
}
