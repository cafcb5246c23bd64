/*
 * Runs the authentication step of a BLE setup. On start it sends command 3 with the device address
 * as its body. When a command-3 reply arrives, it checks the first body byte. A value of 0x00
 * marks the handler ready and stops the step, and any other value fails the step with a
 * token-check error. Replies to other commands are ignored.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * 进行蓝牙的鉴权
 * 发送0x03的信息给蓝牙模块
 * 数据Mac地址发送给蓝牙模块
 */
public final class BleTokenAuth extends BleConfigHandler {

    /**
     * 解析蓝牙token的返回值
     */
    private void analysisBleToken(byte[] body) {
        SdkLogger.logInfo("xxx", "analysisBleToken========" + body[0] + ":::");

        if (body[0] == 0x00) {
            //设备认证通过
            isReady = true;
            stopConfig();
        } else {
            failConfig(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_CHECK_TOKEN_FAILED, "鉴权失败"));
        }
    }

    @Override
    public final void onStepStart() {
        SdkLogger.logInfo("sendBindCode", "");
        // The address goes through ByteUtils.hexToBytes before sending, so deviceAddress must be a
        // string in the hex form that helper accepts.
        sendTransportCommand((byte) 3, ByteUtils.hexToBytes(deviceAddress));
    }

    @Override
    public final void onStepFinish() {
        //do nothing
    }

    @Override
    public final void onStepFail() {
        //do nothing
    }

    @Override
    public final void onDataReceived(int cmd, byte[] body) {
        if (cmd == 3) {
            analysisBleToken(body);
        }
    }
}
