package com.branoro.iot.msmart.config.ble.params;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.config3.MSCountryChannel;
import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSFunctionType;
import com.branoro.iot.msmart.config3.MSTimeZone;
import com.branoro.iot.msmart.model.MSBleScanInfo;

import java.util.List;

/**
 * Parameters of a Bluetooth bind or configuration: the scanned device, the bind token and home,
 * and for a Wi-Fi configuration the router, the country settings and the module's servers, which
 * the tasks write to the device in their frames. Setters return this so calls can be chained.
 */
public class MSDeviceBleConfigParams extends MSDeviceConfigParams {
    public MSBleScanInfo msBleScanInfo;
    public String token;
    public String sn;
    public String homeGroupId;
    public String roomId;
    public MSBleSecondConfigType bleSecondConfigType;
    public MSBLEBindActionType bindActionType;
    public int cpfModelValue;
    public String routerSSID;
    public String routerBSSID;
    public String routerPassword;
    public String routerSecurityParams;
    public int frequency;
    public boolean needCheckRouterFastTransition;
    public String countryCode;
    public MSTimeZone timeZone;
    public MSCountryChannel[] countryChannelList;
    public String moduleServerDomain;
    public int moduleServerPort = -1;
    public MSFunctionType functionType;
    public int regionId = -1;
    public int adsId = -1;
    public String adsDomain;
    public int adsPort = -1;
    public List<String> adsIps;
    public int[] randomCodeArray;
    /**
     * Hex form of randomCodeArray, one byte per entry.
     */
    public String randomCodeStr = "";

    public MSBleScanInfo getMsBleScanInfo() {
        return msBleScanInfo;
    }

    public MSDeviceBleConfigParams setMsBleScanInfo(MSBleScanInfo msBleScanInfo) {
        this.msBleScanInfo = msBleScanInfo;
        return this;
    }

    public String getToken() {
        return token;
    }

    public MSDeviceBleConfigParams setToken(String token) {
        this.token = token;
        return this;
    }

    public String getSn() {
        return sn;
    }

    public MSDeviceBleConfigParams setSn(String sn) {
        this.sn = sn;
        return this;
    }

    public String getHomeGroupId() {
        return homeGroupId;
    }

    public String getRoomId() {
        return roomId;
    }

    public MSBleSecondConfigType getBleSecondConfigType() {
        return bleSecondConfigType;
    }

    public MSBLEBindActionType getBindActionType() {
        return bindActionType;
    }

    public int getCpfModelValue() {
        return cpfModelValue;
    }

    public String getRouterSSID() {
        return routerSSID;
    }

    public MSDeviceBleConfigParams setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
        return this;
    }

    public String getRouterBSSID() {
        return routerBSSID;
    }

    public MSDeviceBleConfigParams setRouterBSSID(String routerBSSID) {
        this.routerBSSID = routerBSSID;
        return this;
    }

    public String getRouterPassword() {
        return routerPassword;
    }

    public MSDeviceBleConfigParams setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
        return this;
    }

    public String getRouterSecurityParams() {
        return routerSecurityParams;
    }

    public MSDeviceBleConfigParams setRouterSecurityParams(String routerSecurityParams) {
        this.routerSecurityParams = routerSecurityParams;
        return this;
    }

    public int getFrequency() {
        return frequency;
    }

    public MSDeviceBleConfigParams setFrequency(int frequency) {
        this.frequency = frequency;
        return this;
    }

    public boolean isNeedCheckRouterFastTransition() {
        return needCheckRouterFastTransition;
    }

    public MSDeviceBleConfigParams setNeedCheckRouterFastTransition(boolean needCheckRouterFastTransition) {
        this.needCheckRouterFastTransition = needCheckRouterFastTransition;
        return this;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public MSDeviceBleConfigParams setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public MSTimeZone getTimeZone() {
        return timeZone;
    }

    public MSDeviceBleConfigParams setTimeZone(MSTimeZone timeZone) {
        this.timeZone = timeZone;
        return this;
    }

    public MSCountryChannel[] getCountryChannelList() {
        return countryChannelList;
    }

    public MSDeviceBleConfigParams setCountryChannelList(MSCountryChannel[] countryChannelList) {
        this.countryChannelList = countryChannelList;
        return this;
    }

    public String getModuleServerDomain() {
        return moduleServerDomain;
    }

    public MSDeviceBleConfigParams setModuleServerDomain(String moduleServerDomain) {
        this.moduleServerDomain = moduleServerDomain;
        return this;
    }

    public int getModuleServerPort() {
        return moduleServerPort;
    }

    public MSDeviceBleConfigParams setModuleServerPort(int moduleServerPort) {
        this.moduleServerPort = moduleServerPort;
        return this;
    }

    public MSFunctionType getFunctionType() {
        return functionType;
    }

    public MSDeviceBleConfigParams setFunctionType(MSFunctionType functionType) {
        this.functionType = functionType;
        return this;
    }

    public int getRegionId() {
        return regionId;
    }

    public MSDeviceBleConfigParams setRegionId(int regionId) {
        this.regionId = regionId;
        return this;
    }

    public int getAdsId() {
        return adsId;
    }

    public MSDeviceBleConfigParams setAdsId(int adsId) {
        this.adsId = adsId;
        return this;
    }

    public String getAdsDomain() {
        return adsDomain;
    }

    public MSDeviceBleConfigParams setAdsDomain(String adsDomain) {
        this.adsDomain = adsDomain;
        return this;
    }

    public int getAdsPort() {
        return adsPort;
    }

    public MSDeviceBleConfigParams setAdsPort(int adsPort) {
        this.adsPort = adsPort;
        return this;
    }

    public List<String> getAdsIps() {
        return adsIps;
    }

    public MSDeviceBleConfigParams setAdsIps(List<String> adsIps) {
        this.adsIps = adsIps;
        return this;
    }

    public int[] getRandomCodeArray() {
        return randomCodeArray;
    }

    public String getRandomCodeStr() {
        return randomCodeStr;
    }

    /**
     * Keeps the array and its hex form; a null array leaves the hex form as it was.
     */
    public MSDeviceBleConfigParams setRandomCodeArray(int[] randomCodeArray) {
        this.randomCodeArray = randomCodeArray;
        if (randomCodeArray != null) {
            this.randomCodeStr = ByteUtils.intsToHexString(randomCodeArray);
        }
        return this;
    }

    public int getCountryChannelCount() {
        return countryChannelList == null ? 0 : countryChannelList.length;
    }

    /**
     * Four bytes a channel range (first channel, count, max power, DFS 1/0); null with no range.
     */
    public byte[] getCountryChannelListBytes() {
        int count = getCountryChannelCount();
        if (count <= 0) {
            return null;
        }
        byte[] bytes = new byte[count << 2];
        for (int i = 0; i < count; i++) {
            bytes[i << 2] = countryChannelList[i].first_channel;
            bytes[(i << 2) + 1] = countryChannelList[i].num_of_channel;
            bytes[(i << 2) + 2] = countryChannelList[i].max_tx_power;
            bytes[(i << 2) + 3] = (byte) (countryChannelList[i].isDFS ? 1 : 0);
        }
        return bytes;
    }

    /**
     * The scanned device's address: two starts for the same device are one configuration.
     */
    @Override
    public String identify() {
        return msBleScanInfo == null ? null : msBleScanInfo.getMac();
    }

    /**
     * The router password, token and random code are left out.
     */
    @Override
    public String toString() {
        return hashCode() + ":DeviceBleConfigParams{"
                + "device=" + (msBleScanInfo == null ? "null" : msBleScanInfo.getName() + "/" + msBleScanInfo.getMac())
                + ",sn=" + sn
                + ",secondConfigType=" + bleSecondConfigType
                + ",bindActionType=" + bindActionType
                + ",routerSSID=" + routerSSID
                + ",routerBSSID=" + routerBSSID
                + ",countryCode=" + countryCode
                + ",regionId=" + regionId
                + "}";
    }
}
