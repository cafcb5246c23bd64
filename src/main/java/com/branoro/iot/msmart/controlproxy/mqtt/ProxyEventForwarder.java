/*
 * Bridges one MqttProxyClient to the ControlProxyManager's listener set. Every ProxyListener event
 * the client raises is repeated, with the same arguments, to each listener registered on the
 * manager at that moment.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;
import java.util.Set;

public final class ProxyEventForwarder implements ProxyListener {

    public ControlProxyManager client;

    public ProxyEventForwarder(ControlProxyManager client) {
        this.client = client;
    }

    @Override
    public void onConnected() {
        ControlProxyManager.dispatchConnected(client);
    }

    @Override
    public void onError(MSErrorMessage error) {
        ControlProxyManager.dispatchError(client, error);
    }

    @Override
    public void onMessage(String topic, int id, byte[] payload) {
        // The raw set from getListeners is cast back; it holds only ProxyListener entries because
        // addListener accepts nothing else.
        for (ProxyListener listener : (Set<ProxyListener>) ControlProxyManager.getListeners(client)) {
            listener.onMessage(topic, id, payload);
        }
    }

    @Override
    public void onMessage(String topic, int id, byte[] payload, String contentType, Map<String, String> headers) {
        for (ProxyListener listener : (Set<ProxyListener>) ControlProxyManager.getListeners(client)) {
            listener.onMessage(topic, id, payload, contentType, headers);
        }
    }
}
