/*
 * Tracks whether an OTA status request was sent. Success is only logged and the data callback is
 * left untouched. A send failure is passed to the data callback as a BLE transport-failed error
 * with a fixed message.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class OtaStatusCallback implements MSCallback {
    public MSDeviceDirectConnection connection;
    public MSDataCallback callback;

    public OtaStatusCallback(MSDeviceDirectConnection connection, MSDataCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logInfo(MSDeviceDirectConnection.getTag(this.connection), "readOTAFirmwareStatus order send success");
    }

    @Override
    public final void onError(MSErrorMessage message) {
        // The original message is dropped, so the caller learns only that the BLE send failed.
        this.callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "send data error"));
    }
}
