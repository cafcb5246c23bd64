/*
 * Receives each heartbeat ping's send result and only logs it, so a failed ping neither stops nor
 * alters the heartbeat loop, which sendHeartbeatNow reschedules on its own.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class HeartbeatCallback implements MSCallback {
    public MqttControlProxy proxy;

    public HeartbeatCallback(MqttControlProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logDebug(proxy.logTag, "sendHeartbeat message send success");
    }

    @Override
    public final void onError(MSErrorMessage msg) {
        SdkLogger.logError(proxy.logTag, "sendHeartbeat message send fail =" + msg.toString());
    }
}
