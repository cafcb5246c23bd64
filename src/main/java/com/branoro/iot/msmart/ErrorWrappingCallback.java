/*
 * Adapts an MSCallback: completion passes straight through, while any error reaches the wrapped
 * callback as a BLE transport failure with a fixed message, and the original error is dropped.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ErrorWrappingCallback implements MSCallback {

  public MSCallback callback;
  public MSAfterSalesConnection connection;

  public ErrorWrappingCallback(final MSAfterSalesConnection connection, final MSCallback callback) {
    this.connection = connection;
    this.callback = callback;
  }

  @Override
  public final void onComplete() {
    callback.onComplete();
  }

  @Override
  public final void onError(final MSErrorMessage msErrorMessage) {
    callback.onError(new MSErrorMessage(
        MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "send data error"));
  }
}
