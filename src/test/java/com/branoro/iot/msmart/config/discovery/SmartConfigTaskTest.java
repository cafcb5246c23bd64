package com.branoro.iot.msmart.config.discovery;

import static org.junit.Assert.assertEquals;

import com.branoro.iot.msmart.MSConfig;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;
import com.branoro.iot.msmart.local.broadcast.UdpScanManager;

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
}
