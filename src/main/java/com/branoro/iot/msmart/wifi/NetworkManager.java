package com.branoro.iot.msmart.wifi;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * The kit's access to the phone's networks: one Wi-Fi connector for the application, made at the
 * first init. Its Wi-Fi and network helpers are that connector.
 */
public final class NetworkManager {

    public static final NetworkManager INSTANCE = new NetworkManager();

    public volatile WifiConnector wifiConnector;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (wifiConnector == null && context != null) {
            wifiConnector = new WifiConnector(context.getApplicationContext());
        }
    }

    public void initContext(Context context) {
        init(context);
    }

    public WifiConnector getWifiConnector() {
        return wifiConnector;
    }

    public WifiConnector getWifiHelper() {
        return wifiConnector;
    }

    public WifiConnector getNetworkHelper() {
        return wifiConnector;
    }

    public ConnectivityManager getConnectivityManager() {
        return wifiConnector == null ? null : WifiConnector.getConnectivityManager(wifiConnector);
    }
}
