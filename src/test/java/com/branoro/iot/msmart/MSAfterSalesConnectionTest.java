package com.branoro.iot.msmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.model.MSBleScanInfo;
import com.branoro.stub.device.BleAppliance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The after-sales connection as CssBluetoothPlugin makes it (MSAfterSalesConnection): the scan tells
 * the after-sales appliance by its record, the kit connects it and runs the certificate key
 * exchange, and refuses the appliance, whose certificates the maker's root did not sign; reads on
 * the refused device answer that it is not connected.
 */
@RunWith(RobolectricTestRunner.class)
public class MSAfterSalesConnectionTest {

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void anApplianceTheMakerDidNotCertifyIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        BleAppliance appliance = BleAppliance.installAfterSales(app, "bugu_ac_a5c0", "C8:47:8C:10:44:55",
                "0000AC21101234567890ABCDEF00A5C0");
        MSConfig config = new MSConfig();
        config.appId = "YOUR_APP_ID";
        config.appKey = "YOUR_APP_KEY";
        MSInterface.getInstance().initSDK(app, MSInterface.WorkMode.INLAND_OBM, config);

        AtomicReference<MSBleScanInfo> found = new AtomicReference<>();
        MSBLEDeviceManager.getInstance().startScan(MSBLEModuleType.ALL, 10, new MSBleScanCallback() {
            @Override
            public void onComplete(MSBleScanInfo info) {
                if (info.getName().endsWith("a5c0")) {
                    found.set(info);
                    MSBLEDeviceManager.getInstance().stopScan();
                }
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
            }
        });
        waitUntil(() -> found.get() != null);
        MSBleScanInfo info = found.get();
        assertTrue(info.isAfterSales());
        assertEquals(3, info.getProVersion());

        AtomicReference<MSErrorMessage> refused = new AtomicReference<>();
        MSAfterSalesConnection.getInstance().deviceAfterSalesConnect(info, new MSBleAfterSalesConnectCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                refused.set(errorMessage);
            }
        });
        waitUntil(() -> refused.get() != null);
        assertEquals(1, appliance.received.size()); // its key exchange request, answered with the certificates
        assertEquals(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DISCONNECT, refused.get().getErrorCode());
        assertFalse(MSBLEDeviceManager.getInstance().isConnected(info));

        AtomicReference<MSErrorMessage> read = new AtomicReference<>();
        MSAfterSalesConnection.getInstance().readSn(info.getMac(), new MSDataCallback<String>() {
            @Override
            public void onComplete(String sn) {
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                read.set(errorMessage);
            }
        });
        assertEquals(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, read.get().getErrorCode());
    }
}
