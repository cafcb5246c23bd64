/*
 * An MSCallback whose onComplete and onError both do nothing, so any result or error passed to it
 * is discarded.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class DirectConnectNoOpCallback implements MSCallback {
    public MSDeviceDirectConnection connection;

    public DirectConnectNoOpCallback(MSDeviceDirectConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(MSErrorMessage message) {
    }
}
