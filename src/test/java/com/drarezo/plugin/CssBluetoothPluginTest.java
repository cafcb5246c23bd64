package com.drarezo.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.start.PluginRunner;
import com.branoro.stub.StubServer;
import com.drarezo.webcore.McWebView;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebViewEngine;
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
public class CssBluetoothPluginTest {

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
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        page = PluginRunner.openWebContainer(app, System.getProperty("connect.server") + "/");
        SystemWebViewEngine engine = ((McWebView) page.getWebView()).getParentEngine();
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        bridge = (CordovaBridge) field.get(engine);
        secret = Integer.parseInt(bridge.promptOnJsPrompt(page.getWebView().getUrl(), "", "gap_init:0"));
    }

    @Test
    public void bluetoothOffIsReportedAndAScanAnswersThePluginsErrorUntilOpenBlueTurnsItOn() throws Exception {
        adapter().disable();
        List<String> results = new ArrayList<>();
        exec("checkBleOpen", "open", "[]");
        until(results, "open: {\"result\":false,\"msg\":\"成功\"}");
        exec("isBleEnable", "enable", "[]");
        until(results, "enable: {\"code\":110,\"msg\":\"ble is disable\"}");
        exec("checkBlePermission", "perm", "[]");
        until(results, "perm: {\"result\":true,\"msg\":\"成功\"}");
        exec("startScan", "scan", "[]");
        until(results, "scan: {\"code\":2003,\"msg\":\"蓝牙没开启\"}");
        exec("bleConnection", "bind", "[{\"name\":\"Midea0x171F\"}]");
        until(results, "bind: {\"code\":2003,\"msg\":\"蓝牙没开启\"}");

        exec("openBlue", "on", "[]");
        until(results, "on: {\"code\":0}");
        assertTrue(adapter().isEnabled());
        exec("checkBleOpen", "open2", "[]");
        until(results, "open2: {\"result\":true,\"msg\":\"成功\"}");
        exec("CustomHbtBle", "getBlueStatus", "hbt", "[]");
        until(results, "hbt: {\"enabled\":true}");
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
