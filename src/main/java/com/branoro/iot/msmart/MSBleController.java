/*
 * Declares the BLE operations the SDK exposes. These are scanning by module type with a duration
 * in seconds, parsing a raw advertisement into an MSBleScanInfo, connection management keyed by
 * that scan info, and commands addressed by service and characteristic UUID strings, with a
 * raw-bytes variant. Results come back through the callback passed to each call rather than as
 * return values, apart from the state queries and startScan's int.
 */
package com.branoro.iot.msmart;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.branoro.iot.msmart.model.MSBleScanInfo;

/**
 * MSBleSDK支持的接口
 */
public interface MSBleController {

  /**
   * 是否在扫描中
   */
  boolean isScanning();

  /**
   * 是否开启
   */
  boolean isBleOpen();

  /**
   * 开启扫描
   *
   * @param moduleType 模块类型
   * @param scanSecond 扫描时间
   * @param scanCallback 扫描回调
   */
  int startScan(MSBLEModuleType moduleType, int scanSecond, MSBleScanCallback scanCallback);

  /**
   * 解析未过滤设备信息
   */
  MSBleScanInfo parseScanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);

  /**
   * 停止扫描
   */
  void stopScan();

  /**
   * 查询设备信息
   */
  void fetchDeviceInfo(Context context, MSBleScanInfo msBleScanInfo, MSBleInfoCallback callback);

  /**
   * 蓝牙开启监听
   */
  void registerBleOpenListener(MSBleOpenListener bleOpenListener);

  /**
   * 连接设备
   */
  void connectDevice(final MSBleScanInfo scanInfo);

  /**
   * 是否已经连接设备
   */
  boolean isConnected(MSBleScanInfo scanInfo);

  /**
   * 发送设置指令
   */
  void sendCommand(final MSBleScanInfo scanInfo, String uuidService, String uuidCharacteristic,
      MSCallback callback);

  /**
   * 打断所有发送出来的连接
   */
  void disconnectAll();

  /**
   * Unlike the calls above, these two address the device by a MAC address string rather than an
   * MSBleScanInfo.
   */
  void queryDeviceStatus(String macAddress, MSBleInfoCallback callback);

  void queryDeviceInfo(String macAddress, MSBleInfoCallback callback);

  /**
   * 发送命令原始数据
   */
  void sendRawCommand(MSBleScanInfo msBleScanInfo, String serviceUuid, String characteristicUuid,
      byte[] content, MSCallback callback);

}
