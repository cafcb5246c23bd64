/*
 * Holds one Bluetooth scan result as a Serializable bean whose public fields can be read or
 * written directly or through plain getters and setters. The derived checks isConfiged,
 * isCanConfig, isConfigable and isAuth each branch first on proVersion > 0 and then on
 * deviceBletype == 1 to pick which channel's flags to read. A flag counts only when it equals
 * exactly 1. isConfigable combines isConfiged and isCanConfig, isAuth falls back to isConfigable
 * when proVersion is 0 or negative, and toString renders a log summary of most fields.
 */
package com.drarezo.plugin;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * 蓝牙扫描结果数据
 */
public class BleScanInfo implements Serializable {

    /**
     * 信号
     */
    public int rssi;
    /**
     * 信号强度
     */
    public int proRssi;
    /**
     * 蓝牙设备名称
     */
    public String name;

    /**
     * 设备子类型
     */
    public String deviceSubType;
    /**
     * 设备ID
     */
    public String deviceId;

    /**
     * 设备类型
     */
    public String deviceType;

    /**
     * 蓝牙协议版本号
     */
    public int proVersion;

    /**
     * 设备蓝牙类型
     */
    public int deviceBletype;

    /**
     * wifi 通道配网状态，1 表示已配网
     */
    public int wifiConfiged;
    /**
     * wifi 通道可配网状态，1 表示可配网
     */
    public int wifiConfigable;
    /**
     * 是否可以透传
     */
    public boolean isCanBleTranport;

    /**
     * ble 通道配网状态，1 表示已配网
     */
    public int bleConfiged;
    /**
     * ble 通道可配网状态，1 表示可配网
     */
    public int bleConfigable;

    /**
     * 是否可以OTA
     */
    public boolean isCanBleOta;

    /**
     * mesh 配网状态
     */
    public boolean isMeshConfiged;

    /**
     * 是否为仅支持 ble 配网灯泡
     */
    public boolean isBleConfigLight = false;

    /**
     * 是否为网关
     */
    public boolean isBleController = false;

    /**
     * 是否支持可以ble配网
     */
    public boolean isCanBindByDev;

    /**
     * 设备 SN8
     */
    public String sn8;

    /**
     * SN 后四位
     */
    public String lastFourForSn;

    /**
     * wifi 的 mac 地址
     */
    public String wifiMac;

    /**
     * 支持地区匹配
     */
    public boolean regionEnable;

    /**
     * 是否可跳转详情页
     */
    public boolean functionSetEnable;

    /**
     * 是否支持 mesh
     */
    public boolean isSupportMesh;

    /**
     * 是否支持 mesh3.0
     */
    public boolean isSupportMesh3;

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getProRssi() {
        return proRssi;
    }

    public void setProRssi(int proRssi) {
        this.proRssi = proRssi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The boolean fields keep an "is" prefix while their setters drop it, so
     * setBleController(true) writes isBleController; the same pattern holds for the other
     * is-prefixed fields below.
     */
    public boolean isBleController() {
        return isBleController;
    }

    public void setBleController(boolean bleController) {
        isBleController = bleController;
    }

    public String getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSn8() {
        return sn8;
    }

    public void setSn8(String sn8) {
        this.sn8 = sn8;
    }

    public int getProVersion() {
        return proVersion;
    }

    public void setProVersion(int proVersion) {
        this.proVersion = proVersion;
    }

    public int getDeviceBletype() {
        return deviceBletype;
    }

    public void setDeviceBletype(int deviceBletype) {
        this.deviceBletype = deviceBletype;
    }

    public int getWifiConfiged() {
        return wifiConfiged;
    }

    public void setWifiConfiged(int wifiConfiged) {
        this.wifiConfiged = wifiConfiged;
    }

    public int getWifiConfigable() {
        return wifiConfigable;
    }

    public void setWifiConfigable(int wifiConfigable) {
        this.wifiConfigable = wifiConfigable;
    }

    public boolean isCanBleTranport() {
        return isCanBleTranport;
    }

    public void setCanBleTranport(boolean canBleTranport) {
        isCanBleTranport = canBleTranport;
    }

    public int getBleConfiged() {
        return bleConfiged;
    }

    public void setBleConfiged(int bleConfiged) {
        this.bleConfiged = bleConfiged;
    }

    public int getBleConfigable() {
        return bleConfigable;
    }

    public void setBleConfigable(int bleConfigable) {
        this.bleConfigable = bleConfigable;
    }

    public boolean isCanBleOta() {
        return isCanBleOta;
    }

    public void setCanBleOta(boolean canBleOta) {
        isCanBleOta = canBleOta;
    }

    public boolean isMeshConfiged() {
        return isMeshConfiged;
    }

    public void setMeshConfiged(boolean meshConfiged) {
        isMeshConfiged = meshConfiged;
    }

    public boolean isBleConfigLight() {
        return isBleConfigLight;
    }

    public void setBleConfigLight(boolean bleConfigLight) {
        isBleConfigLight = bleConfigLight;
    }

    public boolean isCanBindByDev() {
        return isCanBindByDev;
    }

    public void setCanBindByDev(boolean canBindByDev) {
        isCanBindByDev = canBindByDev;
    }

    public String getLastFourForSn() {
        return lastFourForSn;
    }

    public void setLastFourForSn(String lastFourForSn) {
        this.lastFourForSn = lastFourForSn;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public boolean isRegionEnable() {
        return regionEnable;
    }

    public void setRegionEnable(boolean regionEnable) {
        this.regionEnable = regionEnable;
    }

    public boolean isFunctionSetEnable() {
        return functionSetEnable;
    }

    public void setFunctionSetEnable(boolean functionSetEnable) {
        this.functionSetEnable = functionSetEnable;
    }

    public boolean isSupportMesh3() {
        return isSupportMesh3;
    }

    public void setSupportMesh3(boolean supportMesh3) {
        isSupportMesh3 = supportMesh3;
    }

    public boolean isSupportMesh() {
        return isSupportMesh;
    }

    public void setSupportMesh(boolean supportMesh) {
        isSupportMesh = supportMesh;
    }

    /**
     * With proVersion > 0 this reads only the channel's "configable" flag and ignores whether the
     * device is already configured: deviceBletype 1 checks wifiConfigable, any other type checks
     * bleConfigable. With proVersion 0 or below it defers to isConfigable. For example, proVersion
     * 2, deviceBletype 1, wifiConfigable 1 and wifiConfiged 1 gives true, although isConfigable
     * would give false for the same values because isConfiged is true.
     */
    public boolean isAuth() {
        if (proVersion > 0) {
            if (deviceBletype == 1) {
                return wifiConfigable == 1;
            } else {
                return bleConfigable == 1;
            }
        } else {
            return isConfigable();
        }
    }

    /**
     * Decides capability without looking at current state. With proVersion > 0 and deviceBletype 1
     * it returns true whatever the flags hold; any other type needs bleConfigable == 1. With
     * proVersion 0 or below only wifiConfigable == 1 counts, so a value such as 2 yields false.
     */
    private boolean isCanConfig() {
        if (proVersion > 0) {
            if (deviceBletype == 1) {
                return true;
            } else {
                return bleConfigable == 1;
            }

        } else {
            return wifiConfigable == 1;
        }
    }

    /**
     * True only for a device that is not yet configured and can be configured. For example,
     * proVersion 0 with wifiConfiged 0 and wifiConfigable 1 gives true; setting wifiConfiged to 1
     * turns it false.
     */
    public boolean isConfigable() {
        return !isConfiged() && isCanConfig();
    }

    /**
     * 1) 协议版本号为0：仅 wifi 通道配网信息为1表示已配网；
     * 2) 协议版本号不为0：
     * （1） 蓝牙类型为1时：wifi，ble通道配网信息任何一个为1表示已配网；
     * （2） 蓝牙类型不为1时：仅ble通道配网信息为1表示已配网；
     */
    public boolean isConfiged() {
        // Example: proVersion 1, deviceBletype 2, wifiConfiged 1 and bleConfiged 0 gives false,
        // because this branch reads only the ble flag and the wifi flag is not consulted.
        if (proVersion > 0) {
            if (deviceBletype == 1) {
                return wifiConfiged == 1 || bleConfiged == 1;
            } else {
                return bleConfiged == 1;
            }

        } else {
            return wifiConfiged == 1;
        }
    }


    /**
     * Returns the mac field, which is separate from wifiMac; neither accessor reads or writes the
     * other.
     */
    public String getMac() {
        return mac;
    }

    // 写入的是 mac 字段
    public void setMac(String wifiMac) {
        // Only mac changes here; the wifiMac field keeps its old value, so setWifiMac must be
        // called on its own to change it.
        this.mac = wifiMac;
    }

    /**
     * Although declared after the methods, this is an ordinary instance field like the others and
     * defaults to null until set.
     */
    public String mac;


    @NonNull
    @Override
    public String toString() {
        // The output leaves out mac, isBleConfigLight, isBleController, isCanBindByDev,
        // isSupportMesh and isSupportMesh3. Several labels differ from the field names, for
        // example isCanBleTranport appears as isCanTranport and isCanBleOta as otaState, so log
        // searches must use these labels. Most values, numbers and booleans included, are wrapped
        // in single quotes, while proVersion and deviceBletype are printed bare.
        return "BleScanInfo{" +
                "rssi='" + rssi + '\'' +
                ", proRssi='" + proRssi + '\'' +
                ", name='" + name + '\'' +
                ", deviceSubType='" + deviceSubType + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", sn8='" + sn8 + '\'' +
                ", proVersion=" + proVersion +
                ", deviceBletype=" + deviceBletype +
                ", isWifiConfiged='" + wifiConfiged + '\'' +
                ", isWifiConfigable='" + wifiConfigable + '\'' +
                ", isCanTranport='" + isCanBleTranport + '\'' +
                ", bleconfiged='" + bleConfiged + '\'' +
                ", bleConfigable='" + bleConfigable + '\'' +
                ", otaState='" + isCanBleOta + '\'' +
                ", meshState='" + isMeshConfiged + '\'' +
                ", lastFourForSn='" + lastFourForSn + '\'' +
                ", wifiMac='" + wifiMac + '\'' +
                ", regionenable='" + regionEnable + '\'' +
                ", functionSetEnable='" + functionSetEnable+'\''+
                '}';
    }
}
