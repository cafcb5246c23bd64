/*
 * Receives the result of the offset 1 permission request that notifyError publishes during
 * teardown and only logs it, so a failed send changes no proxy state and is not retried.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class PermissionDisableCallback implements MSCallback {

    public MqttControlProxy proxy;

    public PermissionDisableCallback(MqttControlProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logDebug(proxy.logTag, "disProxyPermission message send success");
    }

    @Override
    public final void onError(MSErrorMessage msg) {
        SdkLogger.logError(proxy.logTag, "disProxyPermission message send fail =" + msg.toString());
    }
}
