/*
 * Adapts an MSCallback for an OTA restart. Completion passes straight through, while any error is
 * re-raised with CODE_BLE_OTA_RESTART_FAILED and keeps only the original message text.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class OtaRestartCallback implements MSCallback {
    public BleConfigHandler session;
    public MSCallback callback;

    public OtaRestartCallback(BleConfigHandler handler, MSCallback callback) {
        this.session = handler;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        callback.onComplete();
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        callback.onError(new MSErrorMessage(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_RESTART_FAILED, errorMessage.getErrorMessage()));
    }
}
