/*
 * Fans a device-status result or error out to every listener in the given set. Each element is
 * cast to MSBleDeviceStatusChangeListener, and a status result is passed on as a Map.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.control.ble.MSBleDeviceStatusChangeListener;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class DeviceStatusCallback implements MSDataCallback {
    public MSDeviceDirectConnection connection;
    /**
     * Raw set: any element that is not an MSBleDeviceStatusChangeListener raises
     * ClassCastException during the loops below.
     */
    public Set listeners;

    public DeviceStatusCallback(MSDeviceDirectConnection connection, Set listeners) {
        this.connection = connection;
        this.listeners = listeners;
    }

    @Override
    public final void onComplete(Object status) {
        // The status object is cast to Map for each listener, so a non-Map result throws on the
        // first listener.
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            ((MSBleDeviceStatusChangeListener)iterator.next()).onStatusChange((Map)status);
        }

    }

    @Override
    public final void onError(MSErrorMessage message) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            ((MSBleDeviceStatusChangeListener)iterator.next()).onError(message);
        }

    }
}
