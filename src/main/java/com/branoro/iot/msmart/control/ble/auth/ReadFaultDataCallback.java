/*
 * Handles the send result of a fault-data read. The data callback is stored on the session only
 * after the send succeeds. A failed send hands it the original error without storing it.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ReadFaultDataCallback implements MSCallback {
    public BleConfigHandler session;
    public MSDataCallback dataCallback;

    public ReadFaultDataCallback(BleConfigHandler session, MSDataCallback dataCallback) {
        this.session = session;
        this.dataCallback = dataCallback;
    }

    @Override
    public void onComplete() {
        BleConfigHandler.setFaultDataCallback(session, dataCallback);
        SdkLogger.logInfo(session.TAG, "send readFaultData success");
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        // Callers must pass a non-null data callback, because it is used here without a check.
        dataCallback.onError(errorMessage);
    }
}
