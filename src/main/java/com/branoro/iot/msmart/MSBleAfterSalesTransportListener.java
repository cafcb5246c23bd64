package com.branoro.iot.msmart;

/**
 * BLE售后数据传输接口监听器
 */

public interface MSBleAfterSalesTransportListener {

    /**
     * @param deviceId 设备id
     * @param type     数据类型
     * @param buff     数据内容
     */
    void onReciverTranportData(String deviceId, int type, byte[] buff);

}
