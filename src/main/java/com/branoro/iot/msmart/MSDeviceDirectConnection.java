/*
 * Manages direct Bluetooth connections to devices, keyed by MAC address, and an optional control
 * proxy for each connected device. deviceDirectConnection picks a handshake handler by connection
 * type, parks it in connectingTasks and starts it. Once the handler sits in connections and
 * reports ready, the auth, fault, OTA, serial-number and raw-write methods delegate to it;
 * otherwise they fail with "device not connect". enableControlProxy then builds a local or MQTT
 * proxy, which updateDeviceStatus and queryDeviceStatus send through and which sendToProxy feeds
 * with incoming device data. All state lives in per-MAC maps on one shared instance, which the
 * callback classes reach through the static accessors at the end.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.control.ble.MSBLEDirectConnectionType;
import com.branoro.iot.msmart.control.ble.MSBleDeviceStatusChangeListener;
import com.branoro.iot.msmart.control.ble.MSDeviceConfig;
import com.branoro.iot.msmart.control.ble.MSDeviceDirectConnectCallback;
import com.branoro.iot.msmart.control.ble.auth.BleConfigHandler;
import com.branoro.iot.msmart.control.ble.auth.BleTokenAuth;
import com.branoro.iot.msmart.control.ble.auth.BleTokenHandler;
import com.branoro.iot.msmart.control.ble.auth.DeviceStateReader;
import com.branoro.iot.msmart.control.ble.bean.BleTransportType;
import com.branoro.iot.msmart.control.ble.bean.ControlProxyConfigParams;
import com.branoro.iot.msmart.control.ble.bean.ControlProxyType;
import com.branoro.iot.msmart.control.ble.bean.FaultDataBean;
import com.branoro.iot.msmart.control.ble.bean.FaultStatusBean;
import com.branoro.iot.msmart.control.ble.callback.IOTACallback;
import com.branoro.iot.msmart.controlproxy.ControlProxy;
import com.branoro.iot.msmart.controlproxy.local.LocalLuaControlProxy;
import com.branoro.iot.msmart.controlproxy.mqtt.MqttControlProxy;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSDeviceAuthType;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.model.MSBleScanInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MSDeviceDirectConnection {

    /**
     * Log tag used by every SdkLogger call in this class and handed to callback classes through
     * getTag.
     */
    public String tag = MSDeviceDirectConnection.class.getSimpleName();

    /**
     * Handlers whose handshake has finished. Every BLE operation below looks the MAC up here and
     * also requires isReady(), so a handler still in connectingTasks counts as not connected.
     */
    public Map<String, BleConfigHandler> connections = new HashMap<>();
    /**
     * Per-MAC listeners that sendToProxy hands decoded status or a device-lookup error to. A set
     * stays in the map even after it is emptied.
     */
    public Map<String, Set<MSBleDeviceStatusChangeListener>> statusListeners = new HashMap<>();
    /**
     * Handlers that are mid-handshake. A non-null entry makes deviceDirectConnection return early
     * for that MAC, and disconnect cancels and drops it.
     */
    public Map<String, BleConfigHandler> connectingTasks = new HashMap<>();

    /**
     * Proxies that updateDeviceStatus, queryDeviceStatus and sendToProxy route through.
     * disableControlProxy notifies them and removes them.
     */
    public Map<String, ControlProxy> proxies = new HashMap<>();
    /**
     * Proxies that enableControlProxy has started. An entry here makes later enable calls for the
     * MAC return early after registering their callback.
     */
    public Map<String, ControlProxy> connectingProxies = new HashMap<>();

    /**
     * Callbacks for connect results. registerConnectCallback adds to this before any connect
     * attempt is checked.
     */
    public Map<String, Set<MSDeviceDirectConnectCallback>> connectCallbacks = new HashMap<>();

    /**
     * Callbacks for proxy enabling. enableControlProxy adds them, and the static notifyComplete
     * and notifyError fire them; neither method empties the set, so a callback stays registered
     * for later notifications.
     */
    public Map<String, Set<MSCallback>> controlCallbacks = new HashMap<>();

    /**
     * Double-checked locking: the unlocked check skips the monitor once the instance exists. The
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static MSDeviceDirectConnection getInstance() {
        if (instance == null) {
            synchronized (MSDeviceDirectConnection.class) {
                if (instance == null) {
                    instance = new MSDeviceDirectConnection();
                }
            }
        }

        return instance;
    }

    /**
     * volatile, so a thread that passes the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    public volatile static MSDeviceDirectConnection instance;

    /**
     * Creates the set on first use and puts it back each time. A listener equal to one already
     * present is not added twice, since the set is a HashSet.
     */
    public void addStatusChangeListener(String mac, MSBleDeviceStatusChangeListener msBleDeviceStatusChangeListener) {

        Set<MSBleDeviceStatusChangeListener> listenerSet = statusListeners.get(mac);
        if (listenerSet == null) {
            listenerSet = new HashSet<>();
        }

        listenerSet.add(msBleDeviceStatusChangeListener);
        statusListeners.put(mac, listenerSet);
    }

    /**
     * Convenience overload: asks for a LOCALLUA proxy and passes a callback that ignores both
     * outcomes, so proxy-enable results never reach the caller.
     */
    public void deviceDirectConnection(MSDeviceConfig msDeviceConfig, MSDeviceDirectConnectCallback callback) {
        ControlProxyConfigParams controlProxyConfigParams = new ControlProxyConfigParams();
        controlProxyConfigParams.setControlProxyType(ControlProxyType.LOCALLUA);

        deviceDirectConnection(msDeviceConfig, callback,
                controlProxyConfigParams,
                new MSCallback() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(MSErrorMessage msErrorMessage) {

                    }
                });

    }

    public void deviceDirectConnection(MSDeviceConfig msDeviceConfig, MSDeviceDirectConnectCallback callback,
                                       ControlProxyConfigParams controlProxyConfigParams,
                                       MSCallback enableProxyCallback) {
        // The callback is registered before the checks below, so even a call refused because a
        // handshake is running still leaves its callback in connectCallbacks.
        registerConnectCallback(msDeviceConfig.getMac(), callback);
        // Already connected: the stored handler's bean is reported at once, with no new handshake
        // and no isReady check here. enableControlProxy does that check itself and reports a link
        // that is not ready to enableProxyCallback.
        if (connections.get(msDeviceConfig.getMac()) != null) {
            callback.onComplete(connections.get(msDeviceConfig.getMac()).getDirectConnectBean());

            // 使能proxy
            enableControlProxy(msDeviceConfig.getMac(), controlProxyConfigParams, enableProxyCallback);
        } else {
            if (connectingTasks.get(msDeviceConfig.getMac()) != null) {
                SdkLogger.logDebug(tag, "task is connecting");
                return;
            }

            // Without scan data, a minimal scan record is built from the MAC alone, with its
            // MSDevice flag set.
            MSBleScanInfo msBleScanInfo = msDeviceConfig.getMsBleScanInfo();
            if (msBleScanInfo == null) {
                msBleScanInfo = new MSBleScanInfo();
                msBleScanInfo.setMac(msDeviceConfig.getMac());
                msBleScanInfo.setMSDevice(true);
            }

            BleConfigHandler bleConfigHandler;
            // MS_SingleModule selects BleTokenAuth and MS_ComboModule selects BleTokenHandler. Any
            // other value, including null, falls through to DeviceStateReader.
            if (msDeviceConfig.getConnectionType() == MSBLEDirectConnectionType.MS_SingleModule) {
                bleConfigHandler = new BleTokenAuth();
            } else if (msDeviceConfig.getConnectionType() == MSBLEDirectConnectionType.MS_ComboModule) {
                bleConfigHandler = new BleTokenHandler();
            } else {
                bleConfigHandler = new DeviceStateReader();
            }
            bleConfigHandler.setContext(msDeviceConfig.getContext());

            // Put in connectingTasks before startConfig so a call made during the handshake sees
            // it and is refused above; moving it to connections is left to
            // DirectConnectCompleteCallback.
            connectingTasks.put(msDeviceConfig.getMac(), bleConfigHandler);

            // Completion is handled by DirectConnectCompleteCallback, which is handed this
            // instance, the config, the handler, and both proxy arguments.
            bleConfigHandler.startConfig(msBleScanInfo, msDeviceConfig.getBindCode(),
                    new DirectConnectCompleteCallback(this, msDeviceConfig, bleConfigHandler,
                            controlProxyConfigParams, enableProxyCallback));
        }
    }

    /**
     * Empties the MAC's connect-callback set but keeps the map entry, so later
     * registerConnectCallback calls reuse the same set.
     */
    void clearConnectCallbacks(String mac){
        Set<MSDeviceDirectConnectCallback> directConnectCallbacks = connectCallbacks.get(mac);
        if(directConnectCallbacks!=null){
            directConnectCallbacks.clear();
        }
    }

    /**
     * Like the other BLE operations below, this needs a handler in connections that reports
     * isReady(). Otherwise the callback gets a transport-failed "device not connect" error
     * synchronously, before this method returns.
     */
    public void queryAuthStatus(String mac, MSDataCallback<MSDeviceAuthType> callback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            bleConfigHandler.queryAuthStatus(callback);
        } else {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
        }
    }

    /**
     * Delegates to queryAuthType with both callbacks. On the not-connected path, only callback
     * receives the error, never dataCallback.
     */
    public void sendStartDeviceAuthOrder(String mac, MSDeviceAuthType type, MSCallback callback, MSDataCallback<MSDeviceAuthType> dataCallback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            bleConfigHandler.queryAuthType(callback, dataCallback);
        } else {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
        }
    }

    /**
     * Passes the requested auth type on to the handler together with both callbacks. When the
     * device is not connected, only callback receives the error.
     */
    public void startAuthenticRight(String mac, MSDeviceAuthType type, MSCallback callback, MSDataCallback<MSDeviceAuthType> dataCallback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            bleConfigHandler.startAuthenticRight(type, callback, dataCallback);
        } else {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
        }
    }

    /**
     * The wrapper substitutes a generic transport-failed message when the handler reports a null
     * error, so callback.onError gets a non-null message from that path.
     */
    public void directBleWriteData(String mac, byte[] buff, MSCallback callback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            try {
                bleConfigHandler.sendRawData(buff, new MSCallback() {
                    @Override
                    public void onComplete() {
                        callback.onComplete();
                    }

                    @Override
                    public void onError(MSErrorMessage msErrorMessage) {
                        if (msErrorMessage == null) {
                            msErrorMessage = new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "send data from ble failed!");
                        }

                        callback.onError(msErrorMessage);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
        }
    }

    /**
     * Routes through the proxy in proxies rather than the BLE handler, sending params as a CONTROL
     * command. BleWriteResponseCallback receives this instance and the MAC along with the caller's
     * callback.
     */
    public void updateDeviceStatus(String mac, String paramStr, Map params, MSCallback callback) {
        ControlProxy controlProxy = proxies.get(mac);
        if (controlProxy == null) {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_TRANSPORT_FAIL_BY_HAS_NO_PROXY, "proxy is not exist"));
        } else {
            controlProxy.sendCommand(BleTransportType.CONTROL.getValue(), params, null,
                    new BleWriteResponseCallback(this, callback, mac));
        }
    }

    /**
     * Same route as updateDeviceStatus, but sent as a QUERY command and answered through
     * BleWriteDataCallback.
     */
    public void queryDeviceStatus(String mac, String paramStr, Map params, MSCallback callback) {
        ControlProxy controlProxy = proxies.get(mac);
        if (controlProxy == null) {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_TRANSPORT_FAIL_BY_HAS_NO_PROXY, "proxy is not exist"));
        } else {
            controlProxy.sendCommand(BleTransportType.QUERY.getValue(), params, null,
                    new BleWriteDataCallback(this, callback, mac));
        }
    }

    /**
     * Same readiness rule as the other BLE operations. The handler answers through
     * faultStatusCallback, which also receives the not-connected error.
     */
    public void queryFaultStatus(String mac, MSDataCallback<FaultStatusBean> faultStatusCallback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            bleConfigHandler.queryFaultStatus(faultStatusCallback);
        } else {
            faultStatusCallback.onError(new MSErrorMessage(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_CANCEL_FAILED, "device not connect"));
        }
    }

    public void reStart(String mac, MSCallback callback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            bleConfigHandler.queryDeviceStatus(callback);
        } else {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
        }
    }

    /**
     * sn and key go to the handler unchanged, and the Integer result arrives through callback.
     */
    public void switchModuleMode(String mac, String sn, String key, MSDataCallback<Integer> callback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            bleConfigHandler.switchModuleMode(sn, key, callback);
        } else {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
        }
    }

    /**
     * The OTA callback receives the handler's results and also the not-connected error. filePath
     * is handed over without any check here.
     */
    public void startFirmwareOta(String mac, String filePath, IOTACallback iotaCallback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            bleConfigHandler.startOta(filePath, iotaCallback);
        } else {
            iotaCallback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
        }
    }

    public void stopFirmwareOta(String mac, MSCallback callback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            bleConfigHandler.sendStopCommand(callback);
        } else {
            callback.onError(new MSErrorMessage(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_CANCEL_FAILED, "device not connect"));
        }
    }

    /**
     * The handler gets both the caller's callback and an OtaFirmwareStatusCallback built around it
     * and this instance.
     */
    public void readSn(String mac, MSDataCallback<String> callback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            bleConfigHandler.querySerialNumber(callback, new OtaFirmwareStatusCallback(this, callback));
        } else {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
        }
    }

    /**
     * Same shape as readSn, but the handler gets an OtaStatusCallback wrapper for the firmware
     * version query.
     */
    public void readOTAFirmwareStatus(String mac, MSDataCallback<String> callback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            bleConfigHandler.queryFirmwareVersion(callback, new OtaStatusCallback(this, callback));
        } else {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
        }
    }

    /**
     * Short form of readFaultData. The handler decides what a zero page, size and timeout mean.
     */
    public void readFaultData(String mac, int faultType, MSDataCallback<FaultDataBean> callback) {
        readFaultData(mac, faultType, 0, 0, 0, callback);
    }

    public void readFaultData(String mac, int faultType, int page, int size, int timeout, MSDataCallback<FaultDataBean> callback) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null && bleConfigHandler.isReady()) {
            bleConfigHandler.queryFaultData(faultType, page, size, timeout, callback);
        } else {
            callback.onError(new MSErrorMessage(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_CANCEL_FAILED, "device not connect"));
        }
    }

    /**
     * Applies the same test the BLE operations use: an entry in connections that is ready. A
     * handler still in connectingTasks counts as not connected.
     */
    public boolean isDirectConnected(String mac) {
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler != null) {
            return bleConfigHandler.isReady();
        }

        return false;
    }

    /**
     * Cancels whichever handler exists in connections or connectingTasks, then clears connect
     * callbacks and drops the proxy. Each step skips a missing entry, so an unknown MAC has no
     * effect beyond the log line in disableControlProxy.
     */
    public void disconnect(String mac){
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if(bleConfigHandler!=null){
            bleConfigHandler.cancel();
            connections.remove(mac);
        }

        BleConfigHandler connectingTask = connectingTasks.get(mac);
        if(connectingTask!=null){
            connectingTask.cancel();
            connectingTasks.remove(mac);
        }

        // Empties the registered connect callbacks, so a later connect starts with only its own
        // callback.
        clearConnectCallbacks(mac);
        disableControlProxy(mac);
    }

    /**
     * Incoming device data reaches the proxy whether or not a status listener exists for the MAC;
     * with none, the decoded status and any error go to no one.
     */
    void sendToProxy(String mac, byte[] data) {

        // A missing set becomes a local empty one that is not stored, so the loops below simply do
        // nothing.
        Set<MSBleDeviceStatusChangeListener> listenerSet = statusListeners.get(mac);
        if (listenerSet == null) {
            listenerSet = new HashSet<>();
        }

        // The device must be known to MSDeviceControlManager. Otherwise listeners get an error and
        // the data is dropped before it reaches any proxy.
        MSDevice msDevice = MSDeviceControlManager.getInstance().getDeviceByMac(mac);
        if (msDevice == null) {
            SdkLogger.logDebug(tag, "not find msDevice in device pools");
            MSErrorMessage msErrorMessage = new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED,
                    "not find msDevice in device pools");
            for (MSBleDeviceStatusChangeListener statusChangeListener : listenerSet){
                statusChangeListener.onError(msErrorMessage);
            }

            return;
        }

        ControlProxy controlProxy = proxies.get(mac);
        if (controlProxy != null) {
            // queryStatus is called first, with a DeviceStatusCallback over the listener set; then
            // onDataReceived gives the proxy the same raw bytes.
            controlProxy.queryStatus(data, new DeviceStatusCallback(this, listenerSet));
            controlProxy.onDataReceived(data);
        }
    }

    /**
     * 使能设备上云
     */
    public synchronized void enableControlProxy(String mac, ControlProxyConfigParams controlProxyConfigParams, MSCallback enableProxyCallback) {
        // Requires a ready BLE link. This is checked before the callback is registered, so a call
        // that fails here leaves nothing behind in controlCallbacks.
        BleConfigHandler bleConfigHandler = connections.get(mac);
        if (bleConfigHandler == null || !bleConfigHandler.isReady()) {
            if (enableProxyCallback != null) {
                enableProxyCallback.onError(new MSErrorMessage(
                        MSErrorCode.TransportErrorCode.CODE_TRANSPORT_ENABLE_PROXY_FAIL_BY_BLENOTCONNECT, "ble not connected"
                ));
            }

            return;
        }

        // Registered before the connected and connecting checks, so a caller arriving while a
        // proxy is connecting is still held in controlCallbacks, where the static notifyComplete
        // and notifyError can reach it.
        if (enableProxyCallback != null) {
            Set<MSCallback> msCallbacks = controlCallbacks.get(mac);
            if (msCallbacks == null) {
                msCallbacks = new HashSet<>();
            }

            msCallbacks.add(enableProxyCallback);

            controlCallbacks.put(mac, msCallbacks);
        }

        ControlProxy controlProxy = proxies.get(mac);
        // An already connected proxy completes the call at once. The callback just added to the
        // set also stays registered.
        if (controlProxy != null && controlProxy.isConnected()) {
            SdkLogger.logDebug(tag, "proxy has Connected");
            if (enableProxyCallback != null) {
                enableProxyCallback.onComplete();
            }

            return;
        }

        // A proxy that is already starting is not started again; this caller's callback was
        // registered above.
        if (connectingProxies.get(mac) != null) {
            SdkLogger.logDebug(tag, "proxy is Connecting");
            return;
        }

        // 创建控制通道
        MSDevice msDevice = MSDeviceControlManager.getInstance().getDeviceByMac(mac);
        // The proxy's device ID comes from the device pool. A MAC that is connected over BLE but
        // absent from the pool fails here.
        if (msDevice == null) {
            SdkLogger.logDebug(tag, "not find msDevice in device pools");
            if (enableProxyCallback != null) {
                enableProxyCallback.onError(
                        new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "not find msDevice in device pools"));
            }

            return;
        }

        // An existing proxy in proxies that is not connected is reused as is. A new one is built
        // from the config type only when none exists.
        if (controlProxy == null) {
            String deviceId = msDevice.getDeviceID();
            ControlProxyCallback callback = new ControlProxyCallback(this, mac);
            // A null config or an unrecognised type leaves controlProxy null, which the block
            // below turns into an info log with nothing started.
            if (controlProxyConfigParams == null) {
                controlProxy = null; // 不创建控制通道
            } else if (controlProxyConfigParams.getControlProxyType() == ControlProxyType.LOCALLUA) {
                // 创建局域网控制通道
                controlProxy = new LocalLuaControlProxy(deviceId, mac, callback);
            } else if (controlProxyConfigParams.getControlProxyType() == ControlProxyType.MQTT) {
                // 创建mqtt控制通道
                controlProxy = new MqttControlProxy(deviceId, mac, controlProxyConfigParams.getServiceUrl(), callback);
            } else {
                controlProxy = null;
            }
        }

        // The proxy is marked as connecting before notifyComplete starts it, so a later enable
        // call sees the entry and returns early. With no proxy, the entry is removed again
        // straight away.
        connectingProxies.put(mac, controlProxy);
        if (controlProxy != null) {
            // 通过ble通道连接proxy
            controlProxy.notifyComplete();
        } else {
            connectingProxies.remove(mac);
            SdkLogger.logInfo(tag, "has no proxy type");
        }

    }

    /**
     * 关闭设备上云
     */
    public void disableControlProxy(String mac) {

        SdkLogger.logDebug(tag, "disableControlProxy mac = " + mac);

        // The proxy is told through notifyError(null) before it is removed. A proxy that is only
        // in connectingProxies is dropped from that map without being notified.
        ControlProxy controlProxy = proxies.get(mac);
        if (controlProxy != null) {
            controlProxy.notifyError(null);
            proxies.remove(mac);
        }

        connectingProxies.remove(mac);


    }

    /**
     * 获取当前通道连接状态
     */
    public int getProxyConnectStatus(String mac) {
        // With no proxy in proxies, this returns 0. Otherwise the proxy's own state value is
        // passed back unchanged.
        ControlProxy controlProxy = proxies.get(mac);
        if (controlProxy != null) {
            return controlProxy.getState();
        } else {
            return 0;
        }
    }

    /**
     * 连接是否已激活
     */
    public boolean isProxyConnecting(String mac) {
        // Only proxies in proxies count; one still in connectingProxies reports false.
        ControlProxy controlProxy = proxies.get(mac);
        if (controlProxy != null) {
            return controlProxy.isConnected();
        }

        return false;
    }

    /**
     * proxy通道是否使用中
     */
    public boolean isProxyEnable(String mac) {
        // Reads the same isConnected() flag as isProxyConnecting.
        ControlProxy controlProxy = proxies.get(mac);
        if (controlProxy != null) {
            return controlProxy.isConnected();
        }

        return false;
    }

    /**
     * Same create-or-reuse pattern as the inline registration in enableControlProxy.
     */
    private void registerControlCallback(String mac, MSCallback callback) {
        Set<MSCallback> msCallbacks = controlCallbacks.get(mac);
        if (msCallbacks == null) {
            msCallbacks = new HashSet<>();
        }

        msCallbacks.add(callback);
        controlCallbacks.put(mac, msCallbacks);
    }

    private void unregisterControlCallback(String mac, MSCallback callback) {
        Set<MSCallback> msCallbacks = controlCallbacks.get(mac);
        if (msCallbacks != null) {
            msCallbacks.remove(callback);
        }
    }

    private void clearControlCallbacks(String mac) {
        Set<MSCallback> msCallbacks = controlCallbacks.get(mac);
        if (msCallbacks != null) {
            msCallbacks.clear();
        }
    }

    /**
     * Performs the same teardown as disableControlProxy, including its log text.
     */
    private void disableProxyWithError(String mac, MSErrorMessage error) {

        SdkLogger.logDebug(tag, "disableControlProxy mac = " + mac);

        ControlProxy controlProxy = proxies.get(mac);
        if (controlProxy != null) {
            controlProxy.notifyError(null);
            proxies.remove(mac);
        }

        connectingProxies.remove(mac);
    }

    /**
     * Putting the set back only matters for a newly created set. Because it is a HashSet, an equal
     * callback is kept only once.
     */
    public void registerConnectCallback(String mac, MSDeviceDirectConnectCallback callback) {
        Set<MSDeviceDirectConnectCallback> callbacks = connectCallbacks.get(mac);
        if (callbacks == null) {
            callbacks = new HashSet<>();
        }

        callbacks.add(callback);
        connectCallbacks.put(mac, callbacks);
    }

    public void unRegisterConnectCallback(String mac, MSDeviceDirectConnectCallback callback) {
        Set<MSDeviceDirectConnectCallback> callbacks = connectCallbacks.get(mac);
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * Leaves the set, possibly now empty, in the map; nothing here removes a MAC's entry.
     */
    public void removeStatusChangeListener(String mac,MSBleDeviceStatusChangeListener statusChangeListener){
        Set<MSBleDeviceStatusChangeListener> listenerSet = statusListeners.get(mac);
        if(listenerSet==null){
            return;
        }

        listenerSet.remove(statusChangeListener);
    }

    /**
     * Null entries in the set are skipped, and a MAC with no set is a no-op.
     */
    private void notifyControlError(MSErrorMessage msErrorMessage, String mac) {
        Set<MSCallback> msCallbacks = controlCallbacks.get(mac);
        if (msCallbacks == null) {
            return;
        }

        for (MSCallback callback : msCallbacks) {
            if (callback != null) {
                callback.onError(msErrorMessage);
            }
        }
    }

    private void notifyControlComplete(String mac) {
        Set<MSCallback> msCallbacks = controlCallbacks.get(mac);
        if (msCallbacks == null) {
            return;
        }

        for (MSCallback callback : msCallbacks) {
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * Static fan-out to every enable callback for the MAC, reachable from the callback classes.
     * Null entries are skipped and the set is left intact.
     */
    public static void notifyError(MSDeviceDirectConnection msDeviceDirectConnection,MSErrorMessage msErrorMessage, String mac){
        Set<MSCallback> msCallbacks = msDeviceDirectConnection.controlCallbacks.get(mac);
        if (msCallbacks != null) {
            for (MSCallback callback : msCallbacks) {
                if (callback != null) {
                    callback.onError(msErrorMessage);
                }
            }
        }
    }

    /**
     * Completion counterpart of notifyError. The same callbacks stay registered after it runs, so
     * a later call of either method reaches them again.
     */
    public static void notifyComplete(MSDeviceDirectConnection msDeviceDirectConnection, String mac){
        Set<MSCallback> msCallbacks = msDeviceDirectConnection.controlCallbacks.get(mac);
        if (msCallbacks != null) {
            for (MSCallback callback : msCallbacks) {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
    }

    // Accessors used by the connection's callback classes
    public static Map getConnections(MSDeviceDirectConnection msDeviceDirectConnection) {
        // Returns the live map, not a copy, so callers read and change this instance's state
        // directly. The raw Map type gives them no element types.
        return msDeviceDirectConnection.connections;
    }

    public static Map getConnectingTasks(MSDeviceDirectConnection msDeviceDirectConnection) {
        return msDeviceDirectConnection.connectingTasks;
    }

    public static Map getConnectCallbacks(MSDeviceDirectConnection msDeviceDirectConnection) {
        return msDeviceDirectConnection.connectCallbacks;
    }

    public static Map getStatusListeners(MSDeviceDirectConnection msDeviceDirectConnection) {
        return msDeviceDirectConnection.statusListeners;
    }

    public static Map getConnectingProxies(MSDeviceDirectConnection msDeviceDirectConnection) {
        return msDeviceDirectConnection.connectingProxies;
    }

    public static Map getProxies(MSDeviceDirectConnection msDeviceDirectConnection) {
        return msDeviceDirectConnection.proxies;
    }

    public static String getTag(MSDeviceDirectConnection msDeviceDirectConnection) {
        return msDeviceDirectConnection.tag;
    }

    public static void resetConnectCallbacks(MSDeviceDirectConnection msDeviceDirectConnection, String mac) {
        // Exposes the package-private clearConnectCallbacks through a public static method.
        msDeviceDirectConnection.clearConnectCallbacks(mac);
    }

    public static void dispatchDeviceData(MSDeviceDirectConnection msDeviceDirectConnection, String mac, byte[] data) {
        // Public static route into the package-private sendToProxy, so data passed in follows the
        // same listener and proxy path as any other incoming data.
        msDeviceDirectConnection.sendToProxy(mac, data);
    }

}
