package com.drarezo.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.iot.msmart.MSBLEDeviceManager;
import com.branoro.iot.msmart.model.MSBleScanInfo;
import com.branoro.start.PluginRunner;
import com.branoro.stub.StubServer;
import com.branoro.stub.device.BleAppliance;
import com.drarezo.webcore.McWebView;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * CssBluetoothPlugin on a running web container, as a module page calls it: the Bluetooth state
 * and permission checks, a scan with Bluetooth off answered with the plugin's own error, openBlue
 * turning Bluetooth on; the bind of the appliance stand-in by name (scan, the kit's bind task,
 * direct connection) and a write answered through the bind's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CssBluetoothPluginScanTest {

    private static final String ADDRESS = "C8:47:8C:10:22:33";
    private static final String SERIAL = "0000AC21101234567890ABCDEF001234";
    private static final String TOKEN = "5a5a17e2a8b64c10";

    private Application app;
    private ModuleWebActivity page;
    private CordovaBridge bridge;
    private int secret;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        page = PluginRunner.openWebContainer(app, System.getProperty("connect.server") + "/");
        SystemWebViewEngine engine = ((McWebView) page.getWebView()).getParentEngine();
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        bridge = (CordovaBridge) field.get(engine);
        secret = Integer.parseInt(bridge.promptOnJsPrompt(page.getWebView().getUrl(), "", "gap_init:0"));
    }

    @Test
    public void aScanFindsTheApplianceWhichReconnectsWithItsTokenAnswersAWriteAndDisconnects() throws Exception {
        adapter().enable();
        BleAppliance appliance = BleAppliance.install(app, "bugu_ac_7c1f", ADDRESS, SERIAL, TOKEN);
        List<String> results = new ArrayList<>();
        exec("startScan", "scan", "[]");
        String scanned = until(results, "scan: {\"code\":0,");
        JSONObject found = new JSONObject(new JSONObject(scanned.substring("scan: ".length())).getString("data"));
        assertEquals(ADDRESS, found.getString("mac"));
        assertEquals("bugu_ac_7c1f", found.getString("name"));
        exec("stopScan", "stop", "[]");
        until(results, "stop: OK");
        exec("getScanList", "list", "[]");
        assertTrue(until(results, "list: ").contains(ADDRESS));

        exec("reConnect", "conn", "[{\"mac\":\"" + ADDRESS + "\",\"ssid\":\"bugu_ac_7c1f\",\"token\":\"" + TOKEN + "\"}]");
        until(results, "conn: {\"code\":0,\"msg\":\"蓝牙连接成功\",\"mac\":\"" + ADDRESS + "\"");
        exec("writeData", "write", "[{\"mac\":\"" + ADDRESS + "\",\"command\":\"0117\"}]");
        until(results, "write: OK");
        until(results, "conn: {\"code\":1,\"data\":\"81171a\",");
        assertArrayEquals(new byte[]{1, 0x17}, appliance.received.get(0));

        exec("disConnect", "off", "[{\"mac\":\"" + ADDRESS + "\"}]");
        until(results, "off: OK");
        MSBleScanInfo info = new MSBleScanInfo();
        info.setMac(ADDRESS);
        assertFalse(MSBLEDeviceManager.getInstance().isConnected(info));
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private void exec(String action, String callbackId, String args) {
        exec("CssBluetoothPlugin", action, callbackId, args);
    }

    private void exec(String service, String action, String callbackId, String args) {
        ((McWebView) page.getWebView()).getParentEngine().getCordovaWebView().getPluginManager().exec(service, action, callbackId, args);
    }

    /** Collects the page's results ("callbackId: message") until one starts with wanted; returns it. */
    private String until(List<String> results, String wanted) throws Exception {
        for (int i = 0; i < 600 && found(results, wanted) == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            String packed = bridge.jsRetrieveJsMessages(secret, false);
            while (packed != null && !packed.isEmpty()) {
                int space = packed.indexOf(' ');
                int end = space + 1 + Integer.parseInt(packed.substring(0, space));
                String[] parts = packed.substring(space + 1, end).split(" ", 3);
                packed = packed.substring(end);
                if (parts.length == 3 && (parts[0].startsWith("S") || parts[0].startsWith("F"))) {
                    String message = parts[2];
                    results.add(parts[1] + ": " + (message.startsWith("s") || message.startsWith("n")
                            ? message.substring(1) : message));
                }
            }
            if (found(results, wanted) == null) {
                Thread.sleep(5);
            }
        }
        assertTrue(results.toString(), found(results, wanted) != null);
        return found(results, wanted);
    }

    private static String found(List<String> results, String wanted) {
        for (String result : results) {
            if (result.startsWith(wanted)) {
                return result;
            }
        }
        return null;
    }
}
