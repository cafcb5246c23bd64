/*
 * Receives the transport result of the A0 query and, while the config task is still running, hands
 * it to a QueryA0Runnable on the config thread handler.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportResult;

public final class ApA0Listener extends ResponseListener {
    public final DeviceApConfigTask.ConfigHandler owner;

    public ApA0Listener(DeviceApConfigTask.ConfigHandler handler) {
        this.owner = handler;
    }

    @Override
    public final void onResponse(final TransportResult response) {

        // Results that arrive after the task has stopped are dropped instead of being posted.
        if (owner.outer.state.isRunning()) {
            owner.outer.configThreadHandler.post(new QueryA0Runnable(this, response));
        }
    }
}
