/*
 * Passes a send's reply to the caller as a DataExtrasBean. The bean holds the datagram payload and
 * a map carrying one request_id entry. Errors are forwarded unchanged.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.entity.DataExtrasBean;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Raw data callback that also passes the request id
 */
public final class ExtrasDataCallback implements MSDataCallback {
    public DeviceController controller;
    public MSDataCallback callback;

    public ExtrasDataCallback(DeviceController controller, MSDataCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    private void handleResultWithExtras(WifiDatagram response) {
        byte[] payload = response.getPayload();
        Map<String, Object> attachmap = new HashMap<>();
        attachmap.put("request_id", response.getDeviceId());
        callback.onComplete(new DataExtrasBean(payload, attachmap));
    }

    @Override
    public final void onComplete(Object data) {
        // The cast is unchecked, so any result other than a WifiDatagram throws ClassCastException
        // here.
        WifiDatagram response = (WifiDatagram) data;
        byte[] payload = response.getPayload();
        Map<String, Object> attachmap = new HashMap<>();
        // The value stored under request_id is whatever the datagram's getDeviceId returns.
        attachmap.put("request_id", response.getDeviceId());
        callback.onComplete(new DataExtrasBean(payload, attachmap));
    }

    @Override
    public final void onError(MSErrorMessage msErrorMessage) {
        callback.onError(msErrorMessage);
    }
}
