/*
 * Helpers that build an Android Wi-Fi configuration for a given SSID, password and cipher type,
 * join that network, and check Wi-Fi and hotspot state. connectNetwork calls createConfiguration
 * and findConfiguredNetwork. A network already saved under the same SSID is enabled as it is;
 * otherwise the new configuration is added and enabled. The state checks query ConnectivityManager
 * and, by reflection, WifiManager.
 */
package com.branoro.other.sncode.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {

    //Wi-Fi 加密方式
    public static enum WifiCipherType{
        /**
         * WIFICIPHER_INVALID has no branch in createConfiguration, so it yields null.
         */
        WIFICIPHER_WEP,WIFICIPHER_WPA,WIFICIPHER_WPA2,WIFICIPHER_NOPASS,WIFICIPHER_INVALID
    }

    /**
     * 创建一个wifi 配置
     */
    public static WifiConfiguration createConfiguration(String SSID, String password, WifiCipherType type)
    {
        // 初始化wifi配置信息
        WifiConfiguration configuration = new WifiConfiguration();
        //指定对应的SSID
        configuration.allowedAuthAlgorithms.clear();
        // The allowed sets are cleared so that only the bits the cipher branch below sets remain.
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();
        // WifiConfiguration expects an ASCII SSID wrapped in double quotes, e.g. MyNet becomes
        // "MyNet"; findConfiguredNetwork compares in the same form.
        configuration.SSID = "\"" + SSID + "\"";

        // 为了简化程序，支持以下3大类加密方式：
        //WEP方式，WPA/WPA2方式，无加密方式
        //根据对应的加密方式配置相应的wifi
        if (type == WifiCipherType.WIFICIPHER_NOPASS)
        {
            // An open network gets no key management and an empty first WEP key slot.
            configuration.wepKeys[0] = "";
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        }
        else if (type == WifiCipherType.WIFICIPHER_WEP)
        {
            // The quotes mark the WEP key as ASCII text; hiddenSSID lets the network be found even
            // if it does not broadcast its name.
            configuration.wepKeys[0] = "\"" + password + "\"";
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        }
        else if (type == WifiCipherType.WIFICIPHER_WPA)
        {
            // WPA uses a quoted ASCII passphrase with TKIP only.
            configuration.preSharedKey = "\"" + password + "\"";
            configuration.hiddenSSID = true;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            configuration.status = WifiConfiguration.Status.ENABLED;
        }
        else if(type == WifiCipherType.WIFICIPHER_WPA2)
        {

            // WPA2 uses the RSN protocol and allows both TKIP and CCMP, without marking the SSID
            // hidden.
            configuration.preSharedKey = "\"" + password + "\"";
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            configuration.status = WifiConfiguration.Status.ENABLED;
        }else{
            // A null type or WIFICIPHER_INVALID ends here, and connectNetwork then returns false.
            return null ;
        }
        return configuration ;
    }

    public static WifiConfiguration findConfiguredNetwork(WifiManager mWifiManager, String ssid) {
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null, e.g. while Wi-Fi is off, which counts as not
        // found; otherwise the first quoted-SSID match is returned.
        if (configuredNetworks == null) {
            return null;
        }

        for (WifiConfiguration config : configuredNetworks) {

            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }

    public static boolean connectNetwork(WifiManager wifiManager, String ssid, String passwd, WifiCipherType cipher){
        WifiConfiguration config = createConfiguration(ssid, passwd, cipher);
        if(null == config) {
            return false ;
        }
        // An existing entry is reused, so the password and cipher passed in are not applied to it.
        WifiConfiguration existingConfig = findConfiguredNetwork(wifiManager, ssid);
        int networkId ;
        if(null ==existingConfig ) {
            // connect to it
            networkId = wifiManager.addNetwork(config);
            // addNetwork returns -1 on failure; passing true to enableNetwork also disables the
            // other saved networks while connecting.
            return wifiManager.enableNetwork(networkId, true);
        } else {
            return wifiManager.enableNetwork(existingConfig.networkId, true);
        }
    }

    public static boolean isWifiConnected(Context ctx){
        ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports whether the Wi-Fi network is connected, not merely available.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

    }

    /** Whether this phone is itself a hotspot (WifiManager's hidden isWifiApEnabled). */
    public static boolean isWifiApEnabled(Context ctx) {
        try {
            WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The method is not public API, so it is called by reflection; any failure, including
            // a missing method, reads as false.
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }
}
