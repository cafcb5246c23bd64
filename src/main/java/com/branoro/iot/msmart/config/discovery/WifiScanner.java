/*
 * Looks for a Wi-Fi network by SSID in the system's scan results and reports onFound once it
 * appears. A session starts by registering a ScanReceiver for SCAN_RESULTS_AVAILABLE broadcasts
 * and sending message 0 to the handler, whose callback is created in the constructor. Each
 * broadcast compares the result list with targetSsid. A match, or a SecurityException, calls
 * stop(), which unregisters the receiver and removes all pending handler work. The static
 * accessors expose fields to WifiScanStarter and the handler callback. scheduleTimeout posts a
 * WifiScanStarter to begin a new session 40 seconds later.
 */
package com.branoro.iot.msmart.config.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;


import java.util.List;

public class WifiScanner {
    public Context context;
    public Handler handler;
    public String targetSsid;
    public com.branoro.iot.msmart.config.discovery.WifiScanner.ScanCallback callback;
    public WifiManager wifiManager = null;
    public boolean stopped = false;
    public com.branoro.iot.msmart.config.discovery.WifiScanner.ScanReceiver scanReceiver;
    public static int STATE_IDLE = 1;
    public static int STATE_SCANNING = 2;
    public static int MAX_RETRY = 20;
    /**
     * Static, so its value is shared by every WifiScanner instance.
     */
    public static int scanCount;
    public long timeoutMs;
    public long startTime;
    /**
     * 1500 ms before Android P and 7000 ms from P on. It is exposed through getScanInterval.
     */
    public int scanIntervalMs;
    public long lastScanTime;

    /**
     * Leaves context, handler and wifiManager unset. stop() and scheduleTimeout need a handler, so
     * they only work on an instance from the other constructor.
     */
    public WifiScanner() {
    }

    public WifiScanner(Context context, String ssid, com.branoro.iot.msmart.config.discovery.WifiScanner.ScanCallback callback, int timeoutMs) {
        this.handler = new Handler(new ScanHandlerCallback(this));
        this.callback = callback;
        this.targetSsid = ssid;
        // The application context is stored and used both for receiver registration and for
        // looking up the Wi-Fi service.
        this.context = context.getApplicationContext();

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
            this.scanIntervalMs = 1500;
        }else{
            this.scanIntervalMs = 7000;
        }

        this.timeoutMs = (long)timeoutMs;
        this.wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static long setLastScanTime(WifiScanner scanner, long time) {
        scanner.lastScanTime = time;
        return time;
    }

    public static ScanReceiver getScanReceiver(WifiScanner scanner) {
        return scanner.scanReceiver;
    }

    public static ScanReceiver setScanReceiver(WifiScanner scanner, ScanReceiver receiver) {
        scanner.scanReceiver = receiver;
        return receiver;
    }

    /** 参数未使用，总是重置为 false. */
    public static boolean resetStopped(WifiScanner scanner, boolean stopped) {
        scanner.stopped = false;
        return false;
    }

    public static long setStartTime(WifiScanner scanner, long time) {
        scanner.startTime = time;
        return time;
    }

    public static Context getContext(WifiScanner scanner) {
        return scanner.context;
    }

    public static Handler getHandler(WifiScanner scanner) {
        return scanner.handler;
    }

    public static long getLastScanTime(WifiScanner scanner) {
        return scanner.lastScanTime;
    }

    public static long getTimeout(WifiScanner scanner) {
        return scanner.timeoutMs;
    }

    public static boolean isStopped(WifiScanner scanner) {
        return scanner.stopped;
    }

    public static WifiManager getWifiManager(WifiScanner scanner) {
        return scanner.wifiManager;
    }

    public static long getStartTime(WifiScanner scanner) {
        return scanner.startTime;
    }

    public static int getScanInterval(WifiScanner scanner) {
        return scanner.scanIntervalMs;
    }

    public static String getTargetSsid(WifiScanner scanner) {
        return scanner.targetSsid;
    }

    public static ScanCallback getCallback(WifiScanner scanner) {
        return scanner.callback;
    }

    private void registerScanReceiver() {
        this.stopped = false;
        this.lastScanTime = System.currentTimeMillis();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        this.scanReceiver = new ScanReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this.scanReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.context.registerReceiver(this.scanReceiver, intentFilter);
        }

        this.handler.sendEmptyMessage(0);
    }

    /**
     * The stopped guard means repeated calls unregister the receiver only once. Unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    public final void stop() {
        if (!this.stopped) {
            this.stopped = true;
            if (this.scanReceiver != null) {
                this.context.unregisterReceiver(this.scanReceiver);
                this.scanReceiver = null;
            }
            // Passing null removes every pending message and posted runnable, including a
            // WifiScanStarter queued by scheduleTimeout.
            this.handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * The delay is a fixed 40 seconds, whatever retryCount is passed.
     */
    public final void scheduleTimeout(int retryCount) {
        this.handler.postDelayed(new com.branoro.iot.msmart.config.discovery.WifiScanStarter(this), 40000L);
    }

    public interface ScanCallback {
        void onFound();

        void onNotFound();
    }


    /**
     * An inner class, so it is bound to the WifiScanner that created it and reaches that scanner's
     * fields directly.
     */
    public final class ScanReceiver extends BroadcastReceiver {
        public WifiScanner scanner;

        public ScanReceiver() {
            scanner = WifiScanner.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                List<ScanResult> scanResults = scanner.wifiManager.getScanResults();
                ScanResult found = null;
                if (scanner.targetSsid == null) {
                    return;
                }

                // A target ending in "_xxxx" becomes a regular expression in which the last four
                // characters match anything. For example, "ap_xxxx" matches a network named
                // "AP_1a2B" once lower-cased.
                String ssid_scanresult = scanner.targetSsid.toLowerCase().replace("_xxxx", "_....");
                for (ScanResult r : scanResults) {
                    if (scanner.targetSsid.toLowerCase().endsWith("_xxxx")) {
                        // With the wildcard form, the whole list is scanned and the
                        // strongest-signal match (the highest level) wins.
                        if (r.SSID.toLowerCase().matches(ssid_scanresult) && (found == null || r.level > found.level)) {
                            found = r;
                        }
                        continue;
                    }
                    // Without the wildcard, the first case-insensitive exact match wins.
                    if (r.SSID.equalsIgnoreCase(scanner.targetSsid)) {
                        Log.i("ScanWifiSSID", "onSuccess mSSID:" + scanner.targetSsid + " SSID:" + r.SSID);
                        found = r;
                        break;
                    }
                }

                // With no match, nothing happens, and the receiver stays registered for the next
                // results broadcast.
                if (found != null) {
                    scanner.stop();
                    scanner.callback.onFound();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                scanner.stop();
                scanner.callback.onNotFound();
            }
        }
    }
    
}
