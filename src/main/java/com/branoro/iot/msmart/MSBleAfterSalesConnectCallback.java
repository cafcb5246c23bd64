/*
 * After-sales connect callback that adds an onComplete success signal to the error handling
 * inherited from MSErrorCallback.
 */
package com.branoro.iot.msmart;

/**
 * BLE售后连接回调
 */
public abstract class MSBleAfterSalesConnectCallback implements MSErrorCallback {

    public abstract void onComplete();

}
