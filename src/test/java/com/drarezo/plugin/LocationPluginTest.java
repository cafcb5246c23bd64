package com.drarezo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Handler;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.start.PluginRunner;


import app.bridge.LocationCollector;
import com.branoro.ConnectApplication;
import com.branoro.stub.StubServer;
import com.branoro.stub.TrackHandler;
import com.branoro.web.finace.AESCoderCBC3;
import com.branoro.web.finace.utils.AesPrivateKey;
import com.drarezo.muc.api.MucSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The location plug-in a module page calls (registered in web_cordova_config.xml): its start makes
 * the trace upload the device's fix to the tracking server, its stop ends the trace. On a Huawei
 * phone with HMS Core, fixes come through the HMS location kit.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void loggedIn() {
        // the collector as a new process has it (other tests share this JVM)
        LocationCollector.INSTANCE.getLocationCache().clear();
        LocationCollector.INSTANCE.setLastUploadTime(0);
        LocationCollector.INSTANCE.setLastAutoLocationTime(0);
        LocationCollector.INSTANCE.setLastSwitchTime(0);
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startUploadsTheDeviceFixAndStopEndsTheTrace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("HUAWEI");
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hms);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ModuleWebActivity page = PluginRunner.openWebContainer(app, System.getProperty("connect.server") + "/");
        int before = TrackHandler.batches().size();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // the device gets its fix once the page has started the trace
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(locationManager).simulateLocation(fix));

        List<String> start = PluginRunner.exec(page, "LocationPlugin", "startKeepLocationAlive", "[]");
        assertEquals(1, start.size());
        assertTrue(start.get(0), start.get(0).contains(": OK keepCallback=false"));
        await(() -> TrackHandler.batches().size() > before);
        JSONObject record = new JSONArray(AESCoderCBC3.Companion.decryptBase64(AesPrivateKey.INSTANCE.getAesKey(),
                TrackHandler.batches().get(before))).getJSONObject(0);
        // the kit's WGS84 fix, as GCJ-02
        assertEquals(31.228, Double.parseDouble(record.getString("latitude")), 0.01);
        assertEquals(121.478, Double.parseDouble(record.getString("longitude")), 0.01);
        assertEquals("0", record.getString("status"));

        List<String> stop = PluginRunner.exec(page, "LocationPlugin", "stopKeepLocationAlive", "[]");
        assertTrue(stop.get(0), stop.get(0).contains(": OK keepCallback=false"));
        int uploaded = TrackHandler.batches().size();
        fix.setTime(System.currentTimeMillis() + 600_000L);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertEquals(uploaded, TrackHandler.batches().size());
    }
}
