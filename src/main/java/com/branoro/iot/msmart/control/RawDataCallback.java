/*
 * Reduces a send's WifiDatagram reply to its payload bytes for the caller and forwards errors
 * unchanged.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * Raw data callback
 */
public final class RawDataCallback implements MSDataCallback {
    public DeviceController controller;
    public MSDataCallback callback;

    public RawDataCallback(DeviceController controller, MSDataCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    private void handleResult(WifiDatagram response) {
        byte[] payload = response.getPayload();
        callback.onComplete(payload);
    }

    @Override
    public final void onComplete(Object data) {
        // The cast is unchecked, and a null payload is passed through as null.
        WifiDatagram response = (WifiDatagram) data;
        byte[] payload = response.getPayload();
        callback.onComplete(payload);
    }

    @Override
    public final void onError(MSErrorMessage msErrorMessage) {
        callback.onError(msErrorMessage);
    }
}
