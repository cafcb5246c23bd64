/*
 * Serializable record of one appliance: identity (SN, ID, MAC, type), placement (family, room),
 * LAN, WAN and SN online flags, BLE capabilities and pairing details such as verification and
 * random codes. Most members are public fields with matching accessors, so any caller can bypass
 * the setters. A few methods do more. setDeviceSN and getDeviceEnterpriseCode keep
 * deviceEnterpriseCode equal to the first four SN characters, and setDeviceType adds a hex prefix
 * to two-character types. getMap flattens a subset of fields into a HashMap.
 */
package com.branoro.iot.msmart.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家电设备
 *
 */
public class MSDevice implements Serializable {
    /**
     * 设备SN
     */
    public String deviceSN;
    /**
     * 设备ID
     */
    public String deviceID;
    /**
     * 设备名称
     */
    public String deviceName;
    /**
     * 设备类型
     */
    public String deviceType;
    /**
     * 设备子类型
     */
    public String deviceSubtype;
    /**
     * The three online flags are independent; nothing here derives one from another or from
     * wiredStatus.
     */
    public boolean isLanOnline;
    public boolean isWanOnline;
    public boolean isSnOnline;
    public int elementCount;
    public String deviceSSID;
    public String deviceDescription;
    public String masterID;
    public String mac;
    public String attrs;
    public String familyID;
    public String roomID;
    public String roomName;
    public String bleToken;
    public String protocolVersion;
    public String smartProductId;
    public String showName;
    /**
     * Held as a String rather than a boolean; its getter and setter pass it through unchanged.
     */
    public String isOtherEquipment;
    public int bleVersion;
    /**
     * 是否支持BLE OTA
     */
    public boolean supportBleOTA;
    /**
     * 是否支持Beacon
     */
    public boolean supportBeacon;
    /**
     * Read and written through getIsSuite and setIsSuite rather than the usual isX naming.
     */
    public boolean suite = false;

    /**
     * Defaults to WIFI; getMap and toString both read moduleType.getValue().
     */
    public MSModuleType moduleType = MSModuleType.WIFI;

    public int udpVersion;
    public String additionalFeatures;
    /**
     * 校验码
     */
    public String verificationCode;
    /**
     * 随机码类型，默认为null
     */
    public MSRandomType randomType = null;
    public String randomCode;
    /**
     * 默认为false
     */
    public boolean wiredStatus = false;
    public byte[] changeData = null;
    /**
     * 是否支持BLE传输，默认不支持
     */
    public boolean supportBleTransport = false;
    /**
     * 组件设备信息
     */
    public List<MSCombinationInfo> extraDevices;

    /**
     * 设备反馈的厂商代码(从SN中获取)
     */
    public String deviceEnterpriseCode = "0000";
    public MSDevice() {
    }

    public String getAdditionalFeatures() {
        return additionalFeatures;
    }

    public String getAttrs() {
        return attrs;
    }

    public String getBleToken() {
        return bleToken;
    }

    public int getBleVersion() {
        return bleVersion;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    /**
     * Re-derives the code from deviceSN on each call. When the SN is non-empty and already starts
     * with the cached code, the cache is returned; otherwise the first four SN characters replace
     * it. Example: cached "0000" and deviceSN "5678XYZ" give "5678", which is stored, so later
     * calls take the first branch. A null or empty SN returns whatever is cached: the "0000"
     * default unless setDeviceEnterpriseCode changed it. Because deviceSN is a public field, this
     * check also covers SNs assigned without setDeviceSN.
     */
    public String getDeviceEnterpriseCode() {
        if (!TextUtils.isEmpty(deviceSN)) {
            if (deviceSN.startsWith(deviceEnterpriseCode)) {
                return deviceEnterpriseCode;
            } else {
                deviceEnterpriseCode = deviceSN.substring(0, 4);
                return deviceEnterpriseCode;
            }
        }
        return deviceEnterpriseCode;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public String getDeviceSubtype() {
        return deviceSubtype;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getElementCount() {
        return elementCount;
    }

    public List<MSCombinationInfo> getExtraDevices() {
        return extraDevices;
    }

    public String getFamilyID() {
        return familyID;
    }

    public String getIsOtherEquipment() {
        return isOtherEquipment;
    }

    public boolean getIsSuite() {
        return suite;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Builds a fresh HashMap of ten entries on each call. The module type goes in under the key
     * "moduleConfigType" as its getValue() result, and null fields are stored as null values.
     * Online flags, room and BLE data are left out.
     */
    public Map<String, Object> getMap(){
        Map<String, Object> map = new HashMap<>();
        map.put("deviceSN", deviceSN);
        map.put("deviceID", deviceID);
        map.put("deviceName", deviceName);
        map.put("deviceSSID", deviceSSID);
        map.put("deviceType", deviceType);
        map.put("deviceSubtype", deviceSubtype);
        map.put("masterID", masterID);
        map.put("mac", mac);
        map.put("moduleConfigType", moduleType.getValue());
        map.put("attrs", attrs);
        return map;
    }

    public String getMasterID() {
        return masterID;
    }

    public MSModuleType getModuleType() {
        return moduleType;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getRandomCode() {
        return randomCode;
    }

    public MSRandomType getRandomType() {
        return randomType;
    }

    public String getRoomID() {
        return roomID;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getShowName() {
        return showName;
    }

    public String getSmartProductId() {
        return smartProductId;
    }

    public int getUdpVersion() {
        return udpVersion;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public boolean isLanOnline() {
        return isLanOnline;
    }

    public boolean isSnOnline() {
        return isSnOnline;
    }

    public boolean isSupportBeacon() {
        return supportBeacon;
    }

    public boolean isSupportBleOTA() {
        return supportBleOTA;
    }

    public boolean isSupportBleTransport() {
        return supportBleTransport;
    }

    public boolean isWanOnline() {
        return isWanOnline;
    }

    public boolean isWiredStatus() {
        return wiredStatus;
    }

    public void setAdditionalFeatures(String additionalFeatures) {
        this.additionalFeatures = additionalFeatures;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

    public void setBleToken(String bleToken) {
        this.bleToken = bleToken;
    }

    public void setBleVersion(int bleVersion) {
        this.bleVersion = bleVersion;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    /**
     * A value set here lasts only until setDeviceSN runs or getDeviceEnterpriseCode sees a
     * non-empty SN that does not start with it.
     */
    public void setDeviceEnterpriseCode(String deviceEnterpriseCode) {
        this.deviceEnterpriseCode = deviceEnterpriseCode;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Eagerly caches the first four characters as the enterprise code, e.g. "1234ABCD" stores
     * "1234"; a null or empty SN leaves the previous code in place.
     */
    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
        if (!TextUtils.isEmpty(deviceSN)) {
            deviceEnterpriseCode = deviceSN.substring(0, 4);
        }
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public void setDeviceSubtype(String deviceSubtype) {
        this.deviceSubtype = deviceSubtype;
    }

    /**
     * Turns bare two-character types into hex form, e.g. "12" becomes "0x12". Null values, already
     * prefixed values like "0x12" and other lengths are stored unchanged. Assigning the public
     * deviceType field directly skips this step.
     */
    public void setDeviceType(String deviceType) {
        if (deviceType != null && deviceType.length() == 2) {
            deviceType = "0x" + deviceType;
        }
        this.deviceType = deviceType;
    }

    public void setElementCount(int elementCount) {
        this.elementCount = elementCount;
    }

    public void setExtraDevices(List<MSCombinationInfo> extraDevices) {
        this.extraDevices = extraDevices;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public void setIsOtherEquipment(String isOtherEquipment) {
        this.isOtherEquipment = isOtherEquipment;
    }

    public void setIsSuite(boolean flag) {
        this.suite = flag;
    }

    public void setLanOnline(boolean lanOnline) {
        isLanOnline = lanOnline;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMasterID(String masterID) {
        this.masterID = masterID;
    }

    public void setModuleType(MSModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    public void setRandomType(MSRandomType randomType) {
        this.randomType = randomType;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setSmartProductId(String smartProductId) {
        this.smartProductId = smartProductId;
    }

    public void setSnOnline(boolean snOnline) {
        isSnOnline = snOnline;
    }

    public void setSupportBeacon(boolean supportBeacon) {
        this.supportBeacon = supportBeacon;
    }

    public void setSupportBleOTA(boolean supportBleOTA) {
        this.supportBleOTA = supportBleOTA;
    }

    public void setSupportBleTransport(boolean supportBleTransport) {
        this.supportBleTransport = supportBleTransport;
    }

    public void setUdpVersion(int udpVersion) {
        this.udpVersion = udpVersion;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setWanOnline(boolean wanOnline) {
        isWanOnline = wanOnline;
    }

    public void setWiredStatus(boolean wiredStatus) {
        this.wiredStatus = wiredStatus;
    }

    /**
     * Goes through getDeviceEnterpriseCode rather than the field, so printing a device can update
     * the cached enterprise code. Only a subset of fields appears, and randomType and wiredStatus
     * are printed under the labels mIsCheckRandom and mIsWiredStatus.
     */
    @Override
    public String toString() {
        return "MSDevice{" +
                "deviceEnterpriseCode='" + getDeviceEnterpriseCode() + '\'' +
                ", deviceID='" + deviceID + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceSubtype='" + deviceSubtype + '\'' +
                ", isLanOnline=" + isLanOnline +
                ", isWanOnline=" + isWanOnline +
                ", deviceDescription='" + deviceDescription + '\'' +
                ", masterID='" + masterID + '\'' +
                ", roomID='" + roomID + '\'' +
                ", bleToken='" + bleToken + '\'' +
                ", moduleConfigType='" + moduleType.getValue() + '\'' +
                ", attrs='" + attrs + '\'' +
                ", verificationCode='" + verificationCode + '\'' +
                ", mIsCheckRandom='" + randomType + '\'' +
                ", mIsWiredStatus='" + wiredStatus + '\'' +
                '}';
    }
}
