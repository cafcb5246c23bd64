/*
 * Relays the outcome of one after-sales BLE connection attempt to every connect callback that the
 * shared MSAfterSalesConnection holds for the scanned device's MAC, and updates that connection's
 * connected and connecting maps. On success it also installs a transport listener on the
 * controller, so later incoming data fans out to the listeners registered for the MAC that sent
 * it.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.aftersales.controller.AfterSalesController;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.model.MSBleScanInfo;

import java.util.Set;

public final class MSAfterSalesConnectDispatcher extends MSBleAfterSalesConnectCallback {

  public MSBleScanInfo scanInfo;
  public AfterSalesController callback;
  public MSAfterSalesConnection connection;

  public MSAfterSalesConnectDispatcher(final MSAfterSalesConnection connection,
                                final MSBleScanInfo scanInfo,
                                AfterSalesController callback) {
    this.connection = connection;
    this.scanInfo = scanInfo;
    this.callback = callback;
  }

  @Override
  public final void onComplete() {
    for (MSBleAfterSalesConnectCallback connectCallback : connection.connectCallbacks.get(scanInfo.getMac())) {
      connectCallback.onComplete();
    }

    // The controller is stored as connected only after the callbacks have been notified.
    connection.connectedDevices.put(scanInfo.getMac(), callback);
    connection.connectingDevices.remove(scanInfo.getMac());
    callback.setTransportListener(
        (mac, dataType, content) -> dispatchTransportData(mac, dataType, content));
  }

  /**
   * Listeners are looked up by the MAC delivered with the data, not by the scanned MAC. A missing
   * or empty set drops the data without notice.
   */
  private void dispatchTransportData(String mac, int dataType, byte[] data) {
    Set<MSBleAfterSalesTransportListener> transportListeners = connection.transportListeners.get(mac);
    if (transportListeners != null && transportListeners.size() > 0) {
      for (MSBleAfterSalesTransportListener listener : transportListeners) {
        listener.onReciverTranportData(mac, dataType, data);
      }
    }
  }

  @Override
  public final void onError(MSErrorMessage error) {
    for (MSBleAfterSalesConnectCallback connectCallback : connection.connectCallbacks
        .get(scanInfo.getMac())) {
      connectCallback.onError(error);
    }

    // After the callbacks are notified they are cleared, and the MAC is removed from both maps, so
    // it is left neither connected nor connecting.
    connection.clearConnectCallbacks(scanInfo.getMac());
    connection.connectedDevices.remove(scanInfo.getMac());
    connection.connectingDevices.remove(scanInfo.getMac());
  }
}
