package com.branoro.iot.msmart.control.ble.callback;

import com.branoro.iot.msmart.MSCallback;

/**
 * Result of a BLE firmware update: its progress (status, step, percent), then completion or the
 * error.
 */
public interface IOTACallback extends MSCallback {

    void onProgress(int status, int step, float progress);
}
