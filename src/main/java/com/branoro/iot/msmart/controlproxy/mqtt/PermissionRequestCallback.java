/*
 * Receives the result of publishing an offset 0 permission request. Success only logs, since the
 * answer arrives later on the response topic; a send failure fails the proxy at once, which also
 * cancels the pending timeout.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class PermissionRequestCallback implements MSCallback {
    public MqttControlProxy proxy;

    public PermissionRequestCallback(MqttControlProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logDebug(proxy.logTag, "requestProxyPermission message send success");
    }

    @Override
    public final void onError(MSErrorMessage msg) {
        SdkLogger.logError(proxy.logTag, "requestProxyPermission message send fail =" + msg.toString());
        MqttControlProxy.notifyFailure(proxy, msg);
    }
}
