/*
 * Wraps an MSCallback for a BLE send. Completion passes straight through, but every error is
 * replaced by a BLE transport-failed error with a fixed message.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class BleSendErrorWrapCallback implements MSCallback {
    public MSDeviceDirectConnection connection;
    public MSCallback callback;

    public BleSendErrorWrapCallback(MSDeviceDirectConnection connection, MSCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        this.callback.onComplete();
    }

    @Override
    public final void onError(MSErrorMessage message) {
        // The incoming message is dropped, so the wrapped callback cannot tell which lower-level
        // failure happened.
        this.callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "send data error"));
    }
}
