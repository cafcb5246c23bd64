/*
 * Holds the chosen control proxy type, which defaults to NONE, and the service URL that
 * ControlProxyFactory passes only to the MQTT proxy. setControlProxyType returns this so calls can
 * be chained, but setServiceUrl does not.
 */
package com.branoro.iot.msmart.control.ble.bean;

public class ControlProxyConfigParams {
    public ControlProxyType controlProxyType = ControlProxyType.NONE;

    public String serviceUrl;

    public ControlProxyType getControlProxyType() {
        return controlProxyType;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public ControlProxyConfigParams setControlProxyType(ControlProxyType controlProxyType) {
        this.controlProxyType = controlProxyType;
        return this;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }
}
