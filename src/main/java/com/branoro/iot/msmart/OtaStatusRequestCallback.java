/*
 * Handles the result of sending an OTA firmware-status read command. A successful send only writes
 * an info log under the connection's tag, and the data callback receives nothing. A send error
 * reaches the data callback as a BLE transport failure with a fixed message, and the original
 * error is discarded.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class OtaStatusRequestCallback implements MSCallback {

  public MSDataCallback callback;
  public MSAfterSalesConnection connection;

  public OtaStatusRequestCallback(final MSAfterSalesConnection connection,
      MSDataCallback callback) {
    this.connection = connection;
    this.callback = callback;
  }

  @Override
  public final void onComplete() {
    SdkLogger.logInfo(connection.tag, "readOTAFirmwareStatus order send success");
  }

  @Override
  public final void onError(final MSErrorMessage msErrorMessage) {
    callback.onError(new MSErrorMessage(
        MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "send data error"));
  }
}
