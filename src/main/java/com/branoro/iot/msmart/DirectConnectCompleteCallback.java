/*
 * Handles the outcome of a direct BLE connect for one device config and relays it to every
 * callback registered for that MAC in the connection's connect-callback map. On success it stores
 * the handler as the live connection, drops the pending task, notifies the callbacks, routes
 * incoming transport data to status listeners and the control proxy, and then enables the proxy.
 * On failure it removes the connection and the pending task, sends the error to the callbacks,
 * clears them and disables the proxy. RSSI and step changes are only relayed.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.control.ble.MSBleDeviceStatusChangeListener;
import com.branoro.iot.msmart.control.ble.MSDeviceConfig;
import com.branoro.iot.msmart.control.ble.MSDeviceDirectConnectCallback;
import com.branoro.iot.msmart.control.ble.auth.BleConfigHandler;
import com.branoro.iot.msmart.control.ble.bean.ControlProxyConfigParams;
import com.branoro.iot.msmart.control.ble.bean.MSBleConnectStateType;
import com.branoro.iot.msmart.control.ble.bean.MSDirectConnectBean;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Iterator;
import java.util.Set;

public final class DirectConnectCompleteCallback extends MSDeviceDirectConnectCallback {
    public MSDeviceDirectConnection connection;
    public MSDeviceConfig config;
    public BleConfigHandler configHandler;
    public ControlProxyConfigParams proxyParams;
    public MSCallback callback;

    public DirectConnectCompleteCallback(MSDeviceDirectConnection connection, MSDeviceConfig config, BleConfigHandler configHandler, ControlProxyConfigParams proxyParams, MSCallback callback) {
        this.connection = connection;
        this.config = config;
        this.configHandler = configHandler;
        this.proxyParams = proxyParams;
        this.callback = callback;
    }

    @Override
    public final void onComplete(MSDirectConnectBean bean) {
        // The maps are updated before any callback runs, so they already reflect the finished
        // connect while callbacks execute.
        MSDeviceDirectConnection.getConnections(this.connection).put(this.config.getMac(), this.configHandler);
        MSDeviceDirectConnection.getConnectingTasks(this.connection).remove(this.config.getMac());
        // A callback set must exist for this MAC; otherwise get returns null and calling
        // iterator() throws NullPointerException. The same holds in every relay method below.
        Iterator iterator = ((Set)MSDeviceDirectConnection.getConnectCallbacks(this.connection).get(this.config.getMac())).iterator();

        while(iterator.hasNext()) {
            ((MSDeviceDirectConnectCallback)iterator.next()).onComplete(bean);
        }

        // The transport listener is installed only after the callbacks have run.
        this.configHandler.setTransportListener((mac, type, data) -> dispatchDataChange(mac, type, data));
        // Enabling the proxy comes last, and its result goes to the stored callback rather than
        // the connect callbacks.
        this.connection.enableControlProxy(this.config.getMac(), this.proxyParams, this.callback);
    }

    @Override
    public final void onError(MSErrorMessage message) {
        MSDeviceDirectConnection.getConnections(this.connection).remove(this.config.getMac());
        MSDeviceDirectConnection.getConnectingTasks(this.connection).remove(this.config.getMac());
        Iterator iterator = ((Set)MSDeviceDirectConnection.getConnectCallbacks(this.connection).get(this.config.getMac())).iterator();

        while(iterator.hasNext()) {
            ((MSDeviceDirectConnectCallback)iterator.next()).onError(message);
        }

        // Clearing happens after the loop, so every registered callback gets the error first.
        this.connection.clearConnectCallbacks(this.config.getMac());
        this.connection.disableControlProxy(this.config.getMac());
    }

    @Override
    public final void onRssiChange(int rssi) {
        Iterator iterator = ((Set)MSDeviceDirectConnection.getConnectCallbacks(this.connection).get(this.config.getMac())).iterator();

        while(iterator.hasNext()) {
            ((MSDeviceDirectConnectCallback)iterator.next()).onRssiChange(rssi);
        }

    }

    @Override
    public final void onStepChange(MSBleConnectStateType type) {
        Iterator iterator = ((Set)MSDeviceDirectConnection.getConnectCallbacks(this.connection).get(this.config.getMac())).iterator();

        while(iterator.hasNext()) {
            ((MSDeviceDirectConnectCallback)iterator.next()).onStepChange(type);
        }

    }

    /**
     * Status listeners are notified first; data type 2 is also forwarded to the control proxy,
     * whether or not any listener is registered for this MAC.
     */
    private void dispatchDataChange(String mac, int dataType, byte[] data) {
        // A missing or empty set for this MAC skips the listener loop but not the proxy step
        // below.
        Set<MSBleDeviceStatusChangeListener> set = this.connection.statusListeners.get(mac);
        if (set != null && set.size() > 0) {
            for(MSBleDeviceStatusChangeListener item : set) {
                item.onDataChange(dataType, data);
            }
        }

        // data received, notify control proxy
        if(dataType == 2) {
            this.connection.sendToProxy(mac, data);
        }
    }

}
