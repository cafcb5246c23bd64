/*
 * Builds the one-byte query payloads for info (0x01), token (0x07) and firmware version (0x08),
 * and exposes the same codes as static fields. It also parses a version string out of a reply.
 */
package com.branoro.iot.msmart.control.ble.firmware;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;

public final class FirmwareCommands {

    /**
     * 解析固件版本号
     *
     * @return 固件版本
     */
    public static String parseFirmwareVersion(byte[] decode) {
        // Null input, a reply shorter than 40 bytes, and a status byte other than 0x00 all return
        // null, so callers must handle null.
        if (decode == null) {
            return null;
        }
        SdkLogger.logDebug("analysisFirmwaredata", ByteUtils.bytesToString(decode));
        // The reply layout matches the device-state reply: byte 39 holds the version length L, and
        // the version text fills bytes 40 to 39+L.
        if (decode.length >= 40 && decode[0] == (byte) 0x00) {
            int modalLen = decode[39];
            // A negative length or a body too short for L bytes returns null. For example, L=6
            // needs at least 46 bytes.
            if (modalLen < 0 || decode.length < 40 + modalLen) {
                return null;
            }
            byte[] modelByte = new byte[modalLen];
            System.arraycopy(decode, 40, modelByte, 0, modelByte.length);
            String version = ByteUtils.bytesToString(modelByte);
            SdkLogger.logDebug("analysisFirmwaredata version", version);
            return version;
        }
        return null;
    }

    /**
     * 信息查询
     *
     * @return byte[]
     */
    public static byte[] infoCommand() {
        return new byte[]{0x01};
    }

    /**
     * 版本号查询
     * @return byte[]
     */
    public static byte[] firmwareCommand() {
        return new byte[]{0x08};
    }


    /**
     * token 查询指令
     *
     * @return 查询token指令的字节
     */
    public static byte[] tokenCommand() {
        return new byte[]{0x07};
    }

    /**
     * These codes are the same values as the payloads built by the methods above.
     */
    public static byte CMD_INFO_QUERY = 0x01;

    public static byte CMD_TOKEN_QUERY = 0x07;

    public static byte CMD_FIRMWARE_QUERY = 0x08;

}
