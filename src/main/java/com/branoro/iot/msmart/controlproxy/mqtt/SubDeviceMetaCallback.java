/*
 * Receives the result of the sub-device metadata publish that follows a successful online report
 * and only logs it, so a failed send leaves the proxy ready and is not retried.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class SubDeviceMetaCallback implements MSCallback {
    public MqttControlProxy proxy;

    public SubDeviceMetaCallback(MqttControlProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logDebug(proxy.logTag, "reportSubDeviceMetaData message send success");
    }

    @Override
    public final void onError(MSErrorMessage msg) {
        SdkLogger.logError(proxy.logTag, "reportSubDeviceMetaData message send fail =" + msg.toString());
    }
}
