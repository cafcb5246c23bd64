package com.branoro.iot.msmart.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.iot.msmart.common.utils.SdkLogger;

/**
 * The phone's Wi-Fi as the kit sees it: its state, the connected network, and the network
 * callback of a Wi-Fi request, which binds the process to the requested network when asked.
 */
public final class WifiConnector {

    /** Checks, when it runs, whether a Wi-Fi connect succeeded: 0, or -2 timeout, -3 wrong password. */
    public interface ConnectChecker {
        int checkResult();
    }

    /** Told how a connect ended; each version of the kit names the two outcomes its own way. */
    public interface ApRetryListener {
        void onTimeout();

        default void onRetry() {
        }

        default void onConnected() {
            onRetry();
        }

        default void onSuccess() {
            onConnected();
        }

        default void onFailure() {
            onTimeout();
        }
    }

    public final WifiManager wifiManager;
    public final ConnectivityManager connectivityManager;
    public WifiParams wifiParams;
    public boolean bindToProcess;
    public ConnectivityManager.NetworkCallback networkCallback;
    public volatile boolean networkAvailable;
    public volatile NetworkInfo networkInfo;
    public ApRetryListener listener;

    public WifiConnector(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(WifiConnector connector) {
        return connector.connectivityManager;
    }

    public static WifiManager getWifiManager(WifiConnector connector) {
        return connector.wifiManager;
    }

    public static WifiParams getWifiParams(WifiConnector connector) {
        return connector.wifiParams;
    }

    public static boolean isBindToProcess(WifiConnector connector) {
        return connector.bindToProcess;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public WifiInfo getWifiInfo() {
        return getConnectionInfo();
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public boolean isWifiEnabling() {
        return wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING;
    }

    public boolean isWifiConnected() {
        NetworkInfo info = connectivityManager == null ? null
                : connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public Network getActiveNetwork() {
        return connectivityManager == null ? null : connectivityManager.getActiveNetwork();
    }

    /** The requested network's state, as its callback reports it. */
    public void updateNetworkState(boolean available, NetworkInfo info) {
        networkAvailable = available;
        networkInfo = info;
        SdkLogger.logDebug("WiFiConnector", "network available=" + available + " " + info);
        if (available && listener != null) {
            listener.onSuccess();
        }
    }

    public void notifyNetworkUnavailable() {
        networkAvailable = false;
        if (listener != null) {
            listener.onFailure();
        }
    }

    public synchronized void unregisterNetworkCallback() {
        if (networkCallback != null && connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                SdkLogger.logError("WiFiConnector", e.getMessage());
            }
        }
        networkCallback = null;
    }

    /** Gives up the requested network: the process follows the default network again. */
    public void release() {
        unregisterNetworkCallback();
        if (connectivityManager != null) {
            connectivityManager.bindProcessToNetwork(null);
        }
    }
}
