/*
 * Reports the result of the asynchronous MQTT connect attempt to the owning client's
 * ProxyListener. Success becomes onConnected. Failure is logged, then becomes an onError carrying
 * the connect-failed transport code and the exception message.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttActionListener;

/**
 * 连接监听
 */
public final class ConnectListener implements MqttActionListener {

    /**
     * Must be non-null with a listener set, because both callbacks read its listener through
     * getListener without a check.
     */
    public MqttProxyClient client;

    public ConnectListener(MqttProxyClient client) {
        this.client = client;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        MqttProxyClient.getListener(client).onConnected();
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        SdkLogger.logError(MqttProxyClient.getTag(), exception.toString());
        MqttProxyClient.getListener(client).onError(new MSErrorMessage(
                MSErrorCode.TransportErrorCode.CODE_TRANSPORT_MQTT_PROXY_CONNECT_FAILED, exception.getMessage()));
    }
}
