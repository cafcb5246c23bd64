/*
 * Routes frames from the connected BleDevice into AfterSalesController. Incoming frames go to a
 * handler chosen by command type, and sent frames are passed to the transport listener when one is
 * set.
 */
package com.branoro.iot.msmart.aftersales.controller;

import com.branoro.iot.msmart.callback.PacketCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;

/**
 * Dispatches frames received from the BLE device to the controller.
 */
public final class ConfigDataListener implements PacketCallback {

    public AfterSalesController controller;

    public ConfigDataListener(AfterSalesController controller) {
        this.controller = controller;
    }

    @Override
    public void onFrameReceived(int cmdType, byte[] data) {
        SdkLogger.logInfo(controller.tag, "onConfigReciverData = " + cmdType);
        if (cmdType == 99) {
            controller.handleVersionData(data);
        } else if (cmdType == 11) {
            controller.handleResult(data);
        } else {
            controller.onConfigMessage(cmdType);
        }
    }

    @Override
    public void onFrameSent(int cmdType, byte[] data) {
        if (AfterSalesController.getTransportListener(controller) != null) {
            AfterSalesController.getTransportListener(controller).onReciverTranportData(controller.bleDevice.getMac(), cmdType, data);
        }
    }

    @Override
    public void onFrameAcked(int cmdType, byte[] data) {

    }

    @Override
    public void onFrameFailed(int cmdType, byte[] data) {

    }
}
