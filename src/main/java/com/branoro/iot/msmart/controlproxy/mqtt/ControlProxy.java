/*
 * Contract shared by the manager and the MQTT client: connect with a header map, query state,
 * subscribe, publish with content type, QoS and headers, and disconnect.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import android.content.Context;

import com.branoro.iot.msmart.MSCallback;

import java.util.Map;

public interface ControlProxy {
    int connect(Context context, Map<String, String> headers);
    boolean isConnected();
    void subscribe(String topic, MSCallback callback);
    void publish(String topic, String contentType, int qos, byte[] payload, Map<String, String> headers, MSCallback callback);
    void disconnect();
}
