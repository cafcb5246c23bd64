/*
 * Gson model of network state with three strings serialized as type, ssid and signal; each is null
 * until set, and the getters and setters read and write the fields directly.
 */
package com.branoro.agent.agent_log.model;

import com.google.gson.annotations.SerializedName;

public class NetWorkModel {
    @SerializedName("type")
    public String type = null;
    @SerializedName("ssid")
    public String ssid = null;
    @SerializedName("signal")
    public String signal = null;

    public String getSignal() {
        return signal;
    }

    public String getSsid() {
        return ssid;
    }

    public String getType() {
        return type;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
