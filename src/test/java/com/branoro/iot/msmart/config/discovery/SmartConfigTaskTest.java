package com.branoro.iot.msmart.config.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.iot.msmart.MSConfig;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;
import com.branoro.iot.msmart.local.broadcast.UdpScanManager;
import com.branoro.stub.device.LanAppliance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The device search that scans the LAN and asks the cloud side by side, each for the task's timeout. */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigTaskTest {

    @Test
    public void theLanScanGivesUpAtTheTimeoutSetOnTheTask() {
        MSConfig config = new MSConfig();
        config.appId = "YOUR_APP_ID";
        config.appKey = "YOUR_APP_KEY";
        MSInterface.getInstance().initSDK(RuntimeEnvironment.getApplication(), MSInterface.WorkMode.INLAND_OBM, config);
        SmartConfigTask task = new SmartConfigTask(false).setContext(RuntimeEnvironment.getApplication()).setTimeout(30000);
        List<MSErrorMessage> errors = new ArrayList<>();
        LocalScanTask scan = SmartConfigTask.getLocalScanTask(task);
        scan.setCallback(new MSDataCallback<MSDeviceScanResult>() {
            @Override
            public void onComplete(MSDeviceScanResult result) {
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                errors.add(errorMessage);
            }
        });

        scan.run();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        scan.cancel();
        UdpScanManager.getInstance().stopScanDevice();

        assertEquals(1, errors.size());
    }

    @Test
    public void aSilentSearchFindsTheApplianceWhileAnotherConfigurationSearchRuns() throws Exception {
        MSConfig config = new MSConfig();
        config.appId = "YOUR_APP_ID";
        config.appKey = "YOUR_APP_KEY";
        MSInterface.getInstance().initSDK(RuntimeEnvironment.getApplication(), MSInterface.WorkMode.INLAND_OBM, config);
        LanAppliance appliance = new LanAppliance(0x1A2B3C4D5E6FL, "000000P0000000Q1A2B3C4D5E6F0000", "net_ac_5E6F").start();
        UdpScanManager.ScanCallback otherSearch = result -> { };
        UdpScanManager.getInstance().addNetConfigListener(otherSearch);
        List<Object> found = new ArrayList<>();
        SmartConfigTask task = new SmartConfigTask(true).setContext(RuntimeEnvironment.getApplication()).setTimeout(30000)
                .setCallback(new MSDataCallback<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        found.add(result);
                    }

                    @Override
                    public void onError(MSErrorMessage errorMessage) {
                    }
                });
        try {
            task.run();
            for (int i = 0; i < 100 && found.isEmpty(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            task.cancel();
            UdpScanManager.getInstance().removeListener(otherSearch);
            appliance.stop();
        }

        assertEquals(1, found.size());
        assertTrue(found.get(0) instanceof MSDeviceScanResult);
        assertEquals("000000P0000000Q1A2B3C4D5E6F0000", ((MSDeviceScanResult) found.get(0)).getDeviceSN().trim());
    }
}
