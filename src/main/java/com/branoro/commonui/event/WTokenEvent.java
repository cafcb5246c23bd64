package com.branoro.commonui.event;

/**
 * Carries the finance web token (ExmideaBean answers a WTokenStartEvent with it; null when none).
 */
public class WTokenEvent {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
