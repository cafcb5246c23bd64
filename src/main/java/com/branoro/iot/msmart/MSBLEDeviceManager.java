package com.branoro.iot.msmart;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.model.MSBleScanInfo;

/**
 * BLE设备管理类
 */
public class MSBLEDeviceManager implements BleManager {


    /**
     * Every BleManager call is forwarded to this delegate. It is null after release.
     */
    public BleManager delegate;
    public static volatile MSBLEDeviceManager instance = null;


    public static synchronized MSBLEDeviceManager getInstance() {
        // Double-checked under the class lock so that concurrent first calls create one instance.
        if (instance == null) {
            synchronized (MSBLEDeviceManager.class) {
                if (instance == null) {
                    instance = new MSBLEDeviceManager();
                }
            }
        }

        return instance;
    }


    /**
     * Public constructor; each instance takes its delegate from BleDeviceManager.getInstance.
     */
    public MSBLEDeviceManager() {
        delegate = BleDeviceManager.getInstance();
    }

    /**
     * <br>蓝牙功能支持判断</br>
     */
    @Override
    public boolean isSupportBle() {
        return delegate.isSupportBle();
    }

    /**
     * <br>蓝牙功能开启判断 </br>
     */
    @Override
    public boolean isBleEnable() {
        return delegate.isBleEnable();
    }

    /**
     * 打开蓝牙
     *
     * @param listener  打开蓝牙<br/>
     */
    @Override
    public void enableBle(MSBleOpenListener listener) {
        delegate.enableBle(listener);
    }

    /**
     * 蓝牙扫描
     *
     * @param type     蓝牙扫描模式
     * @param timeout  扫描超时时间
     * @param callback 扫描回调
     */
    @Override
    public int startScan(MSBLEModuleType type, int timeout, MSBleScanCallback callback) {
        // Returns whatever int the delegate returns; its meaning is defined there.
        return delegate.startScan(type, timeout, callback);
    }


    /**
     * 二次过扫
     *
     * @param device  扫描出来的蓝牙设备
     * @param type    过滤类型
     * @param scanRec 扫描数据
     */
    @Override
    public MSBleScanInfo bleAdvDicWithPeripheral(BluetoothDevice device, int type, byte[] scanRec) {
        return delegate.bleAdvDicWithPeripheral(device, type, scanRec);
    }


    /**
     * 停止扫描
     */
    @Override
    public void stopScan() {
        delegate.stopScan();

    }

    /**
     * <br>蓝牙设备连接</br>
     *
     * @param context  上下文对象
     * @param scanInfo 设备扫描信息
     * @param callback 设备连接回调
     */
    @Override
    public void connect(Context context, MSBleScanInfo scanInfo, MSBleInfoCallback callback) {
        delegate.connect(context, scanInfo, callback);
    }

    /**
     * <br>设备连接状态监听</br>
     *
     * @param mac      蓝牙设备mac
     * @param callback 设备连接的回调监听
     */
    @Override
    public void addConnectStatusChangeListener(String mac, MSBleInfoCallback callback) {
        delegate.addConnectStatusChangeListener(mac, callback);
    }

    /**
     * <br>设备连接状态移除</br>
     *
     * @param mac      蓝牙设备mac地址
     * @param callback 设备连接状态回调
     */
    @Override
    public void removeConnectStatusChangeListener(String mac, MSBleInfoCallback callback) {
        delegate.removeConnectStatusChangeListener(mac, callback);
    }

    /**
     * <br>设备连接状态判断</br>
     *
     * @param scanInfo 设备扫描信息
     */
    @Override
    public boolean isConnected(MSBleScanInfo scanInfo) {
        return delegate.isConnected(scanInfo);
    }

    /**
     * <br>断开蓝牙连接</br>
     *
     * @param scanInfo 设备扫描信息
     */
    @Override
    public void disconnect(MSBleScanInfo scanInfo) {
        delegate.disconnect(scanInfo);
    }

    /**
     * <br>蓝牙数据回读</br>
     *
     * @param scanInfo 设备扫描信息
     * @param svId     read服务id
     * @param chId     read特征值id
     * @param msc      回传回调
     */
    @Override
    public void read(MSBleScanInfo scanInfo, String svId, String chId, MSCallback msc) {
        delegate.read(scanInfo, svId, chId, msc);
    }

    /**
     * <br>蓝牙数据写入</br>
     *
     * @param scanInfo 设备扫描信息
     * @param svId     write服务id
     * @param chId     write特征值id
     * @param buff     发送的数据
     * @param msc      发送结果回调
     */
    @Override
    public void write(MSBleScanInfo scanInfo, String svId, String chId, byte[] buff, MSCallback msc) {
        delegate.write(scanInfo, svId, chId, buff, msc);
    }

    @Override
    public void initialize() {
        delegate.initialize();
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    /**
     * 释放蓝牙资源
     */
    @Override
    public void release() {
        // Releases and drops the delegate. This instance must not be used again; getInstance
        // then creates a new one.
        delegate.release();
        delegate = null;
        if (instance == this) {
            instance = null;
        }
    }
}
