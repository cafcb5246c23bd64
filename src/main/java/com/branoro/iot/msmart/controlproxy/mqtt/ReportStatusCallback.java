/*
 * Receives the result of publishing raw device data from onDataReceived and logs both outcomes at
 * debug level; nothing is retried and the proxy's state is left as it is.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ReportStatusCallback implements MSCallback {
    public MqttControlProxy proxy;

    public ReportStatusCallback(MqttControlProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logDebug(proxy.logTag, "report device status message send success");
    }

    @Override
    public final void onError(MSErrorMessage msg) {
        SdkLogger.logDebug(proxy.logTag, "report device status message send error = " + msg.toString());
    }
}
