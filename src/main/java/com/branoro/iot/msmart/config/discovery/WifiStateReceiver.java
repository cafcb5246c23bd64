package com.branoro.iot.msmart.config.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Releases a {@link WifiStateWaiter} once Wi-Fi reports enabled.
 */
public final class WifiStateReceiver extends BroadcastReceiver {
    public WifiStateWaiter waiter;

    public WifiStateReceiver(WifiStateWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                && intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
            WifiStateWaiter.getLatch(waiter).countDown();
        }
    }
}
