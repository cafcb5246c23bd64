package com.branoro.iot.msmart.codec;

/**
 * Generate CRC16 checksum for a given array of bytes.
 *
 * Polynomial 0x1021, initial value 0; the result holds the low byte first.
 */
public final class Crc16 {

    public static byte[] checksum(final byte[] data) {
        final int polynomial     = 0x1021;
        final int bitsInByte     = 8;
        final int bitsInShort    = 16;
        final int uint16Maximum  = 65535;
        final int uint8Maximum   = 255;

        int checksum = 0;
        for (byte element : data) {
            // Negative bytes sign-extend above bit 15. Those bits never shift back down and are
            // dropped by the mask below.
            checksum ^= element << (bitsInShort - bitsInByte);
            // Process each bit of the byte, most significant first.
            for (int j = 0; j < bitsInByte; j++) {
                int high = checksum & (1 << (bitsInShort - 1));
                checksum <<= 1;
                if (high != 0) {
                    checksum ^= polynomial;
                }
            }
        }
        checksum = checksum & uint16Maximum;
        // For example, {0x01} gives 0x1021, returned as {0x21, 0x10}. Empty data gives {0, 0}.
        return new byte[]{(byte)(checksum & uint8Maximum), (byte)(checksum >> bitsInByte)};
    }
}
