package com.branoro.iot.msmart.local.packet;

import com.branoro.iot.msmart.common.utils.ByteUtils;

/**
 * DeviceInfoPacket是指应用层设备信息查询报文。
 */
public final class DeviceInfoPacket extends Packet {

    /**
     * 终端ID信息。
     */
    public String deviceId;

    /**
     * MAC信息。
     */
    public String mac;

    /**
     * DeviceInfoPacket的构造函数。
     *
     * @param deviceId 设备SN标识。
     * @param mac 设备MAC信息。
     */
    public DeviceInfoPacket(String deviceId, String mac) {
        this.deviceId = deviceId;
        this.mac = mac;
    }

    /**
     * 更新 DeviceInfoPacket 的终端ID信息。
     *
     * @param deviceId 设备SN标识。
     */
    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 获取 DeviceInfoPacket 的终端ID信息。
     *
     */
    private String getDeviceId() {
        return this.deviceId;
    }

    /**
     * 更新 DeviceInfoPacket 的 mac 信息。
     *
     * @param mac 设备MAC信息。
     */
    private void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * 获取 DeviceInfoPacket 的 mac 信息。
     *
     */
    private String getMac() {
        return this.mac;
    }

    /**
     * 报文内容
     * 字段	        长度	    说明
     * 终端ID	    32Bytes	为空时全部为0
     * MAC     		6Bytes	为空时全部为0
     * @return 报文字节数组
     */
    @Override
    public final byte[] getBytes() {

        // Null or empty fields leave their area all zero.
        byte[] result = new byte[32 + 6]; // 32字节终端ID + 6字节MAC
        if (deviceId != null && deviceId.length() > 0) {
            // At most 32 bytes are copied; a shorter device ID leaves the rest zero.
            System.arraycopy(deviceId.getBytes(), 0, result, 0, Math.min(deviceId.getBytes().length, 32));
        }
        if (mac != null && mac.length() > 0) {
            // The MAC hex string must decode to at least 6 bytes.
            System.arraycopy(ByteUtils.hexStringToBytes(mac), 0, result, 32, 6);
        }

        return result;
    }
}
