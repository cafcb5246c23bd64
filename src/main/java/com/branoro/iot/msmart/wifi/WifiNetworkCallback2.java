/*
 * Handles system network events for a connection attempt toward one SSID. When a network appears,
 * it may bind the whole process to that network, then reports the network's info to the connector.
 * When no network appears, it unregisters itself and tells the connector. Binding happens only if
 * the connector asks for it, the network is of Wi-Fi type and the current SSID equals targetSsid.
 * When binding is not requested, any earlier process binding is cleared.
 */
package com.branoro.iot.msmart.wifi;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import com.branoro.iot.msmart.common.utils.SdkLogger;

public final class WifiNetworkCallback2 extends ConnectivityManager.NetworkCallback {

    /** Wi-Fi连接器 */
    public WifiConnector connector;

    /** 目标Wi-Fi的SSID */
    public String targetSsid;

    /**
     * 默认构造方法
     *
     * @param connector  Wi-Fi连接器
     * @param targetSsid 目标Wi-Fi的SSID
     */
    public WifiNetworkCallback2(final WifiConnector connector, final String targetSsid) {
        this.connector = connector;
        this.targetSsid = targetSsid;
    }

    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);

        // A null network is logged and ignored, and the connector is not updated.
        if (null == network) {
            SdkLogger.logDebug("WiFiNetworkMonitor", "null");
            return;
        }

        NetworkInfo networkInfo = WifiConnector.getConnectivityManager(connector).getNetworkInfo(network);

        if (WifiConnector.isBindToProcess(connector)) {
            SdkLogger.logDebug("connectWiFi", " bind network to process , check network type");
            if (null != networkInfo && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiInfo connectedWifiInfo = WifiConnector.getWifiManager(connector).getConnectionInfo();
                SdkLogger.logDebug("connectWiFi", " bind network to process : "
                        + WifiConnector.isBindToProcess(connector) + " ," + connectedWifiInfo.getSSID());

                // WifiInfo.getSSID usually returns the name inside double quotes, so targetSsid
                // has to be in the same form to match.
                if (targetSsid.equals(connectedWifiInfo.getSSID())) {
                    SdkLogger.logDebug("connectWiFi", " bind network to process : success");
                    WifiConnector.getConnectivityManager(connector).bindProcessToNetwork(network);
                }
            }
        } else {
            // Passing null clears any process binding, so traffic follows the default network.
            WifiConnector.getConnectivityManager(connector).bindProcessToNetwork(null);
        }

        SdkLogger.logDebug("WiFiNetworkMonitor", "" + networkInfo);

        // Also reached when the SSID does not match or networkInfo is null, so the connector gets
        // true with whatever info was found.
        connector.updateNetworkState(true, networkInfo);
    }

    @Override
    public final void onUnavailable() {
        super.onUnavailable();
        // The callback is unregistered before the connector is notified.
        connector.unregisterNetworkCallback();
        connector.notifyNetworkUnavailable();

    }
}
