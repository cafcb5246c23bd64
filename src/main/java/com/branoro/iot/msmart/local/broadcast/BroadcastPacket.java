/*
 * Holds what BroadcastParser.parsePacket returns: the kept bytes, the optional 16-byte tail, and
 * whether the datagram lacked the magic header and was kept unparsed.
 */
package com.branoro.iot.msmart.local.broadcast;

public final class BroadcastPacket {
    public byte[] data;
    public byte[] suffix;
    public boolean plain = false;

    public final void setPlain(boolean isPlain) {
        this.plain = isPlain;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void setSuffix(byte[] suffix) {
        this.suffix = suffix;
    }

    public final byte[] getSuffix() {
        return this.suffix;
    }

    public final boolean isPlain() {
        return this.plain;
    }
}
