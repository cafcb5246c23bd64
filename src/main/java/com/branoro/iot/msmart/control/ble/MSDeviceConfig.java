/*
 * Holds the settings for a BLE direct connection to one device: its MAC, bind code and connection
 * mode, plus an optional scan result and an Android Context. The fields are public and also have
 * setters, so any value can change after construction.
 */
package com.branoro.iot.msmart.control.ble;

import android.content.Context;

import com.branoro.iot.msmart.model.MSBleScanInfo;

public class MSDeviceConfig {

    public String mac;
    public String bindCode;
    public MSBLEDirectConnectionType connectionType;
    /**
     * Only setContext assigns this field; neither constructor does, so it stays null until it is
     * set.
     */
    public Context context;
    public MSBleScanInfo msBleScanInfo;

    /**
     * Leaves msBleScanInfo null; use the four-argument form or setMsBleScanInfo when a scan result
     * is available.
     */
    public MSDeviceConfig(String mac, String bindCode, MSBLEDirectConnectionType connectionType) {
        this.mac = mac;
        this.bindCode = bindCode;
        this.connectionType = connectionType;
    }

    public MSDeviceConfig(String mac, String bindCode, MSBLEDirectConnectionType connectionType, MSBleScanInfo info) {
        this.mac = mac;
        this.bindCode = bindCode;
        this.connectionType = connectionType;
        this.msBleScanInfo = info;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public MSBLEDirectConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(MSBLEDirectConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public MSBleScanInfo getMsBleScanInfo() {
        return msBleScanInfo;
    }

    public void setMsBleScanInfo(MSBleScanInfo msBleScanInfo) {
        this.msBleScanInfo = msBleScanInfo;
    }
}
