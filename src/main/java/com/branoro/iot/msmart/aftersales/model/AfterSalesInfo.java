/*
 * Holds the four strings an after-sales request needs: product key, token, session id and device
 * id. The fields are public, so callers read and write them directly. Only the token and session
 * id setters are public; the other accessors are private.
 */
package com.branoro.iot.msmart.aftersales.model;

/**
 * 售后需要的信息
 */
public final class AfterSalesInfo {

    public String productKey;
    public String token;
    public String sessionId;
    public String deviceId;

    private String getProductKey() {
        return productKey;
    }

    private void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    private String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    private String getDeviceId() {
        return deviceId;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}
