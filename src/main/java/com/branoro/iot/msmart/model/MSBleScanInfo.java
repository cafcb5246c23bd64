package com.branoro.iot.msmart.model;

import android.bluetooth.BluetoothDevice;

/**
 * A BLE device found by a scan: its address, name and RSSI, and what its advertisement says about the
 * module (type, serial parts, protocol version, what it can be configured and controlled through).
 */
public class MSBleScanInfo {

    public String mac;
    public String name;
    public String deviceType;
    public String deviceSubType;
    public String sn8;
    public String lastFourForSn;
    public String wifiMac;
    public String sn;
    public String deviceId;
    public int rssi;
    public int proRssi;
    public int proVersion;
    public int deviceBletype;
    public int bleConfigable;
    public int bleConfiged;
    public int wifiConfigable;
    public int wifiConfiged;
    public byte configErrorCode;
    public byte[] scanRecords;
    public BluetoothDevice device;
    public boolean msDevice;
    public boolean afterSales;
    public boolean bleConfigLight;
    public boolean bleController;
    public boolean canBindByDev;
    public boolean canBleOta;
    public boolean canBleTranport;
    public boolean expandFeature;
    public boolean functionSetEnable;
    public boolean meshConfiged;
    public boolean regionEnable;
    public boolean supportAiError;
    public boolean supportBeacon;
    public boolean supportMesh;
    public boolean supportMesh3;
    public boolean supportSpecial;
    public boolean updateRouter;
    public boolean wiredConfigurable;
    public boolean wiredStatus;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public String getSn8() {
        return sn8;
    }

    public void setSn8(String sn8) {
        this.sn8 = sn8;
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

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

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

    public int getBleConfigable() {
        return bleConfigable;
    }

    public void setBleConfigable(int bleConfigable) {
        this.bleConfigable = bleConfigable;
    }

    public int getBleConfiged() {
        return bleConfiged;
    }

    public void setBleConfiged(int bleConfiged) {
        this.bleConfiged = bleConfiged;
    }

    public int getWifiConfigable() {
        return wifiConfigable;
    }

    public void setWifiConfigable(int wifiConfigable) {
        this.wifiConfigable = wifiConfigable;
    }

    public int getWifiConfiged() {
        return wifiConfiged;
    }

    public void setWifiConfiged(int wifiConfiged) {
        this.wifiConfiged = wifiConfiged;
    }

    public byte getConfigErrorCode() {
        return configErrorCode;
    }

    public void setConfigErrorCode(byte configErrorCode) {
        this.configErrorCode = configErrorCode;
    }

    public byte[] getScanRecords() {
        return scanRecords;
    }

    public void setScanRecords(byte[] scanRecords) {
        this.scanRecords = scanRecords;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public boolean isMSDevice() {
        return msDevice;
    }

    public void setMSDevice(boolean msDevice) {
        this.msDevice = msDevice;
    }

    public boolean isAfterSales() {
        return afterSales;
    }

    public void setAfterSales(boolean afterSales) {
        this.afterSales = afterSales;
    }

    public boolean isBleConfigLight() {
        return bleConfigLight;
    }

    public void setBleConfigLight(boolean bleConfigLight) {
        this.bleConfigLight = bleConfigLight;
    }

    public boolean isBleController() {
        return bleController;
    }

    public void setBleController(boolean bleController) {
        this.bleController = bleController;
    }

    public boolean isCanBindByDev() {
        return canBindByDev;
    }

    public void setCanBindByDev(boolean canBindByDev) {
        this.canBindByDev = canBindByDev;
    }

    public boolean isCanBleOta() {
        return canBleOta;
    }

    public void setCanBleOta(boolean canBleOta) {
        this.canBleOta = canBleOta;
    }

    public boolean isCanBleTranport() {
        return canBleTranport;
    }

    public void setCanBleTranport(boolean canBleTranport) {
        this.canBleTranport = canBleTranport;
    }

    public boolean isExpandFeature() {
        return expandFeature;
    }

    public void setExpandFeature(boolean expandFeature) {
        this.expandFeature = expandFeature;
    }

    public boolean isFunctionSetEnable() {
        return functionSetEnable;
    }

    public void setFunctionSetEnable(boolean functionSetEnable) {
        this.functionSetEnable = functionSetEnable;
    }

    public boolean isMeshConfiged() {
        return meshConfiged;
    }

    public void setMeshConfiged(boolean meshConfiged) {
        this.meshConfiged = meshConfiged;
    }

    public boolean isRegionEnable() {
        return regionEnable;
    }

    public void setRegionEnable(boolean regionEnable) {
        this.regionEnable = regionEnable;
    }

    public boolean isSupportAiError() {
        return supportAiError;
    }

    public void setSupportAiError(boolean supportAiError) {
        this.supportAiError = supportAiError;
    }

    public boolean isSupportBeacon() {
        return supportBeacon;
    }

    public void setSupportBeacon(boolean supportBeacon) {
        this.supportBeacon = supportBeacon;
    }

    public boolean isSupportMesh() {
        return supportMesh;
    }

    public void setSupportMesh(boolean supportMesh) {
        this.supportMesh = supportMesh;
    }

    public boolean isSupportMesh3() {
        return supportMesh3;
    }

    public void setSupportMesh3(boolean supportMesh3) {
        this.supportMesh3 = supportMesh3;
    }

    public boolean isSupportSpecial() {
        return supportSpecial;
    }

    public void setSupportSpecial(boolean supportSpecial) {
        this.supportSpecial = supportSpecial;
    }

    public boolean isUpdateRouter() {
        return updateRouter;
    }

    public void setUpdateRouter(boolean updateRouter) {
        this.updateRouter = updateRouter;
    }

    public boolean isWiredConfigurable() {
        return wiredConfigurable;
    }

    public void setWiredConfigurable(boolean wiredConfigurable) {
        this.wiredConfigurable = wiredConfigurable;
    }

    public boolean isWiredStatus() {
        return wiredStatus;
    }

    public void setWiredStatus(boolean wiredStatus) {
        this.wiredStatus = wiredStatus;
    }
}
