package com.branoro.iot.msmart.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import com.branoro.iot.msmart.common.utils.SdkLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone's Wi-Fi as the kit sees it: its state, the connected network, joining a network (the
 * configuration's device AP and router), and the network callback of a Wi-Fi request, which binds
 * the process to the requested network when asked.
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

    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory(this));
    public final WifiManager wifiManager;
    public final ConnectivityManager connectivityManager;
    public WifiParams wifiParams;
    public boolean bindToProcess;
    public ConnectivityManager.NetworkCallback networkCallback;
    public volatile boolean networkAvailable;
    public volatile NetworkInfo networkInfo;
    public ApRetryListener listener;

    public WifiConnector(Context context) {
        this.context = context;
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

    /** How long a connect waits for the phone to be on the network. */
    public static final int CONNECT_TIMEOUT_MS = 20000;

    public int connect(String ssid, String security, String password) {
        return connect(ssid, null, security, password, false, true, null);
    }

    public int connect(String ssid, String security, String password, ApRetryListener listener) {
        return connect(ssid, null, security, password, false, true, listener);
    }

    public int connect(String ssid, String security, String password, boolean hidden, boolean bind,
                       ApRetryListener listener) {
        return connect(ssid, null, security, password, hidden, bind, listener);
    }

    public int connectRouter(String ssid, String security, String password, boolean hidden, boolean bind,
                             ApRetryListener listener) {
        return connect(ssid, null, security, password, hidden, bind, listener);
    }

    public void reconnect(String ssid, String password, String security, ApRetryListener listener) {
        connect(ssid, null, security, password, false, true, listener);
    }

    /** Gives up the device's network, then joins the router's. */
    public int releaseAndConnect(String ssid, String security, String password) {
        release();
        return connect(ssid, null, security, password, false, false, null);
    }

    public void releaseNetwork() {
        release();
    }

    /**
     * Joins a Wi-Fi network: on Android 10 and later (for an app that targets it) through a network
     * request, which binds the process to it when bind is set; before, through a saved configuration.
     * Without a listener it waits for the network and answers 0, or -2 when the wait ran out; with one
     * it answers 0 at once and tells the listener when the wait is over.
     */
    public int connect(final String ssid, String bssid, String security, String password, boolean hidden,
                       boolean bind, ApRetryListener listener) {
        wifiParams = new WifiParams(ssid, password, security);
        bindToProcess = bind;
        this.listener = null;
        networkAvailable = false;
        boolean open = password == null || password.isEmpty()
                || (security != null && security.toUpperCase().contains("NONE"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && targetsQ()) {
            unregisterNetworkCallback();
            WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid).setIsHiddenSsid(hidden);
            if (!open) {
                specifier.setWpa2Passphrase(password);
            }
            if (bssid != null && !bssid.isEmpty()) {
                specifier.setBssid(MacAddress.fromString(bssid));
            }
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier.build())
                    .build();
            networkCallback = new WifiNetworkCallback2(this, "\"" + ssid + "\"");
            connectivityManager.requestNetwork(request, networkCallback);
        } else {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            config.hiddenSSID = hidden;
            if (open) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + password + "\"";
            }
            int networkId = wifiManager.addNetwork(config);
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }
        ConnectChecker checker = () -> awaitNetwork(ssid);
        if (listener != null) {
            executor.execute(new ConnectResultTask(this, checker, listener, wifiParams));
            return 0;
        }
        return checker.checkResult();
    }

    private boolean targetsQ() {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }

    /** 0 once the phone is on the network (or its request's network is there), -2 when the wait runs out. */
    private int awaitNetwork(String ssid) {
        long end = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            WifiInfo info = getConnectionInfo();
            if (networkAvailable || (info != null && ("\"" + ssid + "\"").equals(info.getSSID()))) {
                return 0;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -2;
            }
        }
        return -2;
    }
}
