/*
 * Routes ControlProxyManager events into one proxy: a connection triggers the permission request,
 * each message with content type and headers goes to topic dispatch, and errors fail the proxy.
 * The three-argument onMessage variant is ignored, so only the header-carrying variant reaches the
 * proxy.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

public final class ProxyListenerAdapter implements ProxyListener {
    public MqttControlProxy controlProxy;

    public ProxyListenerAdapter(MqttControlProxy controlProxy) {
        this.controlProxy = controlProxy;
    }

    @Override
    public final void onConnected() {
        MqttControlProxy.requestProxyPermission(controlProxy);
    }

    @Override
    public final void onMessage(String topicName, int msgType, byte[] message) { }

    @Override
    public final void onMessage(String topicName, int msgType, byte[] message, String contentType, Map<String, String> headers) {
        MqttControlProxy.dealArrivedMessage(controlProxy, topicName, msgType, message, contentType, headers);
    }

    @Override
    public final void onError(MSErrorMessage msg) {
        MqttControlProxy.notifyFailure(controlProxy, msg);
    }
}
