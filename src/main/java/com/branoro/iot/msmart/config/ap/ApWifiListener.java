/*
 * Receives the result of writing the Wi-Fi settings to the device and, while the task runs, posts
 * it to a WriteWifiRunnable on the config thread.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportResult;

public final class ApWifiListener extends ResponseListener {

    public final DeviceApConfigTask.WriteWifiHandler owner;

    public ApWifiListener(DeviceApConfigTask.WriteWifiHandler handler) {
        this.owner = handler;
    }

    @Override
    public final void onResponse(final TransportResult response) {

        if (owner.outer.state.isRunning()) {
            owner.outer.configThreadHandler.post(new WriteWifiRunnable(this, response));
        }
    }
}
