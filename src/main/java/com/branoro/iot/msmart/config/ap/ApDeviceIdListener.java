/*
 * Receives the result of writing the device id and, only while the config task runs, posts it to a
 * WriteDeviceIdRunnable so it is handled on the config thread.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportResult;

public final class ApDeviceIdListener extends ResponseListener {

    public final DeviceApConfigTask.ConfigHandler owner;

    public ApDeviceIdListener(DeviceApConfigTask.ConfigHandler handler) {
        this.owner = handler;
    }

    @Override
    public final void onResponse(final TransportResult response) {
        if (owner.outer.state.isRunning()) {
            owner.outer.configThreadHandler.post(new WriteDeviceIdRunnable(this, response));
        }
    }
}
