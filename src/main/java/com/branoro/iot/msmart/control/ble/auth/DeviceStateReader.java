/*
 * Reads a device's identity over BLE. On start it sends command 0x63 with a 19-byte zero body. A
 * 0x63 reply whose status byte is 0x00 is parsed into directConnectBean: a 32-byte serial number,
 * a device type taken from that serial, and a two-byte subtype that follows a length-prefixed
 * model field. After parsing, the handler is marked ready and the step is stopped. Replies with a
 * null body or a different command are dropped.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;

public final class DeviceStateReader extends BleConfigHandler {

    private void analysisDeviceState(byte[] bodyDecode) {
        SdkLogger.logInfo(TAG, "analysisDeviceState:" + ByteUtils.toHexString(bodyDecode));
        if (bodyDecode.length > 0 && bodyDecode[0] == (byte) 0x00) {
            // At least 40 bytes are needed: the status byte, 32 serial bytes at indexes 1 to 32,
            // and the model length at index 39.
            if (bodyDecode.length < 40) {
                SdkLogger.logError(TAG, "analysisDeviceState: invalid length " + bodyDecode.length);
                return;
            }
            byte[] deviceIdByte = new byte[32];
            System.arraycopy(bodyDecode, 1, deviceIdByte, 0, deviceIdByte.length);
            String deviceIdStr = bytesToString(deviceIdByte);
            directConnectBean.setSn(deviceIdStr);
            //设备sn从第4位开始的2位是设备类型
            directConnectBean.setDeviceType(deviceIdStr.substring(4, 6));

            int modalLen = bodyDecode[39];
            // Byte 39 is the model length L, and the model fills bytes 40 to 39+L. One more byte
            // is skipped before the two product-code bytes. For example, L=5 gives offset 46 and
            // needs a length of at least 48.
            int productCodeOffset = 39 + 1 + modalLen + 1;
            // If the length byte is negative or the body is too short, the subtype is left unset,
            // but the handler is still marked ready and the step still stops.
            if (modalLen >= 0 && bodyDecode.length >= productCodeOffset + 2) {
                byte[] modelByte = new byte[modalLen];
                System.arraycopy(bodyDecode, 40, modelByte, 0, modelByte.length);
                ByteUtils.toHexString(modelByte);
                byte[] productCodeBytes = new byte[2];
                System.arraycopy(bodyDecode, productCodeOffset, productCodeBytes, 0, productCodeBytes.length);
                // The product code is read low byte first and stored as a decimal string. For
                // example, bytes 0x34, 0x12 give 0x1234, which is stored as "4660".
                directConnectBean.setDeviceSubType(String.valueOf((productCodeBytes[0] & 0xff) | (productCodeBytes[1] << 8 & 0xff00)));
            }
            isReady = true;
            stopConfig();
            SdkLogger.logInfo(TAG, "analysisDeviceState:查询sn" + ByteUtils.toHexString(bodyDecode));
        }
    }

    //获取设备的sn
    private void resetListeners() {
        byte[] bytes = new byte[19];
        sendTransportCommand((byte) 0x63, bytes);
    }

    @Override
    public final void onStepFail() {
        //do nothing
    }

    @Override
    public final void onStepFinish() {

    }

    @Override
    public final void onStepStart() {
        sendTransportCommand((byte) 0x63, new byte[19]);
    }

    @Override
    public final void onDataReceived(int cmd, byte[] body) {
        if (body == null) {
            SdkLogger.logError(TAG, "analysisReadBuffer bodyDecode == null");
            return;
        }
        //获取sn
        if (cmd == 0x63) {
            analysisDeviceState(body);
        }
    }

    @Override
    public final String bytesToString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        // Reads exactly the first 32 bytes and turns each byte directly into one char, so callers
        // must pass at least 32 bytes.
        for (int i = 0; i < 32; i++) {
            sb.append(Character.toString((char) b[i]));
        }
        return sb.toString();
    }
}
