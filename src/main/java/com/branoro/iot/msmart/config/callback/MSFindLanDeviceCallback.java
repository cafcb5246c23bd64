/*
 * Data callback fixed to MSDeviceScanResult values, adding no methods of its own.
 */
package com.branoro.iot.msmart.config.callback;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;

public interface MSFindLanDeviceCallback
    extends MSDataCallback<MSDeviceScanResult> {
}
