/*
 * Tracks BLE after-sales connections per device key: one AfterSalesController per device, held in
 * connectingDevices while a start is pending or in connectedDevices once connected, plus
 * per-device sets of connect callbacks and status listeners. deviceAfterSalesConnect registers the
 * callback and returns early on an existing or pending controller; otherwise it starts a new
 * controller with a dispatcher that holds this instance, so the dispatcher can reach these shared
 * maps. reSet, readFirmware, readSn and transport act only on a controller found in
 * connectedDevices that reports isConnected. disconnect cancels whichever controllers exist and
 * empties the device's connect callbacks.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.aftersales.controller.AfterSalesController;
import com.branoro.iot.msmart.aftersales.controller.DefaultAfterSalesController;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.model.MSBleScanInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * BLE售后连接
 */
public class MSAfterSalesConnection {


    public static volatile MSAfterSalesConnection instance = null;
    /**
     * 日志标签
     */
    public String tag = MSAfterSalesConnection.class.getSimpleName();
    /**
     * 已连接成功的蓝牙售后设备列表
     */
    public Map<String/*deviceid*/, AfterSalesController> connectedDevices = new HashMap<>();
    /**
     * 监听每一个设备的最新状态
     */
    public Map<String/*deviceid*/, Set<MSBleAfterSalesTransportListener>> transportListeners = new HashMap<>();
    /**
     * 正在连接的设备列表
     */
    public Map<String, AfterSalesController> connectingDevices = new HashMap<>();
    /**
     * 连接回调
     */
    public Map<String, Set<MSBleAfterSalesConnectCallback>> connectCallbacks = new HashMap<>();

    /**
     * <br>MSAfterSalesConnection对象实例获取<br/>
     *
     * @return 返回MSAfterSalesConnection对象实例
     */
    public static synchronized MSAfterSalesConnection getInstance() {
        // Creates the shared instance on the first call and returns that same one afterwards.
        if (instance == null) {
            synchronized (MSAfterSalesConnection.class) {
                if (instance == null) {
                    instance = new MSAfterSalesConnection();
                }
            }
        }
        return instance;
    }


    /**
     * 注册蓝牙售后设备状态监听
     *
     * @param deviceId         设备id
     * @param transportListner 接收设备主动上报信息接口
     */
    public void addStatusChangeListener(String deviceId, MSBleAfterSalesTransportListener transportListner) {
        // A set is created on first use for a device and put back each time; HashSet ignores a
        // listener already present, so adding the same listener twice keeps one entry.
        Set<MSBleAfterSalesTransportListener> listeners = transportListeners.get(deviceId);
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(transportListner);
        transportListeners.put(deviceId, listeners);
    }

    /**
     * <br>蓝牙售后设备连接</br>
     *
     * @param scanInfo 设备扫描信息
     */
    public void deviceAfterSalesConnect(final MSBleScanInfo scanInfo, final MSBleAfterSalesConnectCallback connectCallback) {
        // The callback is registered before the checks, so it stays in connectCallbacks even on
        // the early returns below. Maps here are keyed by scanInfo.getMac(), so the deviceId
        // passed to disconnect, transport and the read methods must be that same MAC string.
        registerConnectCallback(scanInfo.getMac(), connectCallback);
        /*售后蓝牙连接前需要先判断是否已经连接*/
        final AfterSalesController connectedAfterSalesController = connectedDevices.get(scanInfo.getMac());
        // Already connected: the caller is told at once via onComplete, and no new controller is
        // started.
        if (connectedAfterSalesController != null) {
            connectCallback.onComplete();
            return;
        }
        /*判断是否有正在进行的连接请求*/
        final AfterSalesController connectingAfterSalesController = connectingDevices.get(scanInfo.getMac());
        // A start for this MAC is still pending, so no second controller is made; the caller's
        // callback remains registered in connectCallbacks but gets no direct call here.
        if (connectingAfterSalesController != null) {
            SdkLogger.logDebug(tag, "task is connecting");
            return;
        }
        AfterSalesController afterSalesController = new DefaultAfterSalesController();
        afterSalesController.setContext(MSClientContext.getInstance().getAppContext());
        // Recorded as connecting before start, so a second request for this MAC made during the
        // start hits the pending check above.
        connectingDevices.put(scanInfo.getMac(), afterSalesController);
        afterSalesController.start(scanInfo, new MSAfterSalesConnectDispatcher(this, scanInfo, afterSalesController));
    }

    /**
     * <br>蓝牙售后设备断开连接</br>
     *
     * @param deviceId 设备id
     */
    public void disconnect(String deviceId) {
        // Both maps are checked because a device may be connected or still connecting; each
        // controller found is cancelled and removed. Listeners in transportListeners stay
        // registered.
        AfterSalesController afterSalesController = connectedDevices.get(deviceId);
        if (afterSalesController != null) {
            afterSalesController.cancel();
            connectedDevices.remove(deviceId);
        }
        AfterSalesController connectingController = connectingDevices.get(deviceId);
        if (connectingController != null) {
            connectingController.cancel();
            connectingDevices.remove(deviceId);
        }
        clearConnectCallbacks(deviceId);
    }

    /**
     * <br>蓝牙售后设备恢复出厂设置</br>
     *
     * @param deviceId 设备id
     * @param callback 回调
     */
    public void reSet(String deviceId, MSCallback callback) {
        AfterSalesController controller = connectedDevices.get(deviceId);
        // Only a controller in connectedDevices that still reports isConnected is used; an unknown
        // device, or one only in connectingDevices, gets onError with CODE_BLE_TRANSPORT_FAILED
        // and "device not connect".
        if (controller == null || !controller.isConnected()) {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
            return;
        }
        controller.factoryReset(callback);
    }

    /**
     * <br>蓝牙售后设备读取固件版本信息</br>
     *
     * @param deviceId 设备id
     * @param callback 回调 <br/>
     */
    public void readFirmware(String deviceId, MSDataCallback<String> callback) {
        // Same connected guard as reSet; the version read gets the caller's callback plus an
        // OtaStatusSendCallback built around this instance.
        AfterSalesController controller = connectedDevices.get(deviceId);
        if (controller == null || !controller.isConnected()) {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
            return;
        }
        controller.readVersion(callback, new OtaStatusSendCallback(this, callback));
    }


    /**
     * <br>蓝牙售后设备读取sn信息</br>
     *
     * @param deviceId 设备id
     * @param callback 回调
     */
    public void readSn(String deviceId, MSDataCallback<String> callback) {
        // Same guard; unlike readFirmware, the SN read pairs the callback with an
        // OtaStatusRequestCallback.
        AfterSalesController controller = connectedDevices.get(deviceId);
        if (controller == null || !controller.isConnected()) {
            callback.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
            return;
        }
        controller.readSn(callback, new OtaStatusRequestCallback(this, callback));
    }

    /**
     * 注册连接状态回调
     *
     * @param deviceId        设备id
     * @param connectCallback 连接状态回调
     */
    public void registerConnectCallback(String deviceId, MSBleAfterSalesConnectCallback connectCallback) {
        Set<MSBleAfterSalesConnectCallback> connectCallbacks = this.connectCallbacks.get(deviceId);
        if (connectCallbacks == null) {
            connectCallbacks = new HashSet<>();
        }
        connectCallbacks.add(connectCallback);
        this.connectCallbacks.put(deviceId, connectCallbacks);
    }

    /**
     * <br>取消设备状态监听</br>
     *
     * @param deviceId    设备id
     * @param afterSaleTl 接收设备主动上报信息接口
     */
    public void removeStatusChangeListener(String deviceId, MSBleAfterSalesTransportListener afterSaleTl) {
        Set<MSBleAfterSalesTransportListener> tlListeners = transportListeners.get(deviceId);
        // An unknown device has nothing to remove; removing the last listener leaves an empty set
        // mapped to the device.
        if (tlListeners == null) {
            return;
        }
        tlListeners.remove(afterSaleTl);
    }

    /**
     * 蓝牙售后设备数据传输接口<br/>
     *
     * @param deviceId     设备id
     * @param buff         数据主体
     * @param transportCtx 传输回调
     */
    public void transport(String deviceId, byte[] buff, MSCallback transportCtx) {
        AfterSalesController afterSalesController = connectedDevices.get(deviceId);
        if (afterSalesController == null || !afterSalesController.isConnected()) {
            transportCtx.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "device not connect"));
            return;
        }

        // Exceptions thrown by sendData are printed and reported to transportCtx as a transport failure.
        try {
            afterSalesController.sendData(buff, new ErrorWrappingCallback(this, transportCtx));
        } catch (Exception e) {
            e.printStackTrace();
            transportCtx.onError(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_TRANSPORT_FAILED, "send data failed"));
        }
    }


    void clearConnectCallbacks(String mDeviceId) {
        // Empties the set but keeps it mapped to the device, so later registrations reuse it; a
        // device with no set is ignored.
        Set<MSBleAfterSalesConnectCallback> mcs = connectCallbacks.get(mDeviceId);
        if (mcs != null) {
            mcs.clear();
        }
    }


}
