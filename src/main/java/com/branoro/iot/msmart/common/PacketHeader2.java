/*
 * Encodes and decodes a small checksummed frame that starts with the byte -86. create fills the
 * fields and lays out the bytes: ten header bytes, then the body, then one checksum byte. parse
 * splits an incoming array back into the same fields. Both keep the whole frame in raw. The
 * private helpers recompute the checksum and rebuild raw from the current fields, using the same
 * layout as create.
 */
package com.branoro.iot.msmart.common;

import java.util.Random;

public final class PacketHeader2 {
    /**
     * Shared generator, read by randomByte.
     */
    public static final Random random = new Random();
    public static byte typeTwo = 2;
    public static byte typeThree = 3;
    public static byte typeFour = 4;
    public static byte typeFive = 5;
    public static byte typeSix = 6;
    public static byte typeSeven = 7;
    public static byte typeTen = 10;
    public static byte typeNeg96 = -96;
    public static byte typeThirteen = 13;
    public byte startCode;
    public byte length;
    public byte msgType;
    public byte headerChecksum;
    public byte reserved1;
    public byte reserved2;
    public byte reserved3;
    public byte command;
    public byte[] body;
    public byte checksum;
    public byte[] raw;

    public PacketHeader2() {
    }

    /**
     * Returns null for null input, for fewer than 11 bytes, or when the first byte isn't -86.
     * Bytes 4 and 5 are not read. The body runs from offset 10 up to the last byte, which is taken
     * as the checksum, so an 11-byte frame gives an empty body. The length and checksum bytes are
     * stored as read without being compared to the data, and raw refers to the caller's array.
     */
    public static PacketHeader2 parse(byte[] data) {
        if (data != null && data.length >= 11 && -86 == data[0]) {
            PacketHeader2 header = new PacketHeader2();
            header.startCode = data[0];
            header.length = data[1];
            header.msgType = data[2];
            header.headerChecksum = data[3];
            header.reserved1 = data[6];
            header.reserved2 = data[7];
            header.reserved3 = data[8];
            header.command = data[9];
            byte[] body = new byte[data.length - 11];
            System.arraycopy(data, 10, body, 0, data.length - 11);
            header.body = body;
            header.checksum = data[data.length - 1];
            header.raw = data;
            return header;
        } else {
            return null;
        }
    }

    public static PacketHeader2 create(byte[] body, byte command, byte msgType, byte reserved1) {
        PacketHeader2 header = new PacketHeader2();
        header.startCode = (byte)-86;
        // Length counts the ten header bytes plus the body but not the trailing checksum, so a
        // 5-byte body gives 15 and a 16-byte frame.
        byte frameLength = (byte)(10 + (body == null ? 0 : body.length));
        header.length = frameLength;
        header.msgType = msgType;
        // Header check byte is msgType XOR length; for example, msgType 3 with length 10 gives 9.
        header.headerChecksum = (byte)(msgType ^ frameLength);
        header.reserved1 = reserved1;
        header.reserved2 = (byte)0;
        header.reserved3 = (byte)0;
        header.command = command;
        header.body = body;
        // Adds the signed values of every byte after the start code and before the checksum; bytes
        // 4 and 5 are zero and add nothing. For example, no body, msgType 3, command 2 and
        // reserved1 0 give 10+3+9+2 = 24. The checksum is then -24 (0xE8), and the covered bytes
        // plus the checksum total 256, which is 0 modulo 256.
        int sum = header.length + header.msgType + header.headerChecksum + header.reserved1 + header.reserved2 + header.reserved3 + header.command;
        if (body != null) {
            byte[] bytes = body;
            int count = body.length;

            for(int index = 0; index < count; ++index) {
                byte value = bytes[index];
                sum += value;
            }
        }

        // Checksum is the two's complement of the byte sum
        header.checksum = (byte)(~sum + 1);
        // The array is one byte longer than length so the checksum fits at its last index; bytes 4
        // and 5 are always written as zero.
        int size = header.length + 1;
        byte[] frame = new byte[size];
        frame[0] = header.startCode;
        frame[1] = header.length;
        frame[2] = header.msgType;
        frame[3] = header.headerChecksum;
        frame[4] = 0;
        frame[5] = 0;
        frame[6] = header.reserved1;
        frame[7] = header.reserved2;
        frame[8] = header.reserved3;
        frame[9] = header.command;
        if (header.body != null) {
            System.arraycopy(header.body, 0, frame, 10, header.body.length);
        }

        frame[size - 1] = header.checksum;
        header.raw = frame;
        return header;
    }

    /**
     * Same checksum rule as create, computed from the current fields; it must run before
     * rebuildRaw for the new value to reach raw.
     */
    private void computeChecksum() {
        int sum = this.length + this.msgType + this.headerChecksum + this.reserved1 + this.reserved2 + this.reserved3 + this.command;
        if (this.body != null) {
            byte[] bytes = this.body;
            int count = this.body.length;

            for(int index = 0; index < count; ++index) {
                byte value = bytes[index];
                sum += value;
            }
        }

        this.checksum = (byte)(~sum + 1);
    }

    /**
     * Uses create's layout and expects body to hold exactly length - 10 bytes, so the body ends
     * just before the checksum slot.
     */
    private void rebuildRaw() {
        int size = this.length + 1;
        byte[] frame = new byte[size];
        frame[0] = this.startCode;
        frame[1] = this.length;
        frame[2] = this.msgType;
        frame[3] = this.headerChecksum;
        frame[4] = 0;
        frame[5] = 0;
        frame[6] = this.reserved1;
        frame[7] = this.reserved2;
        frame[8] = this.reserved3;
        frame[9] = this.command;
        if (this.body != null) {
            System.arraycopy(this.body, 0, frame, 10, this.body.length);
        }

        frame[size - 1] = this.checksum;
        this.raw = frame;
    }

    private byte getCommand() {
        return this.command;
    }

    /**
     * Updates raw and the field together so they stay in step; raw must already exist, as it does
     * after parse or create.
     */
    private void setReserved1(byte reserved1) {
        this.raw[6] = reserved1;
        this.reserved1 = reserved1;
    }

    private byte getReserved1() {
        return this.reserved1;
    }

    private byte getReserved2() {
        return this.reserved2;
    }

    private byte getReserved3() {
        return this.reserved3;
    }

    private byte getStartCode() {
        return this.startCode;
    }

    private byte getLength() {
        return this.length;
    }

    private byte getMsgType() {
        return this.msgType;
    }

    /**
     * nextInt(254) + 1 gives 1 to 254, so the result is never 0 or -1; values of 128 and up turn
     * negative in the cast, so 200 becomes -56.
     */
    public static byte randomByte() {
        return (byte)(random.nextInt(254) + 1);
    }

    public final byte[] getBody() {
        return this.body;
    }

    private byte getHeaderChecksum() {
        return this.headerChecksum;
    }

    private byte[] getRawBytes() {
        return this.raw;
    }

    private byte getChecksum() {
        return this.checksum;
    }

    public final byte[] getRaw() {
        return this.raw;
    }
}
