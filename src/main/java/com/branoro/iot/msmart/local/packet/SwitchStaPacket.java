package com.branoro.iot.msmart.local.packet;

/**
 * The order that a device in AP mode leaves it and joins the router as a station (message 0x81).
 * It carries no data: the router settings were written before it.
 */
public final class SwitchStaPacket extends Packet {

    @Override
    public final byte[] getBytes() {
        return new byte[0];
    }
}
