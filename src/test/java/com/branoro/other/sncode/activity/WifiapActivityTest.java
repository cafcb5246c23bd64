package com.branoro.other.sncode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The SN screen MideaSalePlugin's scanWifi opens by its action, for a device with Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class WifiapActivityTest {

    @Test
    public void showsTheSnAndOnlyTheBrandHotspotsAndAnInvalidSnClosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(hotspot("acme_ac_0A1B"), hotspot("HomeNet")));
        Intent intent = new Intent(app.getPackageName() + ".WifiapActivity").setPackage(app.getPackageName())
                .putExtra(WifiapActivity.EXTRA_SALE_SN, "0000B1234567890ABCDEF1");
        assertEquals(WifiapActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ActivityController<WifiapActivity> opened = Robolectric.buildActivity(WifiapActivity.class, intent).setup();
        WifiapActivity screen = opened.get();
        assertEquals("0000B1234567890ABCDEF1", screen.deviceSN.getText().toString());
        for (int i = 0; i < 200 && screen.wifiHot.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, screen.wifiHot.getAdapter().getCount());
        assertEquals("acme_ac_0A1B", ((ScanResult) screen.wifiHot.getAdapter().getItem(0)).SSID);

        ActivityController<WifiapActivity> invalid = Robolectric.buildActivity(WifiapActivity.class,
                new Intent(intent).putExtra(WifiapActivity.EXTRA_SALE_SN, "123")).setup();
        assertTrue(invalid.get().isFinishing());
        // closing the screens stops their socket threads
        opened.pause().stop().destroy();
        invalid.pause().stop().destroy();
    }

    private static ScanResult hotspot(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:01";
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }
}
