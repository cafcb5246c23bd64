package com.branoro.iot.msmart.wifi;

/** The Wi-Fi network a connect is for: its SSID, password and security. */
public final class WifiParams {

    public String ssid;
    public String password;
    public String security;

    public WifiParams(String ssid, String password, String security) {
        this.ssid = ssid;
        this.password = password;
        this.security = security;
    }

    public String getSsid() {
        return ssid;
    }
}
