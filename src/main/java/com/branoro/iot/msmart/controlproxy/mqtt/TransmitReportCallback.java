/*
 * Completes a transmit request after its payload has been written to the device: success publishes
 * the bytes of "ble" on the transmit response topic with the request's own headers, which gain a
 * timestamp, while failure is only logged and no reply is sent.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

public final class TransmitReportCallback implements MSCallback {
    public final MqttControlProxy proxy;
    public Map headers;

    public TransmitReportCallback(MqttControlProxy proxy, Map headers) {
        this.proxy = proxy;
        this.headers = headers;
    }

    @Override
    public final void onComplete() {
        MqttControlProxy.reportControlMessage(proxy, "ble".getBytes(), headers, new ControlReportCallback(this));
        SdkLogger.logDebug(proxy.logTag, "dealTransmitReportTopic send ble message success mac = " + proxy.authToken);
    }

    @Override
    public final void onError(MSErrorMessage msg) {
        SdkLogger.logError(proxy.logTag, "dealTransmitReportTopic error " + msg.toString());
    }
}
