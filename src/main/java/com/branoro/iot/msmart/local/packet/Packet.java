package com.branoro.iot.msmart.local.packet;

/**
 * A message of the LAN protocol that goes on the wire as bytes. Subclasses give the bytes under one
 * of its two names (the scan payload names it toBytes); each name answers with the other.
 */
public abstract class Packet {

    public byte[] getBytes() {
        return toBytes();
    }

    public byte[] toBytes() {
        return getBytes();
    }
}
