/*
 * Reports the send step of an OTA firmware-status read. A successful send is only logged and the
 * data callback is not called. A failed send reaches the data callback as a BLE transport failure
 * with a fixed message.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class OtaFirmwareStatusCallback implements MSCallback {
    public MSDeviceDirectConnection connection;
    public MSDataCallback callback;

    public OtaFirmwareStatusCallback(MSDeviceDirectConnection connection, MSDataCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logInfo(MSDeviceDirectConnection.getTag(this.connection), "readOTAFirmwareStatus order send success");
    }

    @Override
    public final void onError(MSErrorMessage message) {
        // The incoming error is discarded in favor of a fixed transport-failure code and text.
        this.callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "send data error"));
    }
}
