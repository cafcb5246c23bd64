/*
 * Handles the result of the online status publish sent once permission is granted. Success marks
 * the proxy ready and then reports its sub-device metadata, so the owner's onComplete runs before
 * that metadata goes out; failure fails the proxy with the send error.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class DeviceOnlineCallback implements MSCallback {
    public MqttControlProxy proxy;

    public DeviceOnlineCallback(MqttControlProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logDebug(proxy.logTag, "sendDeviceOnline message send success");
        MqttControlProxy.completeProxy(proxy);
        MqttControlProxy.reportSubDeviceMetaDataFor(proxy);
    }

    @Override
    public final void onError(MSErrorMessage msg) {
        SdkLogger.logError(proxy.logTag, "sendDeviceOnline message send fail =" + msg.toString());
        MqttControlProxy.notifyFailure(proxy, msg);
    }
}
