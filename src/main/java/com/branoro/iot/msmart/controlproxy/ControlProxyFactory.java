/*
 * Picks a ControlProxy implementation from the configured proxy type. LOCALLUA gives a
 * LocalLuaControlProxy, and MQTT gives an MqttControlProxy that also receives the service URL.
 */
package com.branoro.iot.msmart.controlproxy;

import com.branoro.iot.msmart.control.ble.bean.ControlProxyConfigParams;
import com.branoro.iot.msmart.control.ble.bean.ControlProxyType;
import com.branoro.iot.msmart.controlproxy.local.LocalLuaControlProxy;
import com.branoro.iot.msmart.controlproxy.mqtt.MqttControlProxy;

public final class ControlProxyFactory {

    public static ControlProxy createProxy(ControlProxyConfigParams params, String deviceId, String authToken, IControlProxyCallback callback) {
        ControlProxy controlProxy = null;
        if (params == null) {
            return null;
        }

        if (params.getControlProxyType() == ControlProxyType.LOCALLUA) {
            controlProxy = new LocalLuaControlProxy(deviceId, authToken, callback);
        } else if (params.getControlProxyType() == ControlProxyType.MQTT) {
            controlProxy = new MqttControlProxy(deviceId, authToken, params.getServiceUrl(), callback);
        }

        // Any other type, including the default NONE, leaves controlProxy null, so callers must
        // check the result just as they do for null params.
        return controlProxy;
    }

}
