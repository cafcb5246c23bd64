package com.branoro.other.sncode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.connect.R;
import com.branoro.start.OpenedScreens;
import com.branoro.start.PluginRunner;
import com.branoro.stub.SnDeviceStub;
import com.branoro.stub.StubServer;
import com.drarezo.webcore.McWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The SN screen MideaSalePlugin's scanWifi opens by its action, for a device with Wi-Fi, against the SN stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WifiapActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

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

    @Test
    public void scanWifiWithAnSnOfTheStandInWritesItToTheDeviceThroughItsHotspot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(hotspot("acme_ac_0A1B")));
        ModuleWebActivity page = PluginRunner.openWebContainer(app, System.getProperty("connect.server") + "/");
        List<String> unknown = PluginRunner.exec(page, "MideaSalePlugin", "scanWifi", "[\"0000B1234567890ABCDEF9\",true]");
        assertTrue(unknown.toString(), unknown.get(0).contains("ERROR keepCallback=false SN check failed"));

        // the SN check passes, WifiapActivity opens, the user picks the device's hotspot and writes the SN
        OpenedScreens screens = new OpenedScreens(page, null);
        ((McWebView) page.getWebView()).getParentEngine().getCordovaWebView().getPluginManager()
                .exec("MideaSalePlugin", "scanWifi", "scan", "[\"0000B1234567890ABCDEF1\",true]");
        String written = app.getString(R.string.sn_wifi_tip);
        for (int i = 0; i < 300 && !written.equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            screens.step();
            Thread.sleep(20);
        }
        assertEquals(written, String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("0000B1234567890ABCDEF1", SnDeviceStub.storedSn());
    }

    private static ScanResult hotspot(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:01";
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }
}
