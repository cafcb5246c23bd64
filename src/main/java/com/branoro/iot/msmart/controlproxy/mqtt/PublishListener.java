/*
 * Per-publish Paho action listener that completes the caller's MSCallback. It calls onComplete on
 * success, or onError with code -1 and the exception message on failure.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttActionListener;

/**
 * 发布监听
 */
public final class PublishListener implements MqttActionListener {

    public MqttProxyClient client;

    /**
     * Must be non-null, since both outcomes call it without a check.
     */
    public MSCallback callback;

    public PublishListener(MqttProxyClient client, MSCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        this.callback.onComplete();
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        callback.onError(new MSErrorMessage(-1, exception.getMessage()));
    }
}
