/*
 * Handles the send result of the start-authentication-right command. Success is only logged and
 * does not complete the caller's callback. A failed send is reported as CODE_BLE_SET_AUTH_FAILED.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class StartAuthRightCallback implements MSCallback {
    public BleConfigHandler session;
    public MSCallback callback;

    public StartAuthRightCallback(BleConfigHandler handler, MSCallback callback) {
        this.session = handler;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        SdkLogger.logInfo(session.TAG, "startAuthenticRight order send success");
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        SdkLogger.logInfo(session.TAG, "startAuthenticRight order send fail " + errorMessage.getErrorMessage());
        // With a null callback the failure stays only in the log. Otherwise the original text is
        // replaced by "send order error".
        if (callback != null) {
            callback.onError(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SET_AUTH_FAILED, "send order error"));
        }
    }
}
