/*
 * Receives the result of enabling a control proxy for one MAC and updates the connection's proxy
 * maps to match. On success the proxy moves from pending to registered before listeners are
 * notified; on failure the error is logged and only the pending entry is removed. The proxy also
 * uses this callback to push its own frames over the direct BLE link.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.controlproxy.ControlProxy;
import com.branoro.iot.msmart.controlproxy.IControlProxyCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ControlProxyCallback implements IControlProxyCallback {
    public MSDeviceDirectConnection connection;
    public String mac;

    public ControlProxyCallback(MSDeviceDirectConnection connection, String mac) {
        this.connection = connection;
        this.mac = mac;
    }

    @Override
    public final void onComplete(ControlProxy proxy) {
        // The pending entry is removed and the proxy stored before notifyComplete runs, so the
        // maps are already up to date when listeners are called.
        MSDeviceDirectConnection.getConnectingProxies(this.connection).remove(this.mac);
        MSDeviceDirectConnection.getProxies(this.connection).put(this.mac, proxy);
        MSDeviceDirectConnection.notifyComplete(this.connection,this.mac);
    }

    @Override
    public final void onError(MSErrorMessage message) {
        SdkLogger.logError(MSDeviceDirectConnection.getTag(this.connection), "enableControlProxy fail = " + message.toString());
        // On failure no proxy is stored; the MAC only leaves the pending map.
        MSDeviceDirectConnection.getConnectingProxies(this.connection).remove(this.mac);
        MSDeviceDirectConnection.notifyError(this.connection,message,this.mac);
    }

    @Override
    public final void writeBleData(String mac, byte[] data, MSCallback callback) {
        // Uses the mac argument rather than the stored one to pick the target device.
        this.connection.directBleWriteData(mac, data, callback);
    }

}
