package com.branoro.agent.common.utils;

/** Reads single bits of the server's authority mask. */
public class BitUtil {
    /** The bit at index (0 is the lowest) of value: 1 or 0. */
    public static int getBitValue(int value, int index) {
        return (value >> index) & 1;
    }
}
