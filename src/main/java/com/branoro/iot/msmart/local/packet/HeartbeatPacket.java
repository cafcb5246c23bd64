/*
 * Heartbeat packet whose body is three bytes: the command byte followed by two zero bytes.
 */
package com.branoro.iot.msmart.local.packet;

/**
 * HeartbeatPacket是指应用层心跳报文。
 */
public class HeartbeatPacket extends  Packet {

    public static final String TAG = null;

    public byte command = 0x01;

    public byte status = 0x00;

    public byte reserved = 0x00;

    @Override
    public final byte[] getBytes() {
        // With the default command this yields {0x01, 0, 0}.
        return new byte[]{command, 0, 0};
    }


}
