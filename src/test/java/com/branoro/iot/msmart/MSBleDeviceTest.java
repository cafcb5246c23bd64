package com.branoro.iot.msmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.control.ble.MSDeviceDirectConnectCallback;
import com.branoro.iot.msmart.control.ble.auth.BleTokenAuth;
import com.branoro.iot.msmart.control.ble.bean.MSDirectConnectBean;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.model.MSBleScanInfo;
import com.branoro.stub.device.BleAppliance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The kit's BLE device layer against the appliance stand-in: a scan finds it by its advertised
 * name and record, the kit's key exchange and token check connect it, a command written reaches it
 * and its answer comes back to the transport listener.
 */
@RunWith(RobolectricTestRunner.class)
public class MSBleDeviceTest {

    private static final String ADDRESS = "C8:47:8C:10:22:33";
    private static final String SERIAL = "0000AC21101234567890ABCDEF001234";
    private static final String TOKEN = "5a5a17e2a8b64c10";

    private Application app;
    private BleAppliance appliance;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        appliance = BleAppliance.install(app, "bugu_ac_7c1f", ADDRESS, SERIAL, TOKEN);
        MSConfig config = new MSConfig();
        config.appId = "YOUR_APP_ID";
        config.appKey = "YOUR_APP_KEY";
        MSInterface.getInstance().initSDK(app, MSInterface.WorkMode.INLAND_OBM, config);
    }

    /** Lets the radio's time pass until done holds. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private MSBleScanInfo scan() throws InterruptedException {
        AtomicReference<MSBleScanInfo> found = new AtomicReference<>();
        MSBLEDeviceManager.getInstance().startScan(MSBLEModuleType.ALL, 10, new MSBleScanCallback() {
            @Override
            public void onComplete(MSBleScanInfo info) {
                if (info.getName().endsWith("7c1f")) {
                    found.set(info);
                    MSBLEDeviceManager.getInstance().stopScan();
                }
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
            }
        });
        waitUntil(() -> found.get() != null);
        return found.get();
    }

    private Object connect(BleTokenAuth handler, MSBleScanInfo info, String token) throws InterruptedException {
        handler.setContext(app);
        AtomicReference<Object> result = new AtomicReference<>();
        handler.startConfig(info, token, new MSDeviceDirectConnectCallback() {
            @Override
            public void onComplete(MSDirectConnectBean bean) {
                result.set(bean);
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                result.set(errorMessage);
            }
        });
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void scanConnectWriteAndTheAnswerComesBack() throws Exception {
        MSBleScanInfo info = scan();
        assertEquals(ADDRESS, info.getMac());
        assertEquals(0, info.getProVersion());
        assertEquals(SERIAL.substring(9, 17), info.getSn8());
        assertTrue(info.isMSDevice());

        // a token the appliance did not issue fails the check after the key exchange
        Object refused = connect(new BleTokenAuth(), info, "0011223344556677");
        assertEquals(MSErrorCode.TransportErrorCode.CODE_BLE_CHECK_TOKEN_FAILED, ((MSErrorMessage) refused).getErrorCode());

        BleTokenAuth handler = new BleTokenAuth();
        Object connected = connect(handler, info, TOKEN);
        assertEquals(ADDRESS, ((MSDirectConnectBean) connected).getMac());
        assertTrue(MSBLEDeviceManager.getInstance().isConnected(info));

        List<byte[]> answers = new ArrayList<>();
        handler.setTransportListener((mac, type, data) -> answers.add(data));
        AtomicReference<Object> written = new AtomicReference<>();
        handler.sendRawData(new byte[]{2, 21}, new MSCallback() {
            @Override
            public void onComplete() {
                written.set("ok");
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                written.set(errorMessage);
            }
        });
        waitUntil(() -> !answers.isEmpty());
        assertEquals("ok", written.get());
        assertArrayEquals(new byte[]{2, 21}, appliance.received.get(0));
        assertArrayEquals(new byte[]{(byte) 0x82, 0, 21}, answers.get(0));

        MSBLEDeviceManager.getInstance().disconnect(info);
        waitUntil(() -> !MSBLEDeviceManager.getInstance().isConnected(info));
    }
}
