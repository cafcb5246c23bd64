package com.soltavex.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.widget.ListView;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.connect.R;
import com.branoro.start.PluginRunner;
import com.branoro.stub.StubServer;
import com.branoro.stub.device.PressGauge;
import com.drarezo.webcore.McWebView;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The gauge's jobs through BLEPressGaugePlugin on a running web container: connect by address,
 * the state and each notification reaching the page's listeners, a command written and its
 * answer; connect without an address opens the picker, which lists the gauge and connects it.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEPressGaugePluginTest {

    private static final String ADDRESS = "A4:C1:38:00:11:22";

    private ModuleWebActivity page;
    private CordovaBridge bridge;
    private int secret;
    private PressGauge gauge;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        gauge = PressGauge.install(app, "PG-100", ADDRESS, 101.3);
        page = PluginRunner.openWebContainer(app, System.getProperty("connect.server") + "/");
        SystemWebViewEngine engine = ((McWebView) page.getWebView()).getParentEngine();
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        bridge = (CordovaBridge) field.get(engine);
        secret = Integer.parseInt(bridge.promptOnJsPrompt(page.getWebView().getUrl(), "", "gap_init:0"));
    }

    @Test
    public void connectedGaugeAnswersEachCommandThroughTheListener() throws Exception {
        exec("setConnectStateListener", "state", "[]");
        exec("setCharacteristicChangeListener", "notes", "[]");
        exec("connect", "conn", "[\"" + ADDRESS + "\"]");
        List<String> results = new ArrayList<>();
        until(results, "state: {\"deviceAddress\":\"" + ADDRESS + "\",\"state\":1}");

        exec("isConnected", "is", "[]");
        exec("send", "send", "[\"SET 250.5\"]");
        until(results, "notes: SET=250.5kPa");
        exec("send", "send", "[\"READ\"]");
        until(results, "notes: READ=250.5kPa");
        assertTrue(results.toString(), results.contains("is: 1"));

        exec("disconnect", "off", "[]");
        exec("isConnected", "is2", "[]");
        until(results, "is2: 0");
    }

    @Test
    public void connectWithoutAddressOpensThePickerWhichConnectsTheChosenGauge() throws Exception {
        exec("setConnectStateListener", "state", "[]");
        exec("connect", "conn", "[null]");
        BLEDeviceActivity picker = Robolectric.buildActivity(BLEDeviceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue(gauge.advertise(picker));
        ShadowLooper.idleMainLooper();
        ListView list = picker.findViewById(R.id.device_list_view);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        List<String> results = new ArrayList<>();
        until(results, "state: {\"deviceAddress\":\"" + ADDRESS + "\",\"state\":1}");
        assertTrue(picker.isFinishing());
    }

    @Test
    public void bluetoothAdapterPluginScanReportsTheGaugeOnceUntilStopped() throws Exception {
        List<String> results = new ArrayList<>();
        exec("BluetoothAdapterPlugin", "getBlueToothState", "state", "[]");
        until(results, "state: BlueToothStatePoweredOn");
        exec("BluetoothAdapterPlugin", "scanBLEDevices", "scan", "[]");
        until(results, "scan: {\"mac\":\"" + ADDRESS + "\",\"name\":\"PG-100\",\"state\":0}");
        exec("BluetoothAdapterPlugin", "stopScan", "stop", "[]");
        until(results, "stop: OK");
        // reported once in the scan, though the scan restarts once the location permission is answered
        assertEquals(1, java.util.Collections.frequency(results, "scan: {\"mac\":\"" + ADDRESS + "\",\"name\":\"PG-100\",\"state\":0}"));
    }

    @Test
    public void bluetoothAdapterPluginReportsBluetoothOffWithoutTurningItOn() throws Exception {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        List<String> results = new ArrayList<>();
        exec("BluetoothAdapterPlugin", "getBlueToothState", "state", "[]");
        until(results, "state: BlueToothStatePoweredOff");
        assertFalse(adapter.isEnabled());
    }

    private void exec(String action, String callbackId, String args) {
        exec("BLEPressGaugePlugin", action, callbackId, args);
    }

    private void exec(String service, String action, String callbackId, String args) {
        ((McWebView) page.getWebView()).getParentEngine().getCordovaWebView().getPluginManager().exec(service, action, callbackId, args);
    }

    /** Collects the page's results ("callbackId: message") until wanted is among them. */
    private void until(List<String> results, String wanted) throws Exception {
        for (int i = 0; i < 200 && !results.contains(wanted); i++) {
            ShadowLooper.idleMainLooper();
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
        }
        assertTrue(results.toString(), results.contains(wanted));
    }
}
