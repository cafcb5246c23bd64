/*
 * Global Paho callback installed on each connect. It turns disconnects and client errors into
 * connect-lost errors, and forwards arriving messages with their content type and user properties
 * as headers. It reports completed deliveries through the short onMessage form and signals
 * onConnected whenever a connect completes, including automatic reconnects. Every event goes to
 * the owning MqttProxyClient's listener.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

/**
 * 全局事件监听
 */
public final class MqttEventCallback implements MqttCallback {

    public MqttProxyClient client;

    public MqttEventCallback(MqttProxyClient client) {
        this.client = client;
    }

    /**
     * The broker's reason string becomes the error message and may be null when the broker sent
     * none.
     */
    @Override
    public void disconnected(MqttDisconnectResponse disconnectResponse) {
        SdkLogger.logError(MqttProxyClient.getTag(), disconnectResponse.toString());
        MqttProxyClient.getListener(client).onError(new MSErrorMessage(
                MSErrorCode.TransportErrorCode.CODE_TRANSPORT_MQTT_PROXY_CONNECT_LOST, disconnectResponse.getReasonString()));
    }

    @Override
    public void mqttErrorOccurred(MqttException exception) {
        SdkLogger.logError(MqttProxyClient.getTag(), exception.toString());
        MqttProxyClient.getListener(client).onError(new MSErrorMessage(
                MSErrorCode.TransportErrorCode.CODE_TRANSPORT_MQTT_PROXY_CONNECT_LOST, exception.getMessage()));
    }

    /**
     * Reads content type and user properties from the message's MQTT 5 properties. The properties
     * become a map, in which a repeated key keeps its last value.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) {
        SdkLogger.logDebug(MqttProxyClient.getTag(), message.toString());
        MqttProxyClient.getListener(client).onMessage(topic, message.getId(), message.getPayload(), message.getProperties().getContentType(),
                MqttProxyClient.propertiesToMap(client, message.getProperties().getUserProperties()));
    }

    /**
     * Reports the token's first topic with the delivered message's id and payload. If the message
     * cannot be read, the exception is logged and no event is sent.
     */
    @Override
    public void deliveryComplete(IMqttToken token) {
        try {
            MqttProxyClient.getListener(client).onMessage(token.getTopics()[0], token.getMessage().getId(), token.getMessage().getPayload());
        } catch (MqttException e) {
            SdkLogger.logError(MqttProxyClient.getTag(), e.toString());
            e.printStackTrace();
        }
    }

    /**
     * reconnect is true after an automatic reconnection; in both cases the listener gets
     * onConnected.
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        SdkLogger.logError(MqttProxyClient.getTag(), "connectComplete = " + reconnect + "serverURI = " + serverURI);
        MqttProxyClient.getListener(client).onConnected();
    }

    /**
     * Auth packets are only logged; no listener is told.
     */
    @Override
    public void authPacketArrived(int reasonCode, MqttProperties properties) {
        SdkLogger.logDebug(MqttProxyClient.getTag(), "authPacketArrived = " + reasonCode + "==" + properties.toString());
    }
}
