/*
 * Event sink for a proxy connection: connection established, errors, and messages. The short
 * onMessage form reports completed deliveries, and the long form reports arrivals with content
 * type and headers.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

public interface ProxyListener {
    void onConnected();
    void onError(MSErrorMessage error);
    void onMessage(String topic, int id, byte[] payload);
    void onMessage(String topic, int id, byte[] payload, String contentType, Map<String, String> headers);
}
