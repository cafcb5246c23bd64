package com.branoro.iot.msmart.codec;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Bit and byte array helpers
 */
public final class BitUtils {

    /**
     * Get the bit on the given index from a byte.
     * @param b     A byte
     * @param index Bit index, counted from the least significant bit (index 0)
     * @return      Bit value, 0 or 1
     */
    public static int getBit(byte b, int index) {
        // index = 0 returns the right-most (least significant) bit.
        if (index == 0) {
            return b & 1;
        } else {
            // Only indexes 0 to 7 address bits of the byte. For larger indexes, the sign-extended
            // shift returns 1 for a negative byte.
            return (b >> index) & 1;
        }
    }

    /**
     * Test if the bit on the given index from a byte is 1
     */
    public static boolean testBit(byte b, int index) {
        if (index == 0) {
            return (b & 1) > 0;
        } else {
            return ((b >> index) & 1) > 0;
        }
    }

    public static byte[] reverseBytes(byte[] input) {
        // Null or empty input is returned as the same reference. Otherwise a new array is built
        // and input is left unchanged, e.g. {1, 2, 3} becomes {3, 2, 1}.
        if (input == null || input.length == 0) {
            return input;
        }

        byte[] reverseArray = new byte[input.length];
        ArrayList<Byte> list = new ArrayList<Byte>();
        for (int i = 0; i < input.length; i++) {
            list.add(input[i]);
        }
        Collections.reverse(list);
        for (int j = 0; j < input.length; j++) {
            reverseArray[j] = list.get(j);
        }

        return reverseArray;
    }
}
