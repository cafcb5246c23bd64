/*
 * Holds a directly connected device's identity as four strings. In this code, DeviceStateReader
 * fills sn, deviceType (characters 4 and 5 of sn) and deviceSubType (a decimal product code). It
 * never sets mac.
 */
package com.branoro.iot.msmart.control.ble.bean;

public class MSDirectConnectBean {

    public String sn;
    public String mac;
    public String deviceType;
    public String deviceSubType;

    public String getDeviceSubType() {
        return deviceSubType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getMac() {
        return mac;
    }

    public String getSn() {
        return sn;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
