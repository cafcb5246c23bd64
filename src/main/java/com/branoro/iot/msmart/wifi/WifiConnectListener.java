package com.branoro.iot.msmart.wifi;

import android.net.Network;

/** Hands the network callback's result of an Android Q Wi-Fi request on to its listener. */
public final class WifiConnectListener {

    public interface Listener {
        void onAvailable(Network network);

        void onUnavailable();
    }

    public Listener listener;

    public WifiConnectListener(Listener listener) {
        this.listener = listener;
    }

    public static Listener getListener(WifiConnectListener connectListener) {
        return connectListener.listener;
    }
}
