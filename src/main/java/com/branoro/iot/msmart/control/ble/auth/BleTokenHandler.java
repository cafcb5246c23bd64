/*
 * Runs the token check step of a BLE configuration flow. On start it sends, on sid 4, a fixed
 * prefix followed by deviceAddress. A reply on sid 4 either marks the link ready and stops
 * configuration, or fails it with a token-check error code.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class BleTokenHandler extends BleConfigHandler {

    /**
     * 鉴权结果在data[3]，1表示成功
     */
    private void handleAuthResponse(byte[] data) {
        // Null data, data of 3 bytes or fewer, or any data[3] other than 1 all fall through to the
        // failure path.
        if (data != null && data.length > 3) {
            SdkLogger.logInfo("xxx", "analysisBleToken========" + data[0] + ":::");
            if ((data[3] == 1)){
                isReady = true;
                stopConfig();
                return;
            }
        }
        MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_CHECK_TOKEN_FAILED,
                "鉴权失败");
        failConfig(errorMessage);
    }
    @Override
    public final void onStepStart() {
        SdkLogger.logInfo("sendBindCode", "");
        String bindCode = "03" + "01" + "03" + deviceAddress;
        sendTransportCommand((byte) 4, ByteUtils.hexToBytes(bindCode));
    }
    @Override
    public final void onDataReceived(int sid, byte[] data) {
        SdkLogger.logInfo(TAG, "onConfigReciverData2 = " + sid);
        // Data arriving on any sid other than 4 is ignored.
        switch (sid) {
            case 4:
                handleAuthResponse(data);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStepFinish() {
    }

    @Override
    public final void onStepFail() {
    }
}
