/*
 * Handles the send result of a module mode switch. Once the send succeeds, the data callback is
 * stored in the session as its mode-switch callback. A failed send passes the error to it
 * directly.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class SwitchModuleModeCallback implements MSCallback {
    public BleConfigHandler session;
    public MSDataCallback dataCallback;

    public SwitchModuleModeCallback(BleConfigHandler handler, MSDataCallback dataCallback) {
        this.session = handler;
        this.dataCallback = dataCallback;
    }

    @Override
    public void onComplete() {
        BleConfigHandler.setModeSwitchCallback(session, dataCallback);
        SdkLogger.logInfo(session.TAG, "send switchModuleMode success");
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        // The data callback is used without a null check, so one is required.
        dataCallback.onError(errorMessage);
    }
}
