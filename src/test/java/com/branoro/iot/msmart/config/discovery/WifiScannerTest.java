package com.branoro.iot.msmart.config.discovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The re-entry scan of AP configuration, which looks for the device's hotspot by its placeholder name. */
@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {

    @Test
    public void aPlaceholderNameFindsTheDeviceHotspotInTheScanResults() {
        Application app = RuntimeEnvironment.getApplication();
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        ScanResult device = new ScanResult();
        device.SSID = "net_ac_5E6F";
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(home, device));
        boolean[] found = {false};
        WifiScanner scanner = new WifiScanner(app, "net_ac_xxxx", new WifiScanner.ScanCallback() {
            @Override
            public void onFound() {
                found[0] = true;
            }

            @Override
            public void onNotFound() {
            }
        }, 60000);

        scanner.scheduleTimeout(40000);
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();

        assertTrue(found[0]);
    }
}
