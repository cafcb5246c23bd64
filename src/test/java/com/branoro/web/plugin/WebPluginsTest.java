package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.activity.WebPluginHost;
import com.branoro.start.OpenedScreens;
import com.branoro.start.PluginRunner;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.StubServer;
import com.branoro.stub.device.PressGauge;
import com.drarezo.muc.api.MucSdk;

import app.bridge.RouteBridge;
import app.network.signal.KeepAliveState;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

/** The web container's plug-ins, each called by a page as the Cordova bridge calls it. */
@RunWith(RobolectricTestRunner.class)
public class WebPluginsTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        LoginHandler.register();
    }

    private static void grant(String... permissions) {
        shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void tabPageGetsTheRouteOfTheSelectedTab() throws Exception {
        WebPluginHost page = WebPluginHost.open();
        String call = page.exec("CssTabPlugin", "getTabName", "[]");
        // the engineer main screen's income tab is selected
        RouteBridge.INSTANCE.setRouteWithParams("income", null);

        String result = page.result(call);

        assertTrue(result, result.startsWith("S11 "));
        assertEquals("income", new JSONObject(result.split(" ", 3)[2]).getString("route"));
    }

    @Test
    public void tabPageGetsTheRouteSelectedBeforeItAsked() throws Exception {
        RouteBridge.INSTANCE.callbackContext = null;
        // the engineer main screen opens on its me tab before the page has loaded
        RouteBridge.INSTANCE.setRouteWithParams("me", null);
        WebPluginHost page = WebPluginHost.open();

        String result = page.result(page.exec("CssTabPlugin", "getTabName", "[]"));

        assertEquals("me", new JSONObject(result.split(" ", 3)[2]).getString("route"));
    }

    @Test
    public void monitorGetsTheDataAnotherPageSendsUnderItsKey() throws Exception {
        WebPluginHost page = WebPluginHost.open();
        String monitor = page.exec("MideaOutCssMonitorPlugin", "addMonitor", "[\"order\"]");
        assertTrue(page.result(monitor).endsWith("saddMonitor success"));

        page.exec("MideaOutCssMonitorPlugin", "sendData", "[\"order\",{\"id\":7}]");

        String result = page.result(monitor);
        assertEquals(7, new JSONObject(result.split(" ", 3)[2]).getInt("id"));
    }

    @Test
    public void userPluginGivesThePageTheLoggedInUser() throws Exception {
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
        WebPluginHost page = WebPluginHost.open();

        String result = page.result(page.exec("MideaUserPlugin", "getUser", "[]"));

        JSONObject user = new JSONObject(result.split(" ", 3)[2]);
        assertEquals("Demo User", user.getString("cn"));
        assertEquals(MucSdk.curUserInfo().getUid(), user.getString("uid"));
    }

    @Test
    public void connectUserPluginAnswersWithThePersonChosenOnTheChooseScreen() throws Exception {
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
        ModuleWebActivity page = PluginRunner.openWebContainer(RuntimeEnvironment.getApplication(),
                System.getProperty("connect.server") + "/");
        // on the screen the action names, the user opens the organization and taps a colleague
        System.setProperty("tap", "Organization>赵磊(Zhao Lei)");
        List<String> results;
        try {
            results = PluginRunner.exec(page, "ConnectUserPlugin", "orgChoose", "[]", new OpenedScreens(page, null));
        } finally {
            System.clearProperty("tap");
        }

        assertTrue(results.toString(), results.get(0).contains(": OK keepCallback=false"));
        JSONObject chosen = new JSONObject(results.get(0).substring(results.get(0).indexOf('{')));
        assertTrue(chosen.getBoolean("result"));
        assertEquals("zhaolei", chosen.getJSONArray("array").getJSONObject(0).getString("uid"));
    }

    @Test
    public void barcodePluginWritesAQrCodePicture() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebPluginHost page = WebPluginHost.open();

        String result = page.result(page.exec("MideaBarcodePlugin", "buildQRcodeImage",
                "[{\"content\":\"https://example.com/qr\",\"applogo\":false}]"));

        assertTrue(result, result.startsWith("S01 "));
        assertTrue(result, result.contains(".png") || result.contains(".jpg"));
    }

    @Test
    public void datePickerAnswersWithTheChosenDateOrItsFormatError() throws Exception {
        WebPluginHost page = WebPluginHost.open();
        String call = page.exec("DatePickerPlugin", "date",
                "[{\"mode\":\"date\",\"date\":\"3/4/2026/10/30\",\"minDate\":0,\"maxDate\":0}]");
        shadowOf(Looper.getMainLooper()).idle();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("S01 " + call + " s2026-03-04 10:30:00", page.result(call));
        String bad = page.exec("DatePickerPlugin", "date", "[{\"mode\":\"date\",\"date\":\"today\"}]");
        assertEquals("F09 " + bad + " sDateFormat error", page.result(bad));
    }

    @Test
    public void cameraPluginAnswersWithThePictureTheCameraScreenTook() throws Exception {
        grant(Manifest.permission.CAMERA);
        WebPluginHost page = WebPluginHost.open();
        // quality, destination (1: uri), source (1: camera), width, height, encoding, ..., direction
        String call = page.exec("McCameraLauncher", "takePictureX", "[80,1,1,600,800,0,0,false,true,false,null,0]");
        shadowOf(Looper.getMainLooper()).idle();

        Intent camera = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.branoro.camerax.CameraActivity", camera.getComponent().getClassName());
        assertEquals(80, camera.getIntExtra("quality", 0));
        java.io.File picture = new java.io.File(page.activity.getCacheDir(), "picture.jpg");
        java.nio.file.Files.write(picture.toPath(), new byte[]{1, 2, 3});
        String uri = android.net.Uri.fromFile(picture).toString();
        shadowOf(page.activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("uri", uri));

        String result = page.result(call);
        assertEquals("S01 " + call + " s" + uri, result);
    }

    @Test
    public void cameraPluginAnswersAnErrorWhenTheUserLeavesTheCameraScreen() throws Exception {
        grant(Manifest.permission.CAMERA);
        WebPluginHost page = WebPluginHost.open();
        String call = page.exec("McCameraLauncher", "takePictureX", "[80,1,1,600,800,0,0,false,true,false,null,0]");
        shadowOf(Looper.getMainLooper()).idle();

        Intent camera = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        shadowOf(page.activity).receiveResult(camera, Activity.RESULT_CANCELED, null);

        assertEquals("F09 " + call + " sCamera cancelled.", page.result(call));
    }

    @Test
    public void organizationPluginAnswersAnErrorWhenTheUserBacksOutOfTheDepartmentChooser() throws Exception {
        WebPluginHost page = WebPluginHost.open();
        String call = page.exec("OrganizationPlugin", "chooseDepart", "[]");
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        shadowOf(page.activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        String result = page.result(call);
        assertTrue(result, result.startsWith("F09 " + call));
    }

    @Test
    public void commonPluginKeepsAPagesValueUntilItIsCleaned() throws Exception {
        WebPluginHost page = WebPluginHost.open();
        page.result(page.exec("MideaCommonPlugin", "saveH5Info", "[\"draft\",\"order 42\"]"));

        assertEquals("sorder 42", payload(page, page.exec("MideaCommonPlugin", "getH5Info", "[\"draft\"]")));
        page.result(page.exec("MideaCommonPlugin", "cleanH5Info", "[\"draft\"]"));
        assertEquals("s", payload(page, page.exec("MideaCommonPlugin", "getH5Info", "[\"draft\"]")));
    }

    @Test
    public void audioPluginRecordsForTheDefaultLengthWhenThePageGivesNone() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        WebPluginHost page = WebPluginHost.open();

        String call = page.exec("AudioPlugin", "startRecord", "[]");
        assertTrue(page.result(call).startsWith("S11 " + call + " "));
        String stop = page.exec("AudioPlugin", "stopRecord", "[]");
        assertTrue(page.result(stop).startsWith("S01 " + stop + " s"));
    }

    @Test
    public void connectCommonPluginGivesTheTokenOrItsParameterError() throws Exception {
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
        WebPluginHost page = WebPluginHost.open();

        String token = page.exec("ConnectCommonPlugin", "getToken", "[]");
        assertEquals("S01 " + token + " s" + MucSdk.getInstance().getLoginInfo().getAccessToken(), page.result(token));
        String chat = page.exec("ConnectCommonPlugin", "chatMessage", "[]");
        assertEquals("F09 " + chat + " sRequired parameters are missing", page.result(chat));
    }

    @Test
    public void fileTransferUploadsTheFileToThePagesServer() throws Exception {
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
        WebPluginHost page = WebPluginHost.open();
        java.io.File file = new java.io.File(page.activity.getCacheDir(), "report.txt");
        java.nio.file.Files.write(file.toPath(), "quarterly numbers".getBytes("UTF-8"));
        String url = System.getProperty(StubServer.PROPERTY) + "/upload/files";

        String call = page.exec("MCFileTransferPlugin", "upload",
                "[{\"url\":\"" + url + "\",\"files\":[\"" + file.getPath() + "\"]}]");
        // the host's part: Robolectric runs the upload service the plug-in started
        Intent upload;
        do {
            upload = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!upload.getComponent().getClassName().equals(net.gotev.uploadservice.UploadService.class.getName()));
        org.robolectric.Robolectric.buildService(net.gotev.uploadservice.UploadService.class, upload).create().startCommand(0, 1);

        String result = page.result(call);
        assertTrue(result, result.startsWith("S11 " + call + " "));
        JSONObject answer = new JSONObject(result.split(" ", 3)[2]);
        assertEquals(file.getPath(), answer.getString("file"));
        JSONObject stored = new JSONObject(answer.getString("callback")).getJSONArray("files").getJSONObject(0);
        assertEquals("report.txt", stored.getString("name"));
        assertEquals(17, stored.getInt("size"));
    }

    @Test
    public void mapPluginLocatesThroughTheHmsKitOnAHuaweiPhone() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowBuild.setManufacturer("HUAWEI");
        android.content.pm.PackageInfo hms = new android.content.pm.PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hms);
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager locationManager =
                (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        WebPluginHost page = WebPluginHost.open();
        // before the keep-alive trace has a fix the page gets the trace's state only
        JSONObject idle = new JSONObject(payload(page, page.exec("MideaMapPlugin", "location", "[]")));
        assertEquals(KeepAliveState.STATUS_DEFAULT, idle.getInt("errorCode"));
        // the trace's last fix was good
        KeepAliveState.reportLocationResult(0, new JSONObject());
        JSONObject located;
        try {
            String call = page.exec("MideaMapPlugin", "location", "[]");
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2304);
            fix.setLongitude(121.4737);
            fix.setTime(System.currentTimeMillis());
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(locationManager).simulateLocation(fix);
            located = new JSONObject(payload(page, call));
        } finally {
            KeepAliveState.reportLocationResult(KeepAliveState.STATUS_DEFAULT, new JSONObject());
        }
        // the kit's WGS84 fix, as GCJ-02
        assertEquals(31.228, located.getDouble("latitude"), 0.01);
        assertEquals(121.478, located.getDouble("longitude"), 0.01);
        assertEquals("huaweimap", located.getString("sourceSdk"));
    }

    @Test
    public void outCssPageGetsItsImagesCompressedIntoTheCache() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebPluginHost page = WebPluginHost.open();
        java.io.File image = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, out);
        }

        String call = page.exec("CssOutCommonPlugin", "compress",
                "[{\"image_paths\":[\"" + image.getPath() + "\"],\"size\":0}]");

        JSONObject result = new JSONObject(payload(page, call));
        assertTrue(result.getBoolean("result"));
        java.io.File compressed = new java.io.File(android.net.Uri.parse(result.getJSONArray("image_paths").getString(0)).getPath());
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), compressed.getParentFile());
        assertTrue(compressed.length() > 0);
    }

    @Test
    public void permissionPluginAnswersTheInstallGroupWithThePermissionTheAppHolds() throws Exception {
        // the install-request permission of the app's manifest, which the phone grants at install
        grant(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        WebPluginHost page = WebPluginHost.open();

        String call = page.exec("PermissionPlugin", "requestPermission", "[{\"permissionGroup\":\"INSTALL\"}]");

        assertEquals("S01 " + call + " n0", page.result(call));
    }

    /** A phone's adapter: enable() only starts turning it on, and discovery needs it on. */
    @Implements(BluetoothAdapter.class)
    public static class TurningOnAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }

        @Implementation
        protected boolean startDiscovery() {
            return isEnabled() && super.startDiscovery();
        }
    }

    @Test
    @Config(shadows = TurningOnAdapter.class)
    public void bluetoothScanAskedWhileBluetoothIsOffFindsTheGaugeOnceBluetoothIsOn() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        PressGauge gauge = PressGauge.install(app, "PG-100", "A4:C1:38:00:11:22", 101.3);
        WebPluginHost page = WebPluginHost.open();

        String call = page.exec("BluetoothPlugin", "scanBluetoothList", "[]");
        // the adapter the plugin turns on reports it is on
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();

        // the gauge answers the running discovery; each result is the list so far (result() fails once none comes)
        assertTrue(gauge.advertise(app));
        String found = page.result(call);
        while (!found.contains("PG-100")) {
            found = page.result(call);
        }
    }

    @Test
    public void bluetoothWatcherRegisteredWhileBluetoothIsOffIsToldItIsOff() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        WebPluginHost page = WebPluginHost.open();

        String call = page.exec("BluetoothPlugin", "watchBluetoothEnable", "[]");

        assertEquals("S11 " + call + " n0", page.result(call));
    }

    @Test
    public void wifiConnectBelowAndroidNFailsWhenThePhoneGoesBackToItsPreviousNetwork() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo home = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(home);
        WebPluginHost page = WebPluginHost.open();
        String call;
        // a phone on Android 6
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 23);
        try {
            call = page.exec("WifiPlugin", "connectWifi", "[{\"SSID\":\"Office\",\"password\":\"wrong123\",\"type\":3}]");
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
        }

        // the password is refused and the phone joins Home again
        app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO,
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)));

        assertEquals("F09 " + call + " sConnect failed", page.result(call));
    }

    private static String payload(WebPluginHost page, String callbackId) throws InterruptedException {
        return page.result(callbackId).split(" ", 3)[2];
    }
}
