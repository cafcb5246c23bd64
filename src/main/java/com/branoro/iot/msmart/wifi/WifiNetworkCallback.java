/*
 * Relays Wi-Fi connection callbacks to a listener and logs them. Success and failure are forwarded
 * only when WifiConnectListener.getListener on the stored field returns non-null; capability
 * changes are only logged, and loss goes to the base class alone.
 */
package com.branoro.iot.msmart.wifi;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import com.branoro.iot.msmart.common.utils.SdkLogger;

/**
 * android Q 连接 WiFi 时的网络回调，结果转发给监听者
 */
public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {

    /**
     * Public and mutable, and read at each callback.
     */
    public WifiConnectListener listener;

    public WifiNetworkCallback(WifiConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAvailable(Network network) {
        SdkLogger.logDebug("WiFiConnector", "android Q连接成功");
        super.onAvailable(network);
        // getListener is evaluated twice, once for the check and once for the call.
        if (WifiConnectListener.getListener(listener) != null) {
            WifiConnectListener.getListener(listener).onAvailable(network);
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network,
                                      NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        if (networkCapabilities != null) {
            SdkLogger.logDebug("WiFiConnector", "networkCapabilities = " + networkCapabilities);
        }
    }

    @Override
    public final void onLost(Network network) {
        // The listener is not told when the network drops.
        super.onLost(network);
    }

    @Override
    public final void onUnavailable() {
        // Logged as an error, yet still forwarded below.
        SdkLogger.logError("WiFiConnector", "android Q连接失败，但是我不提示");
        super.onUnavailable();
        if (WifiConnectListener.getListener(listener) != null) {
            WifiConnectListener.getListener(listener).onUnavailable();
        }
    }
}
