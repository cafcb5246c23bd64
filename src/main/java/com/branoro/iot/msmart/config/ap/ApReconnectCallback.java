/*
 * Callback for the check installed once connection retries run out. Completion reopens the device
 * socket, and an error goes to handleFailure with its flag set to true.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ApReconnectCallback implements MSCallback {

    public ApConnectListener listener;


    public ApReconnectCallback(ApConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onComplete() {
        listener.owner.connectDeviceSocket();
    }

    @Override
    public final void onError(MSErrorMessage error) {
        listener.owner.outer.handleFailure(error, true);
    }
}
