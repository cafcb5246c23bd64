/*
 * Declares the Bluetooth operations used by the SDK. These cover setup, support and on/off
 * queries, enabling Bluetooth, scanning, and connecting to and disconnecting from devices
 * described by MSBleScanInfo. They also cover reading and writing characteristics and listening
 * for connection changes. Apart from the boolean queries and startScan's int, results come back
 * through the callbacks passed in rather than as return values. Nested BleCommands pairs three
 * processEvent overloads with a table of short command codes, and BleListener reports connect and
 * disconnect events. Teardown is split into shutdown and release.
 */
package com.branoro.iot.msmart.common;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.branoro.iot.msmart.MSBLEModuleType;
import com.branoro.iot.msmart.MSBleInfoCallback;
import com.branoro.iot.msmart.MSBleOpenListener;
import com.branoro.iot.msmart.MSBleScanCallback;
import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.http.request.ProxiedRequest;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;
import com.branoro.iot.msmart.model.MSBleScanInfo;

/**
 * 蓝牙操作管理接口定义
 */
public interface BleManager {

    /**
     * 初始化蓝牙管理
     */
    void initialize();

    /**
     * 查询当前平台是否支持蓝牙.
     *
     * @return 是否支持
     */
    boolean isSupportBle();

    /**
     * 查询当前平台蓝牙开关状态.
     *
     * @return 蓝牙开关状态
     */
    boolean isBleEnable();

    /**
     * 开启系统蓝牙.
     */
    void enableBle(MSBleOpenListener listener);

    /**
     * 连接给定蓝牙设备，异步回调结果.
     *
     * @param context 上下文
     * @param mDeviceInfo 待连接设备信息
     * @param callback 连接回调信息
     */
    void connect(Context context,  MSBleScanInfo mDeviceInfo, MSBleInfoCallback callback);

    /**
     * 断开给定蓝牙设备.
     *
     * @param device 目标设备信息
     */
    void disconnect(MSBleScanInfo device);

    /**
     * 判断给定设备是否处于已连接状态
     *
     * @param device 蓝牙设备信息
     * @return true为连接态，false非连接态
     */
    boolean isConnected(MSBleScanInfo device);

    /**
     * 扫描蓝牙设备
     *
     * @param mBleModuleType 蓝牙模块类型
     * @param scanPeriod 扫描时长
     * @param callback  扫描回调
     */
    int startScan(MSBLEModuleType mBleModuleType, int scanPeriod, MSBleScanCallback callback);

    /**
     * 停止扫描.
     */
    void stopScan();

    /**
     * Writes writeBuf to the characteristic named by characteristicUuid under serviceUuid on the
     * given device and reports the outcome through callback.
     */
    void write(MSBleScanInfo entity, String serviceUuid, String characteristicUuid, byte[] writeBuf, MSCallback callback);

    /**
     * Reads the characteristic addressed by the same two UUIDs as write and reports through
     * callback.
     */
    void read(MSBleScanInfo entity, String serviceUuid, String characteristicUuid, MSCallback callback);
    /**
     * 添加BLE设备连接状态回调
     * @param key 回调标识
     * @param listener 回调
     */
    void addConnectStatusChangeListener(String key, MSBleInfoCallback listener);

    /**
     * 删除BLE设备连接状态回调
     * @param key 回调标识
     * @param listener 回调
     */
    void removeConnectStatusChangeListener(String key, MSBleInfoCallback listener);

    /**
     * 根据扫描结果中的设备信息和广播的字节数组生成蓝牙扫描实体.
     *
     * @param device     设备
     * @param rssi       rssi
     * @param scanRecord 扫描结果字节数组
     * @return 蓝牙扫描结果
     */
    MSBleScanInfo bleAdvDicWithPeripheral(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * 停止并反初始化.
     */
    void shutdown();

    /**
     * 释放蓝牙资源.
     */
    void release();


    /**
     * 蓝牙指令代码定义.
     */
    interface BleCommands {

        /**
         * Implementations pick the handling by argument: no input, a ProxiedRequest, or a
         * TokenRefreshRequest.
         */
        void processEvent();
        void processEvent(ProxiedRequest proxiedRequest);
        void processEvent(TokenRefreshRequest tokenRefreshRequest);

        /**
         * Fields of an interface are implicitly public static final, so these are shared constants
         * such as BleCommands.CODE_81. Most codes come in pairs: a one-byte value and the same
         * value with 0x80 in the high byte, as with CODE_44 and CODE_8044.
         */
        short CODE_81 = 0x81;
        /**
         * The cast is needed because 0x8081 is 32897, which is above Short.MAX_VALUE of 32767. It
         * wraps to 32897 - 65536 = -32639, so compare against these constants rather than positive
         * int literals.
         */
        short CODE_8081 = (short) 0x8081;
        short CODE_40 = 0x40;
        short CODE_44 = 0x44;
        short CODE_8044 = (short) 0x8044;
        /**
         * 0xd5 is 213, which fits in a short, so single-byte codes need no cast.
         */
        short CODE_D5 = 0xd5;
        short CODE_80D5 = (short) 0x80d5;
        short CODE_D1 = 0xd1;
        short CODE_80D1 = (short) 0x80d1;
        short CODE_92 = 0x92;
        short CODE_8092 = (short) 0x8092;
        short CODE_807A = (short) 0x807a;
        short CODE_7A = 0x7a;
        short CODE_87 = 0x87;
        short CODE_73 = 0x73;
        short CODE_8073 = (short) 0x8073;
        short CODE_72 = 0x72;
        short CODE_8072 = (short) 0x8072;
        short CODE_8087 = (short) 0x8087;

        short CODE_82 = 0x82;
        short CODE_8082 = (short) 0x8082;
        short CODE_88 = 0x88;
        short CODE_8088 = (short) 0x8088;
        short CODE_89 = 0x89;
        short CODE_8089 = (short) 0x8089;
        short CODE_75 = 0x75;

        short CODE_20 = 0x20;
        short CODE_8075 = (short) 0x8075;
        short CODE_09 = 0x09;
        short CODE_8020 = (short) 0x8020;

        short CODE_D4 = 0xd4;
        short CODE_80D4 = (short) 0x80d4;
        short CODE_D0 = 0xd0;
        short CODE_80D0 = (short) 0x80d0;
        short CODE_D6 = 0xd6;

        short CODE_80D6 = (short) 0x80d6;
        short CODE_D7 = 0xd7;
        short CODE_80D7 = (short) 0x80d7;
        short CODE_01 = 0x01;
        short CODE_02 = 0x02;
        short CODE_03 = 0x03;
        short CODE_04 = 0x04;
        short CODE_43 = 0x43;
        short CODE_8043 = (short) 0x8043;
        short CODE_68 = 0x68;
        short CODE_8068 = (short) 0x8068;
        short CODE_70 = 0x70;
        short CODE_8070 = (short) 0x8070;
        short CODE_71 = 0x71;
        short CODE_8071 = (short) 0x8071;
        short CODE_74 = 0x74;
        short CODE_8074 = (short) 0x8074;
        short CODE_7B = 0x7b;
        short CODE_807B = (short) 0x807b;

        /**
         * CODE_8009 pairs with CODE_09, which is declared above.
         */
        short CODE_8009 = (short) 0x8009;
    }


    /**
     * 蓝牙事件接口回调.
     */
    interface BleListener {
        /**
         * 数据同步包标识定义.
         */
        byte SYNC_BYTE = (byte) 0xA0;
        /**
         * 蓝牙连接成功.
         */
        void onConnected();

        /**
         * 蓝牙连接异常断开.
         */
        void onDisconnected();

    }

}
