package com.branoro.iot.msmart.config.discovery;

import android.os.Handler;
import android.os.Message;

/**
 * Drives a {@link WifiScanner}: message 0 starts a Wi-Fi scan and comes back after the scan
 * interval, until the scanner stops (its receiver saw the target) or its timeout has passed.
 */
public final class ScanHandlerCallback implements Handler.Callback {
    public WifiScanner scanner;

    public ScanHandlerCallback(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what != 0 || WifiScanner.isStopped(scanner)) {
            return true;
        }
        if (WifiScanner.getStartTime(scanner) <= 0L) {
            WifiScanner.setStartTime(scanner, System.currentTimeMillis());
        }
        if (System.currentTimeMillis() - WifiScanner.getStartTime(scanner) >= WifiScanner.getTimeout(scanner)) {
            scanner.stop();
            WifiScanner.getCallback(scanner).onNotFound();
            return true;
        }
        WifiScanner.getWifiManager(scanner).startScan();
        WifiScanner.getHandler(scanner).sendEmptyMessageDelayed(0, WifiScanner.getScanInterval(scanner));
        return true;
    }
}
