package com.branoro.iot.msmart.config.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.branoro.iot.msmart.MSConfig;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigManager;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config3.MSDeviceConfigType;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.wifi.NetworkManager;
import com.branoro.iot.msmart.wifi.WifiConnector;
import com.branoro.stub.IotHandler;
import com.branoro.stub.StubServer;
import com.branoro.stub.device.LanAppliance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * An AP configuration as the app starts it (MSDeviceConfigManager, type AP, as TLSUtil does): the
 * phone joins the appliance stand-in's AP, finds it by the kit's scan, asks its type, writes the
 * router settings, switches it to station, rejoins the router and finds the appliance online at
 * the cloud stand-in. Robolectric's Wi-Fi is the radio: the phone is on whichever network the kit
 * last asked to join.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceApConfigTaskTest {
    private static final String SN = "000000P00000AC0Q1A2B3C4D5E6F0000";
    private static final String AP = "net_ac_5E6F";

    private LanAppliance appliance;
    private volatile boolean radioOn = true;
    private Thread radio;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The kit makes its Wi-Fi connector once a process: each test's is made on its own application.
        NetworkManager.getInstance().wifiConnector = null;
        IotHandler.Session session = IotHandler.login("YOUR_APP_KEY");
        MSConfig config = new MSConfig();
        config.appId = "YOUR_APP_ID";
        config.appKey = "YOUR_APP_KEY";
        MSInterface.getInstance().initSDK(RuntimeEnvironment.getApplication(), MSInterface.WorkMode.INLAND_OBM, config);
        MSInterface.getInstance().setLoginInfo(session.accessToken, session.sealedDataKey, session.sealedDataIv, new java.util.HashMap<>());
        appliance = new LanAppliance(0x1A2B3C4D5E6FL, SN, AP).start();
        join("Home");
        radio = new Thread(() -> {
            while (radioOn) {
                WifiConnector connector = NetworkManager.getInstance().getWifiConnector();
                if (connector != null && connector.wifiParams != null) {
                    join(connector.wifiParams.getSsid());
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        radio.start();
    }

    @After
    public void tearDown() throws Exception {
        radioOn = false;
        radio.join();
        MSDeviceConfigManager.getInstance().stopConfigureDevice();
        appliance.stop();
    }

    /** The phone is on this network. */
    private static void join(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("Home".equals(ssid) ? "aa:bb:cc:dd:ee:01" : "aa:bb:cc:dd:ee:02");
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static MSDeviceApConfigParams params(String routerSecurity) {
        MSDeviceApConfigParams params = new MSDeviceApConfigParams(RuntimeEnvironment.getApplication());
        params.deviceSSID = AP;
        params.devicePassword = "12345678";
        params.deviceSecurityParams = "WPA/PSK";
        params.routerSSID = "Home";
        params.routerBSSID = "aa:bb:cc:dd:ee:01";
        params.routerPassword = "home1234";
        params.routerSecurityParams = routerSecurity;
        params.frequency = 2437;
        return params;
    }

    /** Runs the configuration to its end; answers the device or the error, with the steps reached. */
    private static Object configure(MSDeviceApConfigParams params, List<MSDeviceConfigStep> steps) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        MSDeviceConfigManager.getInstance().startConfigureDevice(params, MSDeviceConfigType.MSDeviceConfigAP,
                new MSProgressCallback<MSDevice, MSDeviceConfigStep>() {
                    @Override
                    public void onProgressUpdate(MSDeviceConfigStep step) {
                        steps.add(step);
                    }

                    @Override
                    public void onComplete(MSDevice device) {
                        result.set(device);
                    }

                    @Override
                    public void onError(MSErrorMessage errorMessage) {
                        result.set(errorMessage);
                    }
                });
        long end = System.currentTimeMillis() + 60000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no result", result.get() != null);
        return result.get();
    }

    @Test
    public void anApConfigurationRunsToItsLastStepWithTheApplianceAnswering() throws Exception {
        List<MSDeviceConfigStep> steps = new CopyOnWriteArrayList<>();

        Object result = configure(params("[WPA2-PSK-CCMP][ESS]"), steps);

        assertTrue(String.valueOf(result), result instanceof MSDevice);
        MSDevice device = (MSDevice) result;
        assertEquals(SN, device.getDeviceSN());
        assertEquals("0xAC", device.getDeviceType());
        MSDeviceConfigStep last = steps.get(steps.size() - 1);
        assertEquals(MSConfigStepName.FIND_DEVICE_IN_ROUTER, last.getStepName());
        assertEquals(last.getTotal(), last.getStep());
    }

    @Test
    public void aRouterOfEnterpriseSecurityEndsTheConfigurationBeforeTheDeviceAp() throws Exception {
        List<MSDeviceConfigStep> steps = new CopyOnWriteArrayList<>();

        Object result = configure(params("[WPA2-EAP-CCMP][ESS]"), steps);

        assertTrue(String.valueOf(result), result instanceof MSErrorMessage);
        assertEquals(MSConfigStepName.CONNECT_ROUTER, steps.get(steps.size() - 1).getStepName());
        assertEquals("Router security type unsupported", ((MSErrorMessage) result).getErrorMessage());
    }

    @Test
    public void anApConfigurationStartedThroughTLSUtilHandsItsErrorToTheCaller() throws Exception {
        AtomicReference<MSErrorMessage> error = new AtomicReference<>();

        com.branoro.utils.TLSUtil.INSTANCE.startAPConfigDevice(RuntimeEnvironment.getApplication(), AP, "aa:bb:cc:dd:ee:01",
                "Home", "home1234", "[WPA2-EAP-CCMP][ESS]", 2437, 0, 0, new com.branoro.iot.msmart.config3.MSTimeZone((byte) 8), "CN",
                new com.branoro.iot.msmart.config3.MSFunctionType((byte) 0), "", 0,
                new MSProgressCallback<MSDevice, MSDeviceConfigStep>() {
                    @Override
                    public void onProgressUpdate(MSDeviceConfigStep step) {
                    }

                    @Override
                    public void onComplete(MSDevice device) {
                    }

                    @Override
                    public void onError(MSErrorMessage errorMessage) {
                        error.set(errorMessage);
                    }
                });
        long end = System.currentTimeMillis() + 60000;
        while (error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("Router security type unsupported", error.get().getErrorMessage());
    }

    @Test
    public void aWifiWriteThatFailsWithARetryLeftIsSentAgainOnTheDeviceAp() throws Exception {
        DeviceApConfigTask task = new DeviceApConfigTask();
        task.apParams = params("[WPA2-PSK-CCMP][ESS]");
        task.state = ConfigState.STATE_RUNNING;
        task.currentStep = task.new ApConfigStep(MSConfigStepName.WRITE_WIFI_CONFIGURATION, 1);
        AtomicReference<String> resentOn = new AtomicReference<>();
        DeviceApConfigTask.ConfigHandler runner = task.new ConfigHandler() {
            @Override
            public void writeWifiInfo() {
                resentOn.set(task.wifiConnector.getConnectionInfo().getSSID());
            }
        };

        new WriteWifiResultRunnable(new WriteWifiResponseListener(runner),
                new TransportResult(TransportResult.ERROR_IO, "broken pipe", null)).run();

        assertEquals("\"" + AP + "\"", resentOn.get());
        task.stop();
    }
}
