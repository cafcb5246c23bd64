/*
 * Receives the result of publishing an offline status for a proxy and only logs it under the
 * proxy's log tag, so a failed offline send changes no proxy state and is not retried.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class DeviceOfflineCallback implements MSCallback {

    public MqttControlProxy proxy;

    public DeviceOfflineCallback(MqttControlProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logDebug(proxy.logTag, "sendDeviceOffline message send success");
    }

    @Override
    public final void onError(MSErrorMessage msg) {
        SdkLogger.logError(proxy.logTag, "sendDeviceOffline message send fail =" + msg.toString());
    }
}
