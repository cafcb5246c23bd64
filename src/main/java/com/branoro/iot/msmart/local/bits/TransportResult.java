/*
 * Carries a request's outcome: a status code (0 for success, 1 to 6 for the mapped failure kinds),
 * a message, the reply datagram if any, and optional parsed data or exception. It also holds
 * static bit and byte-order helpers.
 */
package com.branoro.iot.msmart.local.bits;

import com.branoro.iot.msmart.common.WifiDatagram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransportResult {

    public static int SUCCESS = 0;
    public static int ERROR_ILLEGAL_ARGUMENT = 1;
    public static int ERROR_IO = 2;
    public static int ERROR_TIMEOUT = 3;
    public static int ERROR_REQUEST = 4;
    public static int ERROR_CANCELED = 5;
    public static int ERROR_SYSTEM = 6;
    public String message;
    public Object data;
    public int code;
    public WifiDatagram datagram;


    public TransportResult() {
    }

    public TransportResult(int code, String message, WifiDatagram datagram) {
        this.message = message;
        this.code = code;
        this.datagram = datagram;
    }

    private String getMessage() {
        return message;
    }

    private boolean isSuccess() {
        return code == 0;
    }

    private WifiDatagram getDatagram() {
        return datagram;
    }

    public final int getCode() {
        return this.code;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    public final Object getData() {
        return this.data;
    }


    /**
     * The byte is sign-extended before shifting, so for a negative byte such as 0x80, bits 8 and
     * above read as set; bits 0 to 7 read as expected.
     */
    public static boolean isBitSet(byte b, int bit) {
        if (bit == 0) {
            return (b & 0x01) > 0;
        }
        return ((b >> bit) & 0x01) > 0;
    }

    /**
     * Returns the same array for null or empty input, otherwise a new reversed copy: {1, 2, 3}
     * gives {3, 2, 1}.
     */
    public static byte[] reverseBytes(byte[] arr) {
        if (arr == null || arr.length == 0) {
            return arr;
        }
        byte[] result = new byte[arr.length];
        List<Byte> temp = new ArrayList<>();
        int i;
        for (i = 0; i < arr.length; i++) {
            temp.add(arr[i]);
        }
        Collections.reverse(temp);
        for (i = 0; i < arr.length; i++) {
            result[i] = temp.get(i);
        }
        return result;
    }

    /**
     * Same test as isBitSet, but returns 0 or 1.
     */
    public static int getBit(byte b, int bit) {
        if (bit == 0) {
            return b & 1;
        }
        return (b >> bit) & 1;
    }


}
