package com.branoro.iot.msmart.config.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.branoro.iot.msmart.wifi.NetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The wait of AP configuration for the phone's Wi-Fi to come on (0: on, 1: not on in time, 2: not waited for). */
@RunWith(RobolectricTestRunner.class)
public class WifiStateWaiterTest {

    @Before
    public void setUp() {
        // The kit makes its Wi-Fi connector once a process: each test's is made on its own application.
        NetworkManager.getInstance().wifiConnector = null;
        NetworkManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aWaiterToldToIgnoreTheStateWaitsForWifiToComeOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Integer> result = executor.submit(() -> new WifiStateWaiter(app, true).waitForWifi());
        Thread.sleep(200);
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        for (int i = 0; i < 50 && !result.isDone(); i++) {
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        assertEquals(0, result.get(5, TimeUnit.SECONDS).intValue());
        executor.shutdown();
    }

    @Test
    public void theWaiterGivesUpAtTheTimeoutItIsGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_ENABLING);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Integer> result = executor.submit(() -> new WifiStateWaiter(app).setTimeoutMillis(300).waitForWifi());

        assertEquals(1, result.get(3, TimeUnit.SECONDS).intValue());
        executor.shutdown();
    }
}
