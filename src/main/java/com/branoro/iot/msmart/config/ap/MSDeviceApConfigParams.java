/*
 * Holds the inputs for an AP-mode configuration run. These are the device hotspot credentials, the
 * target router's SSID, BSSID, password and security string, and optional settings such as country
 * code, time zone, channel list, module server, function type, region and ADS endpoint. Setters
 * return this so calls can be chained. The random code is derived from the router BSSID and
 * password, so setting either one regenerates randomCodeArray and its hex text randomCodeStr.
 * getCountryChannelListBytes packs the channel list into four bytes per entry, and toString builds
 * a log summary that leaves out both passwords.
 */
package com.branoro.iot.msmart.config.ap;

import android.content.Context;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.config3.MSCountryChannel;
import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSFunctionType;
import com.branoro.iot.msmart.config3.MSTimeZone;
import com.branoro.iot.msmart.config3.RandomCodeManager;
import com.branoro.iot.msmart.crypto.StringCodec;

import java.util.List;

public class MSDeviceApConfigParams extends MSDeviceConfigParams {
    /**
     * Initial value of findDeviceTimeout until setFindDeviceTimeout replaces it.
     */
    public static final int DEFAULT_FIND_DEVICE_TIMEOUT = 90000;
    /**
     * Hex text built by joining byteToHex of each randomCodeArray element. It starts empty and is
     * rebuilt only when a non-null array is set.
     */
    public String randomCodeStr = "";
    /**
     * Values returned by RandomCodeManager for the current router BSSID and password. They are
     * regenerated whenever either of those is set through its setter.
     */
    public int[] randomCodeArray;
    public String deviceSSID;
    public String deviceBSSID;
    public String devicePassword;
    /**
     * Security capabilities as a bracketed string; both constructors default it to WPA/WPA2 PSK
     * CCMP.
     */
    public String deviceSecurityParams;
    public String routerSSID;
    public String routerBSSID;
    public String routerPassword;
    public String routerSecurityParams;
    /**
     * Starts at 0 until setFrequency is called; toString prints it under the label channel.
     */
    public int frequency = 0;
    /**
     * Defaults to true, and both full constructors set it to true again.
     */
    public boolean needCheckPassword = true;
    public boolean needCheckRouterFastTransition = false;
    /**
     * This and the optional settings that follow stay null or -1 unless the long constructor or a
     * setter assigns them.
     */
    public String countryCode = null;
    public MSTimeZone timeZone = null;
    public MSCountryChannel[] countryChannelList = null;
    public String moduleServerDomain;
    public int moduleServerPort = -1;
    public MSFunctionType functionType = null;
    public int regionId = -1;

    /**
     * The ADS fields are only set through their setters; adsId starts at -1 and adsPort at 0.
     */
    public int adsId = -1;
    public String adsDomain;
    public int adsPort;
    public List<String> adsIps;
    public int findDeviceTimeout = DEFAULT_FIND_DEVICE_TIMEOUT;
    /**
     * Defaults to false and is changed only by setChangeWiFiInfo.
     */
    public boolean changeWiFiInfo;

    /**
     * Defaults to false and is changed only by setForceUserConnect.
     */
    public boolean forceUserConnect;

    /**
     * Leaves all connection fields unset; the caller fills them through the chained setters.
     */
    public MSDeviceApConfigParams(Context context) {
        setContext(context);
    }

    /**
     * Fills the device hotspot fields with a fixed encoded password and a WPA/WPA2 security
     * string, and the router fields from the arguments. routerBSSID is not an argument, so the
     * random code is generated from its current value and the password, and a later setRouterBSSID
     * regenerates it.
     */
    public MSDeviceApConfigParams(Context context, String deviceSSID, String routerSSID, String routerSecurityParams, String routerPassword) {
        setContext(context);
        this.deviceSSID = deviceSSID;
        // The hotspot password is kept in encoded form in source and decoded by StringCodec at
        // construction.
        this.devicePassword = StringCodec.decode("ttyf/UgCfe2GpJkrzyYidZoRvnVmFBfkaf6zTwjAcU6=");
        this.deviceSecurityParams = "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]";
        this.routerSSID = routerSSID;
        this.routerPassword = routerPassword;
        this.routerSecurityParams = routerSecurityParams;
        setRandomCodeArray(RandomCodeManager.getInstance().generateRandomArray(routerBSSID, this.routerPassword));
        this.needCheckPassword = true;
    }

    /**
     * Does the same setup as the short constructor and also stores country code, time zone,
     * channel list, module server domain and port, function type and region id exactly as given.
     */
    public MSDeviceApConfigParams(Context context, String deviceSSID, String routerSSID, String routerSecurityParams,
                                   String routerPassword, String countryCode, MSTimeZone timeZone,
                                   MSCountryChannel[] countryChannelList, String moduleServerDomain,
                                   int moduleServerPort, MSFunctionType functionType, int regionId) {
        setContext(context);
        this.deviceSSID = deviceSSID;
        this.devicePassword = StringCodec.decode("ttyf/UgCfe2GpJkrzyYidZoRvnVmFBfkaf6zTwjAcU6=");
        this.deviceSecurityParams = "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]";
        this.routerSSID = routerSSID;
        this.routerPassword = routerPassword;
        this.routerSecurityParams = routerSecurityParams;
        setRandomCodeArray(RandomCodeManager.getInstance().generateRandomArray(routerBSSID, this.routerPassword));
        this.needCheckPassword = true;
        this.countryCode = countryCode;
        this.timeZone = timeZone;
        this.countryChannelList = countryChannelList;
        this.moduleServerDomain = moduleServerDomain;
        this.moduleServerPort = moduleServerPort;
        this.functionType = functionType;
        this.regionId = regionId;
    }

    public String getAdsDomain() {
        return adsDomain;
    }

    public int getAdsId() {
        return adsId;
    }

    public List<String> getAdsIps() {
        return adsIps;
    }

    public int getAdsPort() {
        return adsPort;
    }
    /**
     * A null list counts as zero channels, which lets getCountryChannelListBytes return null
     * instead of touching the array.
     */
    public int getCountryChannelCount() {
        if (countryChannelList == null) {
            return 0;
        }
        return countryChannelList.length;
    }

    public MSCountryChannel[] getCountryChannelList() {
        return countryChannelList;
    }

    /**
     * Packs each channel into four bytes: first channel, channel count, max transmit power, then a
     * DFS flag of 1 or 0. For two channels the result is eight bytes, with the second entry
     * starting at offset 4. It returns null, not an empty array, when there are no channels.
     */
    public byte[] getCountryChannelListBytes() {
        int count = getCountryChannelCount();
        if (count <= 0) {
            return null;
        }
        // count << 2 is count times four. count equals countryChannelList.length here, so every
        // index written stays in bounds.
        byte[] countryChannelListBytes = new byte[count << 2];
        for (int i = 0; i < countryChannelList.length; i++) {
            countryChannelListBytes[i << 2] = countryChannelList[i].first_channel;
            countryChannelListBytes[(i << 2) + 1] = countryChannelList[i].num_of_channel;
            countryChannelListBytes[(i << 2) + 2] = countryChannelList[i].max_tx_power;
            // The boolean DFS flag is stored as 1 or 0 because the layout has one byte per field.
            countryChannelListBytes[(i << 2) + 3] = (byte)(countryChannelList[i].isDFS ? 1 : 0);
        }
        return countryChannelListBytes;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDeviceBSSID() {
        return deviceBSSID;
    }

    public int getFindDeviceTimeout() {
        return findDeviceTimeout;
    }

    public MSFunctionType getFunctionType() {
        return functionType;
    }

    public String getModuleServerDomain() {
        return moduleServerDomain;
    }

    public int getModuleServerPort() {
        return moduleServerPort;
    }

    public int getRegionId() {
        return regionId;
    }

    public MSTimeZone getTimeZone() {
        return timeZone;
    }

    public boolean isChangeWiFiInfo() {
        return changeWiFiInfo;
    }

    public boolean isForceUserConnect() {
        return forceUserConnect;
    }

    public boolean isNeedCheckPassword() {
        return needCheckPassword;
    }

    public boolean isNeedCheckRouterFastTransition() {
        return needCheckRouterFastTransition;
    }

    public MSDeviceApConfigParams setAdsDomain(String adsDomain) {
        this.adsDomain = adsDomain;
        return this;
    }

    public MSDeviceApConfigParams setAdsId(int adsId) {
        this.adsId = adsId;
        return this;
    }

    public MSDeviceApConfigParams setAdsIps(List<String> adsIps) {
        this.adsIps = adsIps;
        return this;
    }

    public MSDeviceApConfigParams setAdsPort(int adsPort) {
        this.adsPort = adsPort;
        return this;
    }

    public MSDeviceApConfigParams setChangeWiFiInfo(boolean changeWiFiInfo) {
        this.changeWiFiInfo = changeWiFiInfo;
        return this;
    }
    public MSDeviceApConfigParams setCountryChannelList(MSCountryChannel[] countryChannelList) {
        this.countryChannelList = countryChannelList;
        return this;
    }

    public MSDeviceApConfigParams setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public MSDeviceApConfigParams setDeviceBSSID(String deviceBSSID) {
        this.deviceBSSID = deviceBSSID;
        return this;
    }
    public MSDeviceApConfigParams setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
        return this;
    }
    public MSDeviceApConfigParams setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
        return this;
    }

    public MSDeviceApConfigParams setDeviceSecurityParams(String deviceSecurityParams) {
        this.deviceSecurityParams = deviceSecurityParams;
        return this;
    }

    public MSDeviceApConfigParams setFindDeviceTimeout(int findDeviceTimeout) {
        this.findDeviceTimeout = findDeviceTimeout;
        return this;
    }

    public MSDeviceApConfigParams setForceUserConnect(boolean forceUserConnect) {
        this.forceUserConnect = forceUserConnect;
        return this;
    }

    public MSDeviceApConfigParams setFrequency(int frequency) {
        this.frequency = frequency;
        return this;
    }

    public MSDeviceApConfigParams setFunctionType(MSFunctionType functionType) {
        this.functionType = functionType;
        return this;
    }

    public MSDeviceApConfigParams setModuleServerDomain(String moduleServerDomain) {
        this.moduleServerDomain = moduleServerDomain;
        return this;
    }

    public MSDeviceApConfigParams setModuleServerPort(int moduleServerPort) {
        this.moduleServerPort = moduleServerPort;
        return this;
    }

    public MSDeviceApConfigParams setNeedCheckPassword(boolean needCheckPassword) {
        this.needCheckPassword = needCheckPassword;
        return this;
    }

    public MSDeviceApConfigParams setNeedCheckRouterFastTransition(boolean needCheckRouterFastTransition) {
        this.needCheckRouterFastTransition = needCheckRouterFastTransition;
        return this;
    }

    /**
     * Each int is cast to byte before hex conversion, so only its low eight bits reach
     * randomCodeStr; for example, 300 becomes byte 44. A null array clears randomCodeArray but
     * leaves randomCodeStr as it was.
     */
    public MSDeviceApConfigParams setRandomCodeArray(int[] randomCodeArray) {
        this.randomCodeArray = randomCodeArray;
        if (randomCodeArray != null) {
            StringBuilder sb = new StringBuilder();
            for (int i : randomCodeArray) {
                sb.append(ByteUtils.byteToHex((byte) i));
            }
            this.randomCodeStr = sb.toString();
        }
        return this;
    }

    /**
     * Sets the hex text directly without touching randomCodeArray, so after this call the two are
     * no longer derived from each other.
     */
    public MSDeviceApConfigParams setRandomCodeStr(String randomCodeStr) {
        this.randomCodeStr = randomCodeStr;
        return this;
    }

    public MSDeviceApConfigParams setRegionId(int regionId) {
        this.regionId = regionId;
        return this;
    }

    /**
     * Regenerates the random code from the new BSSID and the current password. The BSSID and
     * password may be set in either order, because the last call recomputes with both values.
     */
    public MSDeviceApConfigParams setRouterBSSID(String routerBSSID) {
        this.routerBSSID = routerBSSID;
        setRandomCodeArray(RandomCodeManager.getInstance().generateRandomArray(routerBSSID, this.routerPassword));
        return this;
    }

    /**
     * Regenerates the random code from the current BSSID and the new password, mirroring
     * setRouterBSSID.
     */
    public MSDeviceApConfigParams setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
        setRandomCodeArray(RandomCodeManager.getInstance().generateRandomArray(routerBSSID, this.routerPassword));
        return this;
    }

    public MSDeviceApConfigParams setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
        return this;
    }

    public MSDeviceApConfigParams setRouterSecurityParams(String routerSecurityParams) {
        this.routerSecurityParams = routerSecurityParams;
        return this;
    }

    public MSDeviceApConfigParams setTimeZone(MSTimeZone timeZone) {
        this.timeZone = timeZone;
        return this;
    }

    @Override
    public String toString() {
        // Each channel entry is followed by a comma, so two entries render as [a,b,] inside the
        // summary.
        StringBuffer countryChannelStr = new StringBuffer();
        if (countryChannelList != null) {
            for (MSCountryChannel countryChannel : countryChannelList) {
                countryChannelStr.append(countryChannel.toString());
                countryChannelStr.append(",");
            }
        }
        StringBuffer sb = new StringBuffer();
        // Prefixed with hashCode so log lines from different parameter objects can be told apart.
        // Passwords, the random code and the ADS fields are not included.
        sb.append(hashCode()).append(":DeviceApConfigParams{")
                .append("deviceSSID=").append(deviceSSID).append(",")
                .append("deviceSecurityParams=").append(deviceSecurityParams).append(",")
                .append("routerSSID=").append(routerSSID).append(",")
                .append("routerBSSID=").append(routerBSSID).append(",")
                .append("channel=").append(frequency).append(",")
                .append("routerSecurityParams=").append(routerSecurityParams).append(",")
                .append("countryCode=").append(countryCode).append(",")
                .append("timeZone=").append(timeZone == null ? "null" : timeZone.value).append(",")
                .append("countryChannelList=[").append(countryChannelStr).append("],")
                .append("moduleServerDomain=").append(moduleServerDomain).append(",")
                .append("modeleServerPort=").append(moduleServerPort).append(",")
                .append("functionType=").append(functionType != null ? functionType.value : "null").append(",")
                .append("regionId=").append(regionId)
                .append("}");
        return sb.toString();
    }
}
