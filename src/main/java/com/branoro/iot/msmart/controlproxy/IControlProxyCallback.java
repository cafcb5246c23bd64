/*
 * Receives the ready ControlProxy through MSDataCallback and gives a proxy a way to write bytes to
 * a BLE service identified by UUID.
 */
package com.branoro.iot.msmart.controlproxy;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSDataCallback;

public interface IControlProxyCallback extends MSDataCallback<ControlProxy> {

    void writeBleData(String serviceUUId, byte[] data, MSCallback callback);

}
