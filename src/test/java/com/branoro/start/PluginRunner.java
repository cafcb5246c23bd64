package com.branoro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.stub.StubServer;
import com.branoro.stub.device.BleAppliance;
import com.branoro.stub.device.PressGauge;
import com.drarezo.webcore.McWebView;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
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
 * README's plugin command (not a test: surefire runs it only when named with -Dtest=PluginRunner).
 * Plays a module page's cordova.exec, which Robolectric's WebView does not run: starts the app and
 * logs in as StartApp does (-Dlogin, demo:demo1234 unless given), opens the web container the way
 * the app opens a page (WebHelper, ModuleWebActivity), hands one action to the container's
 * PluginManager as Cordova's bridge does and prints each PluginResult that comes back to the
 * callback. -Dplugin=service -Daction=name -Dargs='[json array]'; the screens the action opens are followed
 * (OpenedScreens, -Dtap); -Dpush=file puts a file on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginRunner {

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("server stand-in: " + StubServer.start());
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("login") == null) {
            System.setProperty("login", "demo:demo1234");
        }
        // the phone's Bluetooth is on (-Dbluetooth=off turns it off), the pressure gauge stand-in in range (stubs/device)
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .setEnabled(!"off".equals(System.getProperty("bluetooth")));
        PressGauge.install(app, "PG-100", "A4:C1:38:00:11:22", 101.3);
        // the IoT kit's BLE appliance stand-in (stubs/device/BleAppliance) in range too, unbound (a bind gives it its token)
        BleAppliance.install(app, "bugu_ac_7c1f", "C8:47:8C:10:22:33", "0000AC21101234567890ABCDEF001234", "");
        // the SN device stand-in's hotspot (the brand's SSID) in the Wi-Fi scan: the SN screens connect to it (stubs/server/SnDeviceStub)
        android.net.wifi.ScanResult hotspot = new android.net.wifi.ScanResult();
        hotspot.SSID = "acme_sn_0A1B";
        hotspot.BSSID = "02:00:00:00:6a:1b";
        hotspot.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(java.util.Collections.singletonList(hotspot));
        // the user allows the Bluetooth permissions a page asks for
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_ADVERTISE);
        ScreenWalker walker = new ScreenWalker(null);
        Activity last = walker.walk(8);
        System.out.println("screens: " + walker.screens());
        ModuleWebActivity page = openWebContainer(last, System.getProperty("connect.server") + "/");
        String service = System.getProperty("plugin", "");
        String action = System.getProperty("action", "");
        String args = System.getProperty("args", "[]");
        // "$server" in args names the server stand-in (its port is chosen at start), as in a course of its /course/list
        args = args.replace("$server", System.getProperty("connect.server"));
        if (args.contains("$bizToken")) {
            args = args.replace("$bizToken", FrontCamera.issueBizToken());
        }
        if (System.getProperty("push") != null) {
            // the file is on the phone, in the app's external files ("$pushed" in args names its path)
            java.io.File pushed = new java.io.File(app.getExternalFilesDir(null), new java.io.File(System.getProperty("push")).getName());
            java.nio.file.Files.copy(java.nio.file.Paths.get(System.getProperty("push")), pushed.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            args = args.replace("$pushed", pushed.getPath());
        }
        if (System.getProperty("picture") != null) {
            // the user allows the camera when the page asks for it
            shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            FrontCamera.showOnceOpen((w, h) -> FrontCamera.nv21(System.getProperty("picture"), w, h));
        }
        System.out.println("exec " + service + "." + action + " " + args);
        // the screens the action opens are followed (-Dtap taps on them)
        String picture = System.getProperty("picture");
        OpenedScreens screens = new OpenedScreens(page, picture == null ? null : new java.io.File(picture));
        for (String result : exec(page, service, action, args, screens)) {
            System.out.println(result);
        }
        for (int i = 0; i < 3; i++) {
            ScreenWalker.settle();
            screens.step();
        }
        screens.print();
        if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /** Opens the web container on url as the app does and waits for its Cordova web view. */
    public static ModuleWebActivity openWebContainer(Context from, String url) {
        Application app = RuntimeEnvironment.getApplication();
        ScreenWalker.bindWebService(app);
        WebHelper.intent(from).url(url).from(From.WEB).start();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ModuleWebActivity page = Robolectric.buildActivity(ModuleWebActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && page.getWebView() == null; i++) {
            ScreenWalker.settle();
        }
        return page;
    }

    /**
     * Runs service.action(rawArgs) on the page's plugins as cordova.exec does: the bridge is opened
     * from the page's origin in polling mode (0), the call goes to PluginManager.exec, and the results
     * queued for its callback are read back until one ends it (or about 20 s pass). Each result is
     * given as "PluginResult callbackId: STATUS keepCallback=... message".
     */
    public static List<String> exec(ModuleWebActivity page, String service, String action, String rawArgs)
            throws Exception {
        String picture = System.getProperty("picture");
        return exec(page, service, action, rawArgs, picture == null ? null : new OpenedScreens(page, new java.io.File(picture)));
    }

    /** As above; with screens, those the action opens are followed (OpenedScreens) while its results are read. */
    public static List<String> exec(ModuleWebActivity page, String service, String action, String rawArgs,
                                    OpenedScreens screens) throws Exception {
        SystemWebViewEngine engine = ((McWebView) page.getWebView()).getParentEngine();
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        CordovaBridge bridge = (CordovaBridge) field.get(engine);
        String origin = page.getWebView().getUrl();
        int secret = Integer.parseInt(bridge.promptOnJsPrompt(origin, "", "gap_init:0"));
        String callbackId = service + System.nanoTime() % 100000;
        engine.getCordovaWebView().getPluginManager().exec(service, action, callbackId, rawArgs);

        List<String> results = new ArrayList<>();
        boolean done = false;
        for (int i = 0; i < 400 && !done; i++) {
            // the app's clock runs with the wait, as a phone's does (the BLE kit's GATT steps and timers wait on it)
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (screens != null) {
                screens.step();
            }
            String packed = bridge.jsRetrieveJsMessages(secret, false);
            while (packed != null && !packed.isEmpty()) {
                int space = packed.indexOf(' ');
                int end = space + 1 + Integer.parseInt(packed.substring(0, space));
                String message = packed.substring(space + 1, end);
                packed = packed.substring(end);
                String[] parts = message.split(" ", 3);
                if ((message.startsWith("S") || message.startsWith("F")) && parts[1].equals(callbackId)) {
                    boolean keep = message.charAt(1) == '1';
                    int status = Integer.parseInt(parts[0].substring(2));
                    results.add("PluginResult " + callbackId + ": " + PluginResult.Status.values()[status]
                            + " keepCallback=" + keep + " " + payload(parts.length > 2 ? parts[2] : ""));
                    done |= !keep;
                }
            }
            if (!done) {
                Thread.sleep(50);
            }
        }
        return results;
    }

    /** A result's message from the bridge's form: s string, n number, T/F boolean, N null, else JSON. */
    private static String payload(String encoded) {
        if (encoded.isEmpty()) {
            return "";
        }
        switch (encoded.charAt(0)) {
            case 's':
            case 'n':
                return encoded.substring(1);
            case 'T':
                return "true";
            case 'F':
                return "false";
            case 'N':
                return "null";
            default:
                return encoded;
        }
    }
}
