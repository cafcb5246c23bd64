/*
 * Runs a single Bluetooth LE manager that scans for advertisements, creates one GATT connection
 * manager per mac and tracks it first in connectingDevices and then in connectedDevices. Two
 * per-mac callback sets, pendingConnectCallbacks and statusListeners, receive that device's
 * events. connect() attaches a ConnectCallbackDispatcher to each device; the dispatcher moves the
 * device between the two maps and passes each event on to both callback sets. Scans use the
 * adapter's startLeScan with one shared leScanCallback, are ended by a Handler timer and are
 * counted in a sliding window of recent start times. release() tears down this state and clears
 * the singleton, so the next getInstance() builds a new manager.
 */
package com.branoro.iot.msmart;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.iot.msmart.ble.ErrorCodes;
import com.branoro.iot.msmart.ble2.BleAdvertParser;
import com.branoro.iot.msmart.ble2.BleScanner;
import com.branoro.iot.msmart.ble2.BleScanner2;
import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.ThreadPools;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.devices.GattConnectionManager;
import com.branoro.iot.msmart.devices.NotifyBleConnection;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.model.MSBleScanInfo;
import com.branoro.iot.msmart.receiver.MSBluetoothListenerReceiver;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BLEDevice 管理类，主要负责控制 Ble 设备连接以及连接状态的管理
 */


public class BleDeviceManager implements BleManager {

    /**
     * Created by getInstance() and set back to null by release(); volatile so other threads see
     * the cleared or new value.
     */
    public static volatile BleDeviceManager instance;
    // 已连接的设备，key：设备 mac
    public Map<String, GattConnectionManager> connectedDevices;
    /**
     * Callbacks passed to connect(), keyed by mac; they receive the connect result and, while they
     * stay registered, every later data and RSSI event from the dispatcher.
     */
    public Map<String, Set<MSBleScanCallback>> pendingConnectCallbacks;
    /**
     * Devices whose connect() has been started but that have not yet reported success;
     * ConnectCallbackDispatcher moves them to connectedDevices or removes them.
     */
    public Map<String, GattConnectionManager> connectingDevices;
    // 用于存放设备连接监听接口，key：device mac
    public Map<String, Set<MSBleScanCallback>> statusListeners;

    /**
     * Built once and reused, because Handler.removeCallbacks can only cancel a pending stop if it
     * is given the same Runnable object.
     */
    public Runnable stopScanRunnable;

    /**
     * 用于延时停止扫描的 Handler，绑定创建时所在线程的 Looper
     */
    public Handler handler;
    // 蓝牙搜索结果回调
    public MSBleScanCallback scanCallback;
    /**
     * Start times in milliseconds, oldest first, used by allowScanNow; refused attempts are
     * recorded as well.
     */
    public Queue<Long> scanTimestamps;
    /**
     * Runs on a single daemon thread from ManagerThreadFactory and is shut down in release().
     */
    public ExecutorService executor;
    /**
     * Bluetooth on/off receiver; each registration first removes the previous one, so at most one
     * is registered through this field.
     */
    public MSBluetoothListenerReceiver stateReceiver;

    // startScan 的结果码
    public static int RESULT_SUCCESS;
    /**
     * RESULT_SUCCESS above has no initializer, so it is 0, the same value startScan returns when a
     * scan is already running.
     */
    public static int RESULT_FAILED = 1;
    public static int RESULT_RATE_LIMITED = 2;
    public static int RESULT_UNSUPPORTED = 3;

    // scan period param
    public static final int RATE_WINDOW_MS = 30000;
    // max scans within the period
    public static final int MAX_RECENT_SCANS = 5;

    /**
     * True from the start of a scan until stopScan; stopLeScan and onStopScan run only while it is
     * set.
     */
    public boolean scanning;
    /**
     * Turns raw advertisement results into calls on scanCallback; set to null by release().
     */
    public BleScanner scanHelper;
    // bluetooth adapter
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Filled in only on API 21 and above; stays null on older releases or when the device has no
     * adapter.
     */
    public BluetoothLeScanner leScanner;
    public String TAG = BleDeviceManager.class.getSimpleName();
    // leScan callback
    public BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * BleDeviceManager 单例模式
     * 双重 synchronized（锁类）实现的单例模式
     */
    public static BleDeviceManager getInstance() {
        // The whole check runs under the class lock, so two threads can never each create an
        // instance.
        synchronized (BleDeviceManager.class) {
            if (instance == null) {
                synchronized (BleDeviceManager.class) {
                    if (instance == null) {
                        instance = new BleDeviceManager();
                    }
                }
            }
            return instance;
        }
    }

    public BleDeviceManager() {

        // 需要初始化一个线程池，参数一是最大并发数，参数二为自定义的线程工厂
        executor = Executors.newFixedThreadPool(1, new ManagerThreadFactory(this));
        connectedDevices = new HashMap<>();
        connectingDevices = new HashMap<>();

        // 当前线程没有 Looper 时先创建
        if (Looper.myLooper() == null) {
            // A Handler needs a Looper, so one is prepared for the constructing thread when it has
            // none. The stop-scan timer then runs on whichever thread built the manager.
            Looper.prepare();
        }
        handler = new Handler(Looper.myLooper());
        scanTimestamps = new LinkedList<>();
        // 初始化statusListener, 用于记录 mac 监听的 connectsCallback
        statusListeners = new HashMap<>();
        pendingConnectCallbacks = new HashMap<>();
        // 创建扫描结果处理器
        scanHelper = new BleScanner2();

        // Without an adapter the constructor returns early, leaving leScanCallback null;
        // isSupportBle() then reports false and startScan reports RESULT_UNSUPPORTED.
        if (bluetoothAdapter == null || leScanner == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
        }
        ensureLeScanCallback();
    }

    // 供回调类访问管理器状态的静态方法
    public static Set getStatusListeners(BleDeviceManager manager, String deviceMac) {
        // Returns the live stored set, or a new empty set when the mac has none; adding to that
        // empty set registers nothing.
        Set<MSBleScanCallback> callbacks = manager.statusListeners.get(deviceMac);
        return callbacks == null ? new HashSet<>() : callbacks;
    }

    public static void unregisterStateReceiver(BleDeviceManager manager) {
        manager.removeStateReceiver();
    }

    public static String getTag(BleDeviceManager manager) {
        return manager.TAG;
    }

    public static Set getPendingCallbacks(BleDeviceManager manager, String deviceMac) {
        Set<MSBleScanCallback> callbacks = manager.pendingConnectCallbacks.get(deviceMac);
        return callbacks == null ? new HashSet<>() : callbacks;
    }

    public static Map getConnectedDevices(BleDeviceManager manager) {
        return manager.connectedDevices;
    }

    public static Map getConnectingDevices(BleDeviceManager manager) {
        return manager.connectingDevices;
    }

    public static Map getPendingCallbackMap(BleDeviceManager manager) {
        return manager.pendingConnectCallbacks;
    }


    /**
     * Despite the name, returns the stored set itself rather than a copy, or a new empty set when
     * the mac has no entry.
     */
    private Set<MSBleInfoCallback> copyStatusListeners(String deviceMac) {
        Set infoCallbacks;
        Set<MSBleScanCallback> callbacks = statusListeners.get(deviceMac);
        if (callbacks == null) {
            infoCallbacks = new HashSet();
        } else {
            infoCallbacks = callbacks;
        }
        return infoCallbacks;
    }

    private Set<MSBleInfoCallback> copyPendingCallbacks(String deviceMac) {
        Set infoCallbacks;
        Set<MSBleScanCallback> callbacks = pendingConnectCallbacks.get(deviceMac);
        if (callbacks == null) {
            infoCallbacks = new HashSet();
        } else {
            infoCallbacks = callbacks;
        }
        return infoCallbacks;
    }


    /**
     * Callbacks are kept in a HashSet per mac, so passing the same callback twice for one mac
     * stores it once.
     */
    private void addPendingCallback(String deviceMac, MSBleInfoCallback callback) {
        Set callbacks = pendingConnectCallbacks.get(deviceMac);
        if (callbacks == null) {
            callbacks = new HashSet<>();
        }
        callbacks.add(callback);
        pendingConnectCallbacks.put(deviceMac, callbacks);
    }


    /**
     * Leaves the set in the map even when it becomes empty.
     */
    private void removePendingCallback(String deviceMac, MSBleInfoCallback callback) {
        Set<MSBleScanCallback> callbacks = pendingConnectCallbacks.get(deviceMac);
        if (callbacks == null) {
            return;
        }
        callbacks.remove(callback);
    }


    /**
     * Empties the set before removing it, so code that still holds a reference to it sees no
     * callbacks.
     */
    private void clearPendingCallbacks(String deviceMac) {
        Set<MSBleScanCallback> callbacks = pendingConnectCallbacks.get(deviceMac);
        if (callbacks == null) {
            return;
        }
        callbacks.clear();
        pendingConnectCallbacks.remove(deviceMac);
    }


    /**
     * 从已经连接的设备中获取
     */
    public final GattConnectionManager getConnectedDevice(MSBleScanInfo info) {
        return connectedDevices.get(info.getMac());
    }


    private boolean isConnecting(MSBleScanInfo info) {
        return getConnectingDevice(info) != null;
    }

    public final GattConnectionManager getConnectingDevice(MSBleScanInfo info) {
        return connectingDevices.get(info.getMac());
    }

    /**
     * Replaces the scan helper and re-reads the adapter and scanner whenever either is missing,
     * for example after release() has set the adapter to null.
     */
    private void resetScanSession() {
        scanHelper = new BleScanner2();
        if (bluetoothAdapter == null || leScanner == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
        }
        ensureLeScanCallback();
    }

    /**
     * Any pending stop is cancelled first, so each call restarts the timer. Example: a duration of
     * 10 posts the stop 10 * 1000 = 10000 ms later. A duration of 0 or less leaves no timer, and
     * the scan runs until stopScan() is called.
     */
    private void scheduleStopScan(int durationSeconds) {
        if (stopScanRunnable != null && handler != null) {
            handler.removeCallbacks(stopScanRunnable);
        }

        if (durationSeconds > 0) {
            if (stopScanRunnable == null) {
                stopScanRunnable = () -> {
                    onScanTimeout();
                };
            }
            handler.postDelayed(stopScanRunnable, durationSeconds * 1000);
        }
    }

    private void onScanTimeout() {
        stopScan();
    }

    /**
     * One callback instance is kept because stopLeScan must receive the same object that was
     * passed to startLeScan.
     */
    private void ensureLeScanCallback() {
        if (leScanCallback == null) {
            leScanCallback = (device, rssi, scanRecord) -> dispatchScanResult(device, rssi, scanRecord);
        }
    }

    /**
     * Results that arrive after stopScan has cleared scanCallback are dropped here.
     */
    private void dispatchScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device == null) {
            return;
        }
        if (scanCallback != null) {
            scanHelper.onScanResult(device, rssi, scanRecord, scanCallback);
        }
    }

    /**
     * Registers the same receiver setup that enableBle builds inline. Without an app context, no
     * receiver is registered and the outcome is reported only by enableBluetooth's direct posts.
     */
    private void registerStateReceiver(MSBleOpenListener openListener) {
        removeStateReceiver();
        if (MSClientContext.getInstance().getAppContext() == null) {
            return;
        }
        stateReceiver = new MSBluetoothListenerReceiver(new OpenListenerWrapper(this, openListener));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // On API 33 and above the export flag is passed explicitly when registering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MSClientContext.getInstance().getAppContext().registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            MSClientContext.getInstance().getAppContext().registerReceiver(stateReceiver, intentFilter);
        }
    }

    private void removeStateReceiver() {
        if (stateReceiver == null) {
            return;
        }
        // When the app context is missing, stateReceiver keeps its value.
        if (MSClientContext.getInstance().getAppContext() == null) {
            return;
        }
        MSClientContext.getInstance().getAppContext().unregisterReceiver(stateReceiver);
        stateReceiver = null;
    }

    /**
     * Runs on a pool thread. If enable() returns true and the adapter already reports enabled,
     * success is posted at once. If it returns true but the adapter is not yet on, the outcome is
     * left to the state receiver. A false return posts failure.
     */
    private void enableBluetooth(MSBleOpenListener listener) {
        try {
            boolean status = bluetoothAdapter.enable();
            if (status) {
                if (isBleEnable() && handler != null) {
                    handler.post(() -> notifyEnableSuccess(listener));
                }
            } else if (handler != null) {
                handler.post(() -> notifyEnableFailed(listener));
            }
        } catch (Exception e) {
            // If enabling throws, the listener gets the failure and the receiver is removed.
            handler.post(() -> {
                notifyEnableFailed(listener);
                removeStateReceiver();
            });
        }
    }

    /**
     * Both the success and failure paths unregister the state receiver after telling the listener,
     * but only when a listener was given.
     */
    private void notifyEnableSuccess(MSBleOpenListener MSBleOpenListener) {
        if (MSBleOpenListener != null) {
            MSBleOpenListener.onSuccess();
            removeStateReceiver();
        }
    }

    private void notifyEnableFailed(MSBleOpenListener listener) {
        if (listener != null) {
            listener.offSuccess();
            removeStateReceiver();
        }
    }

    @Override
    public MSBleScanInfo bleAdvDicWithPeripheral(BluetoothDevice device, int rssi, byte[] advDic) {
        // Parsing is left entirely to BleAdvertParser.
        return BleAdvertParser.parseScanInfo(device, rssi, advDic);
    }

    @Override
    public void connect(Context context, final MSBleScanInfo info, MSBleInfoCallback connectCallback) {

        // A missing mac fails with errorCodeMacEmpty before any map is touched.
        if (info == null || TextUtils.isEmpty(info.getMac())) {
            connectCallback.connectFail(new MSErrorMessage(ErrorCodes.errorCodeMacEmpty, "mac isnull"));
            return;
        }

        // An already connected mac adds the caller to the pending set and reports success at once
        // with the existing gatt, so this callback also receives later events.
        if (isConnected(info)) {
            SdkLogger.logInfo(TAG, "设备已连接 = " + info.getMac());
            addPendingCallback(info.getMac(), connectCallback);
            connectCallback.connectSuccess(getConnectedDevice(info).getGatt());
            return;
        }

        // A mac that is still connecting only queues the caller; the running attempt's dispatcher
        // reports the result to it.
        if (isConnecting(info)) {
            SdkLogger.logInfo(TAG, "设备正在连接 = " + info.getMac());
            addPendingCallback(info.getMac(), connectCallback);
            return;
        }
        SdkLogger.logInfo(TAG, "开始设备连接 = " + info.getMac());
        GattConnectionManager deviceToConnect = null;


        if (info.isMSDevice()) {
            // 构造要连接到的设备 售后与正常
            if (info.isAfterSales()) {
                // 说明是售后设备
                try {
                    // The class name is built from the protocol version. For example, a proVersion
                    // of 2 looks up MSBleAfterSales2Device in the aftersales.devices package,
                    // which must have a public constructor taking the mac string.
                    Class clazz = Class.forName("com.branoro.iot.msmart.aftersales.devices.MSBleAfterSales" + info.getProVersion() + "Device");
                    Constructor constructor = clazz.getConstructor(String.class);
                    deviceToConnect = (GattConnectionManager) constructor.newInstance(info.getMac());
                } catch (
                        ClassNotFoundException e) {
                    e.printStackTrace();
                    // A failed after-sales lookup is only logged; deviceToConnect stays null, so
                    // the regular lookup below runs.
                    SdkLogger.logInfo(TAG, "找不到售后协商的版本" + e.getMessage());
                } catch (
                        Exception e) {
                    e.printStackTrace();
                    SdkLogger.logInfo(TAG, "找不到售后协商的版本2" + e.getMessage());
                }
            }

            if (deviceToConnect == null) {
                // 非售后设备或售后设备构造失败，按正常设备构造
                try {
                    Class clazz = Class.forName("com.branoro.iot.msmart.devices.MSBle" + info.getProVersion() + "Device");
                    Constructor constructor = clazz.getConstructor(String.class);
                    deviceToConnect = (GattConnectionManager) constructor.newInstance(info.getMac());
                } catch (
                        ClassNotFoundException e) {
                    e.printStackTrace();
                    // When no regular class exists for the version, the connect fails with
                    // errorCodeUnsupportedVersion and returns, so no map entries are left behind.
                    connectCallback.connectFail(new MSErrorMessage(ErrorCodes.errorCodeUnsupportedVersion, "not support version by class not found"));
                    return;
                } catch (
                        Exception e) {
                    e.printStackTrace();
                    connectCallback.connectFail(new MSErrorMessage(ErrorCodes.errorCodeUnsupportedVersion, "not support version"));
                    return;
                }
            }
        } else {
            // Not MS Device.
            deviceToConnect = new NotifyBleConnection(info.getMac());
        }
        // Every event from the device passes through this dispatcher, which updates the maps and
        // calls both callback sets.
        deviceToConnect.setInfoCallback(new ConnectCallbackDispatcher(this, info, deviceToConnect));

        // Both entries are made before connect(), so any result the device reports finds this
        // caller's callback and is matched to this device in connectingDevices.
        addPendingCallback(deviceToConnect.getMac(), connectCallback);
        connectingDevices.put(deviceToConnect.getMac(), deviceToConnect);
        deviceToConnect.connect(context, bluetoothAdapter, false, true);
    }

    @Override
    public void disconnect(MSBleScanInfo scanInfo) {

        if (scanInfo == null || TextUtils.isEmpty(scanInfo.getMac())) {
            return;
        }

        // Disconnecting releases the device and drops its pending connect callbacks, but
        // statusListeners for the mac stay registered.
        if (connectedDevices.get(scanInfo.getMac()) != null) {
            connectedDevices.get(scanInfo.getMac()).release();
            clearPendingCallbacks(scanInfo.getMac());
            connectedDevices.remove(scanInfo.getMac());
        }

        // Both maps are checked, so an attempt that is still in progress is also released and
        // forgotten.
        if (connectingDevices.get(scanInfo.getMac()) != null) {
            connectingDevices.get(scanInfo.getMac()).release();
            clearPendingCallbacks(scanInfo.getMac());
            connectingDevices.remove(scanInfo.getMac());
        }
    }


    @Override
    public void enableBle(MSBleOpenListener listener) {

        // Without an adapter the listener is never called.
        if (bluetoothAdapter == null) {
            return;
        }
        removeStateReceiver();
        //注册广播接听蓝牙开关
        if (MSClientContext.getInstance().getAppContext() != null) {
            stateReceiver = new MSBluetoothListenerReceiver(new OpenListenerWrapper(this, listener));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MSClientContext.getInstance().getAppContext().registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                MSClientContext.getInstance().getAppContext().registerReceiver(stateReceiver, intentFilter);
            }
        }
        // enable() is called off the caller's thread, on the shared cached pool.
        ThreadPools.getCachePool().execute(() -> {
            enableBluetooth(listener);
        });
    }

    @Override
    public boolean isBleEnable() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }

        return false;
    }

    @Override
    public boolean isConnected(MSBleScanInfo info) {
        GattConnectionManager device = getConnectedDevice(info);
        if (device != null) {
            // A device that is present in connectedDevices still counts only if its own
            // isConnected() agrees.
            return device.isConnected();
        }
        return false;
    }

    @Override
    public boolean isSupportBle() {
        return bluetoothAdapter != null;
    }


    @Override
    public void read(MSBleScanInfo device, String sUuid, String cUuid, MSCallback callback) {

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            callback.onError(new MSErrorMessage(-1, "device info error"));
            return;
        }

        // Only presence in connectedDevices is checked here; the device's own connection state is
        // not.
        if (connectedDevices.get(device.getMac()) == null) {
            callback.onError(new MSErrorMessage(-1, "device is not connect"));
            return;
        }

        connectedDevices.get(device.getMac()).readCharacteristic(sUuid, cUuid, callback);

    }

    @Override
    public void addConnectStatusChangeListener(String mac, MSBleInfoCallback callback) {
        // Listeners are kept per mac and stay registered across connects and disconnects; only
        // release() clears them.
        Set callbacks = statusListeners.get(mac);
        if (callbacks == null) {
            callbacks = new HashSet<>();
        }
        callbacks.add(callback);
        statusListeners.put(mac, callbacks);
    }


    @Override
    public void removeConnectStatusChangeListener(String mac, MSBleInfoCallback callback) {
        Set<MSBleScanCallback> callbacks = statusListeners.get(mac);
        if (callbacks == null) {
            return;
        }
        callbacks.remove(callback);
    }

    /** Nothing to start: the constructor takes the adapter and its scanner. */
    @Override
    public void initialize() {
    }

    /** The same teardown as release(). */
    @Override
    public void shutdown() {
        release();
    }

    /**
     * 释放BLE控制逻辑相关资源
     */
    @Override
    public void release() {

        // Stops any running scan first, while the adapter, handler and scanCallback are still set.
        stopScan();

        // Connection managers are released but both maps keep their entries.
        for (String key : connectedDevices.keySet()) {
            GattConnectionManager connectionManager = connectedDevices.get(key);
            if (connectionManager != null) {
                connectionManager.release();
            }
        }

        for (String key : connectingDevices.keySet()) {
            GattConnectionManager connectionManager = connectingDevices.get(key);
            if (connectionManager != null) {
                connectionManager.release();
            }
        }

        statusListeners.clear();

        if (scanHelper != null) {
            scanHelper.stop();
            scanHelper = null;
        }

        bluetoothAdapter = null;
        executor.shutdown();

        //清空消息列表
        handler.removeCallbacksAndMessages(null);

        handler = null;
        stopScanRunnable = null;
        executor = null;
        // Clearing the singleton makes the next getInstance() construct a new manager with fresh
        // maps and Handler.
        instance = null;

    }

    @Override
    public int startScan(MSBLEModuleType type, int duration, MSBleScanCallback scanCallback) {
        // The callback and module type are stored even when the call returns RESULT_UNSUPPORTED.
        this.scanCallback = scanCallback;
        scanHelper.setModuleType(type);
        if (!isSupportBle() || !isBleEnable()) {
            return RESULT_UNSUPPORTED;
        }
        // A scan that is already running only has its stop timer restarted and returns 0.
        if (scanning) {
            scheduleStopScan(duration);
            return 0;
        }

        int result = RESULT_FAILED;
        long mclickTime = System.currentTimeMillis();
        // 限制扫描次数
        boolean rateLimit = !allowScanNow(mclickTime);
        if (rateLimit) {
            result = RESULT_RATE_LIMITED;
        }

        scanning = true;
        scheduleStopScan(duration);

        boolean started = false;
        if (bluetoothAdapter != null && leScanCallback != null) {
            if (!isBleEnable()) {
                return RESULT_UNSUPPORTED;
            }
            started = bluetoothAdapter.startLeScan(leScanCallback);
        }
        // When the scan does not start, the flag and the timer posted just above are undone so no
        // stop is left pending.
        if (!started) {
            scanning = false;
            handler.removeCallbacks(stopScanRunnable);
        }
        if (result != RESULT_RATE_LIMITED) {
            result = started ? RESULT_SUCCESS : RESULT_FAILED;
        }
        // Every non-zero result is also reported through the callback's onError, using the result
        // code as the error code.
        if (result != RESULT_SUCCESS && this.scanCallback != null) {
            this.scanCallback.onError(new MSErrorMessage(result, "start scan fail"));
        }
        SdkLogger.logDebug(TAG, "startScan");
        return result;
    }

    /**
     * Example: with six stored times 0, 1000 … 5000 and now = 10000, the queue holds more than
     * five entries and 10000 - 0 < 30000, so now is appended and false is returned. With now =
     * 40000 the oldest entry is dropped, five remain, and the call is allowed.
     */
    private boolean allowScanNow(long now) {
        while (scanTimestamps.size() > MAX_RECENT_SCANS) {
            long value = now - scanTimestamps.peek();
            if (value < RATE_WINDOW_MS) {
                scanTimestamps.offer(now);
                return false;
            }
            scanTimestamps.poll();
        }
        scanTimestamps.offer(now);
        return true;
    }

    @Override
    public void stopScan() {

        // onStopScan is called only when a scan was running. The fields below are reset on every
        // call, so scan results that arrive afterwards are dropped by dispatchScanResult.
        if (scanning) {
            try {
                if (bluetoothAdapter != null && leScanCallback != null) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
                SdkLogger.logDebug(TAG, "stop scan");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (scanCallback != null) {
                scanCallback.onStopScan();
            }
            if (scanHelper != null) {
                scanHelper.start();
            }
        }
        scanning = false;
        scanCallback = null;
        handler.removeCallbacks(stopScanRunnable);
    }

    @Override
    public void write(MSBleScanInfo device, String sUuid, String cUuid, byte[] data, MSCallback callback) {

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            callback.onError(new MSErrorMessage(-1, "device info error"));
            return;
        }

        // The same checks as read(): a bad mac or an unconnected mac is reported with code -1
        // before any write.
        if (connectedDevices.get(device.getMac()) == null) {
            callback.onError(new MSErrorMessage(-1, "device is not connect"));
            return;
        }

        connectedDevices.get(device.getMac()).writeCharacteristic(sUuid, cUuid, data, callback);

    }


}
