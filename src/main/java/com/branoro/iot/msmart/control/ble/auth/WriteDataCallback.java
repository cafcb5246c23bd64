/*
 * Logs the outcome of a data write at debug level and does nothing else, so neither success nor
 * failure reaches any caller.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class WriteDataCallback implements MSCallback {
    public BleConfigHandler session;

    public WriteDataCallback(BleConfigHandler handler) {
        session = handler;
    }

    @Override
    public void onComplete() {
        SdkLogger.logDebug(session.TAG, "write data success");
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        // Only the error's message text is logged, not its code.
        SdkLogger.logDebug(session.TAG, "write data fail " + errorMessage.getErrorMessage());
    }
}
