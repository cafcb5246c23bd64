/*
 * Wraps the callback of a device restart. Completion passes straight through, while an error is
 * replaced by one that carries the OTA restart-failed code and keeps the received message text.
 */
package com.branoro.iot.msmart.aftersales.controller;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class OtaRestartCallback implements MSCallback {
    public AfterSalesController controller;
    public MSCallback callback;

    public OtaRestartCallback(AfterSalesController controller,MSCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        callback.onComplete();
    }

    @Override
    public void onError(MSErrorMessage msErrorMessage) {
        callback.onError(new MSErrorMessage(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_RESTART_FAILED,msErrorMessage.getErrorMessage()));
    }
}
