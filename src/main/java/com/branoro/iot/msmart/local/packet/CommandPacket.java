package com.branoro.iot.msmart.local.packet;

import com.branoro.iot.msmart.common.PacketHeader2;

/**
 * CommandPacket是指通用的应用控制报文，"应答报文"、"应用控制报文"等可参考该类实现。
 */
public final class CommandPacket extends Packet {

    public byte type;
    public byte subtype;
    public byte flag;
    public byte[] payload;

    /**
     * CommandPacket的构造函数。
     *
     * @param type    报文基本类型。
     * @param subtype 报文功能子类型。
     * @param flag    报文校验与版本位。
     */
    public CommandPacket(byte type, byte subtype, byte flag) {
        // Payload stays null with this constructor; getBytes passes that null on to the header
        // builder.
        this.type = type;
        this.subtype = subtype;
        this.flag = flag;
    }

    /**
     * CommandPacket的构造函数。
     *
     * @param payload 报文数据项。
     */
    public CommandPacket(byte messageType, byte messageSubType, byte version, byte[] payload) {
        this.type = messageType;
        this.subtype = messageSubType;
        // This constructor stores the version argument as the flag.
        this.flag = version;
        this.payload = payload;
    }

    /**
     * 设置 CommandPacket 的类型。
     *
     * @param type 报文类型。
     */
    private void setType(byte type) {
        this.type = type;
    }

    /**
     * 修改 CommandPacket 的数据项。
     *
     * @param payload 报文数据项。
     */
    private void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * 获取 CommandPacket 的类型。
     */
    private byte getType() {
        return this.type;
    }

    /**
     * 设置 CommandPacket 的功能子类型。
     * @param subtype 报文功能子类型。
     */
    private void setSubtype(byte subtype) {
        this.subtype = subtype;
    }

    /**
     * 获取 CommandPacket 的功能子类型。
     */
    private byte getSubtype() {
        return this.subtype;
    }

    /**
     * 设置 CommandPacket 的校验与版本位。
     * @param flag 报文校验与版本位。
     */
    private void setFlag(byte flag) {
        this.flag = flag;
    }

    /**
     * 获取 CommandPacket 的校验与版本位。
     */
    private byte getFlag() {
        return this.flag;
    }
    /**
     * 获取 CommandPacket 的数据项。
     */
    private byte[] getPayload() {
        return this.payload;
    }

    /**
     * 将 CommandPacket 转换为字节数组，以便于网络传输。
     *
     * @return CommandPacket 转换后的字节数组。
     */
    @Override
    public final byte[] getBytes() {
        // Header fields are taken at call time, so changes to the public fields after construction
        // show up in the bytes.
        return PacketHeader2.create(payload, flag, type, subtype).getRaw();
    }
}
