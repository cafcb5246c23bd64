package com.branoro.iot.msmart.local.packet;

/**
 * SwitchStaPacket asks the device to leave its AP mode and join the router as a station (message
 * 0x81); its body is the station mode, 1.
 */
public final class SwitchStaPacket extends Packet {

    public byte mode = 0x01;

    @Override
    public final byte[] getBytes() {
        return new byte[]{mode};
    }
}
