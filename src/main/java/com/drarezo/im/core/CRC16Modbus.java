package com.drarezo.im.core;

/** CRC-16/MODBUS (polynomial 0xA001 reflected, initial 0xFFFF) over a frame body. */
public class CRC16Modbus {
    private int value = 0xFFFF;

    public void reset() {
        value = 0xFFFF;
    }

    public void update(byte[] bytes, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            value ^= bytes[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                value = (value & 1) != 0 ? (value >>> 1) ^ 0xA001 : value >>> 1;
            }
        }
    }

    public long getValue() {
        return value;
    }

    /** Low byte first, as MODBUS sends it. */
    public byte[] getChecksum() {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }
}
