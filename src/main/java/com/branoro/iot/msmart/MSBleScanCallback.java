package com.branoro.iot.msmart;

import com.branoro.iot.msmart.model.MSBleScanInfo;

/**
 * Told of each device a BLE scan finds, and when the scan stops.
 */
public abstract class MSBleScanCallback implements MSDataCallback<MSBleScanInfo> {

    public void onStopScan() {
    }
}
