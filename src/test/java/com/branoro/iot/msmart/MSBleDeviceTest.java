package com.branoro.iot.msmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Looper;

import com.branoro.iot.msmart.ble2.BleScanner2;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.control.ble.MSDeviceDirectConnectCallback;
import com.branoro.iot.msmart.control.ble.MSBLEDirectConnectionType;
import com.branoro.iot.msmart.control.ble.MSBleDeviceStatusChangeListener;
import com.branoro.iot.msmart.control.ble.MSDeviceConfig;
import com.branoro.iot.msmart.control.ble.auth.BleConfigHandler;
import com.branoro.iot.msmart.control.ble.bean.MSDirectConnectBean;
import com.branoro.iot.msmart.control.ble.callback.IOTACallback;
import com.branoro.iot.msmart.controlproxy.ControlProxy;
import com.branoro.iot.msmart.devices.MSBle3Device;
import com.branoro.iot.msmart.entity.MSDevice;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The kit's BLE device layer against the appliance stand-in: a scan finds it by its advertised
 * name and record, the direct connection (key exchange, token check) connects it as CssBluetoothPlugin
 * asks, a command written reaches it and its answer comes back to the status listener.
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
        // each test has its own Bluetooth adapter: the managers holding the last one start afresh
        BleDeviceManager.instance = null;
        MSBLEDeviceManager.instance = null;
        MSDeviceDirectConnection.instance = null;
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

    /** Connects as CssBluetoothPlugin.connectDirect does: a single module by mac and token. */
    private Object connect(MSBleScanInfo info, String token) throws InterruptedException {
        MSDeviceConfig config = new MSDeviceConfig(info.getMac(), token, MSBLEDirectConnectionType.MS_SingleModule, info);
        config.context = app;
        AtomicReference<Object> result = new AtomicReference<>();
        MSDeviceDirectConnection.getInstance().deviceDirectConnection(config, new MSDeviceDirectConnectCallback() {
            @Override
            public void onComplete(MSDirectConnectBean bean) {
                result.set(bean);
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                result.set(errorMessage);
            }
        }, null, null);
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void anAdvertisementWhoseRecordRunsPastItsEndLeavesTheScanGoing() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        List<String> heard = new ArrayList<>();
        MSBleScanCallback callback = new MSBleScanCallback() {
            @Override
            public void onComplete(MSBleScanInfo info) {
                heard.add(info.getName());
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
            }
        };
        BleScanner2 scanner = new BleScanner2();
        // the second record says 32 bytes, but 3 follow
        scanner.onScanResult(adapter.getRemoteDevice("C8:47:8C:10:22:44"), -60,
                new byte[]{4, 0x09, 'a', 'b', 'c', 0x20, (byte) 0xFF, (byte) 0xA8, 0x06}, callback);
        scanner.onScanResult(adapter.getRemoteDevice("C8:47:8C:10:22:55"), -60, new byte[]{4, 0x09, 'x', 'y', 'z'}, callback);
        waitUntil(() -> heard.contains("xyz"));
    }

    @Test
    public void scanConnectWriteAndTheAnswerComesBack() throws Exception {
        MSBleScanInfo info = scan();
        assertEquals(ADDRESS, info.getMac());
        assertEquals(0, info.getProVersion());
        assertEquals(SERIAL.substring(9, 17), info.getSn8());
        assertTrue(info.isMSDevice());

        // a token the appliance did not issue fails the check after the key exchange
        Object refused = connect(info, "0011223344556677");
        assertEquals(MSErrorCode.TransportErrorCode.CODE_BLE_CHECK_TOKEN_FAILED, ((MSErrorMessage) refused).getErrorCode());

        Object connected = connect(info, TOKEN);
        assertEquals(ADDRESS, ((MSDirectConnectBean) connected).getMac());
        assertTrue(MSBLEDeviceManager.getInstance().isConnected(info));

        List<byte[]> answers = new ArrayList<>();
        MSDeviceDirectConnection.getInstance().addStatusChangeListener(ADDRESS, new MSBleDeviceStatusChangeListener() {
            @Override
            public void onError(MSErrorMessage error) {
            }

            @Override
            public void onStatusChange(Map<String, Object> data) {
            }

            @Override
            public void onDataChange(int code, byte[] data) {
                answers.add(data);
            }
        });
        AtomicReference<Object> written = new AtomicReference<>();
        MSDeviceDirectConnection.getInstance().directBleWriteData(ADDRESS, new byte[]{2, 21}, new MSCallback() {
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

        MSDeviceDirectConnection.getInstance().disconnect(ADDRESS);
        waitUntil(() -> !MSBLEDeviceManager.getInstance().isConnected(info));
    }

    @Test
    public void aConnectMadeFromAFailureCallbackIsAnsweredByItsOwnAttempt() throws Exception {
        MSBleScanInfo info = scan();
        BleDeviceManager manager = BleDeviceManager.getInstance();
        AtomicReference<Object> retried = new AtomicReference<>();
        MSBleInfoCallback retry = new MSBleInfoCallback() {
            @Override
            public void connectSuccess(BluetoothGatt gatt) {
                retried.set(gatt);
            }

            @Override
            public void connectFail(MSErrorMessage errorMessage) {
                retried.set(errorMessage);
            }
        };
        // an attempt in progress whose caller connects again when it fails
        BleDeviceManager.getPendingCallbackMap(manager).put(ADDRESS, new HashSet<>(Collections.singleton(new MSBleInfoCallback() {
            @Override
            public void connectSuccess(BluetoothGatt gatt) {
            }

            @Override
            public void connectFail(MSErrorMessage errorMessage) {
                manager.connect(app, info, retry);
            }
        })));
        new ConnectCallbackDispatcher(manager, info, null).connectFail(new MSErrorMessage(-1, "gatt error"));

        waitUntil(() -> retried.get() != null);
        assertTrue(String.valueOf(retried.get()), retried.get() instanceof BluetoothGatt);
        manager.disconnect(info);
    }

    @Test
    public void theAppliancesAnswerReachesTheControlProxyWithNoStatusListener() throws Exception {
        MSBleScanInfo info = scan();
        MSDeviceDirectConnection connection = MSDeviceDirectConnection.getInstance();
        connect(info, TOKEN);
        MSDevice device = new MSDevice();
        device.setDeviceID("7c1f");
        device.setDeviceSN(SERIAL);
        device.setMac(ADDRESS);
        MSDeviceControlManager.getInstance().addDevice(device);
        List<byte[]> received = new ArrayList<>();
        connection.proxies.put(ADDRESS, new ControlProxy(device.getDeviceID(), ADDRESS, null) {
            @Override
            public void onDataReceived(byte[] data) {
                received.add(data);
            }

            @Override
            public void sendCommand(int type, Map param, Map data, MSDataCallback<byte[]> callback) {
            }

            @Override
            public void queryStatus(byte[] data, MSDataCallback<Map<String, Object>> callback) {
            }

            @Override
            public void notifyError(MSErrorMessage errorMessage) {
            }

            @Override
            public void notifyComplete() {
            }
        });

        connection.directBleWriteData(ADDRESS, new byte[]{3}, new MSCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
            }
        });
        waitUntil(() -> !received.isEmpty());
        assertArrayEquals(new byte[]{(byte) 0x83, 0, 26}, received.get(0));
        connection.disconnect(ADDRESS);
        MSDeviceControlManager.getInstance().removeDevice(device.getDeviceID());
    }

    @Test
    public void noOtaStartsOnAVersion3DeviceWhoseMtuIsTooSmall() {
        BleConfigHandler handler = new BleConfigHandler() {
            @Override
            public void onStepStart() {
            }

            @Override
            public void onStepFinish() {
            }

            @Override
            public void onStepFail() {
            }

            @Override
            public void onDataReceived(int type, byte[] params) {
            }
        };
        handler.scanInfo = new MSBleScanInfo();
        handler.scanInfo.setProVersion(3);
        handler.device = new MSBle3Device(ADDRESS);
        List<MSErrorMessage> errors = new ArrayList<>();
        boolean started = handler.startOta("firmware.bin", new IOTACallback() {
            @Override
            public void onProgress(int status, int step, float progress) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                errors.add(errorMessage);
            }
        });
        assertFalse(started);
        assertEquals(-6, errors.get(0).getErrorCode());
        assertNull(BleConfigHandler.getOtaTask(handler));
    }

    @Test
    public void aFaultQueryOnADeviceWithoutAiFaultSupportIsAnsweredOnce() {
        BleConfigHandler handler = new BleConfigHandler() {
            @Override
            public void onStepStart() {
            }

            @Override
            public void onStepFinish() {
            }

            @Override
            public void onStepFail() {
            }

            @Override
            public void onDataReceived(int type, byte[] params) {
            }
        };
        handler.scanInfo = new MSBleScanInfo();
        handler.device = new MSBle3Device(ADDRESS);
        List<MSErrorMessage> errors = new ArrayList<>();
        MSDataCallback callback = new MSDataCallback() {
            @Override
            public void onComplete(Object data) {
            }

            @Override
            public void onError(MSErrorMessage errorMessage) {
                errors.add(errorMessage);
            }
        };
        handler.queryFaultStatus(callback);
        handler.queryFaultData(0, 1, 0, 0, callback);
        // each query is refused once, and nothing is sent to the device
        assertEquals(2, errors.size());
        assertEquals(-1, errors.get(0).getErrorCode());
        assertEquals(-1, errors.get(1).getErrorCode());
    }
}
