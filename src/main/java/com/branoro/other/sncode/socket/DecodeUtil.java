/*
 * Scrambles and unscrambles a 22-character serial code of digits and uppercase letters using the
 * static lookup tables. encode maps characters 1 to 20 through encodeIndexTable, then reorders
 * them by a row of encodeOrderTable, then maps them through encodeSubstTable. The last character
 * picks that row, capped at 9. decode undoes this with charToIndex, decodeOrderTable and
 * indexToChar, and returns ASCII again.
 */
package com.branoro.other.sncode.socket;

public class DecodeUtil {

    public static final byte[] indexToChar = {};

    public static final byte[] charToIndex = {};

    public static final byte[][] decodeOrderTable = {};

    public static final byte[] encodeIndexTable = {};

    public static final byte[] encodeSubstTable = {};

    public static final byte[][] encodeOrderTable = {};

    public static byte[] encode(byte[] sn) {
        if (sn == null || sn.length == 0) {
            return null;
        }
        byte[] dst = new byte[22];
        byte[] src = new byte[22];
        // Needs at least 22 bytes; digits become 0-9 and letters become 10 and up, e.g. 'B' (66)
        // minus '7' (55) is 11.
        for (int i = 0; i < 22; i++) {
            if (sn[i] < (byte) '9' + 1) {
                src[i] = (byte) (sn[i] - '0');
            } else {
                src[i] = (byte) (sn[i] - '7');
            }
        }
        for (int i = 0; i < 20; i++) {
            dst[i] = encodeIndexTable[src[i + 1]];
        }
        int random = src[21] > 9 ? 9 : src[21];
        for (int i = 0; i < 20; i++) {
            int oi = encodeOrderTable[random][i];
            src[oi + 1] = dst[i];
        }
        for (int i = 1; i < 21; i++) {
            dst[i] = encodeSubstTable[src[i]];
        }
        // The first and last values leave as raw numbers, not ASCII, the first offset by 36, which
        // decode takes off again.
        dst[0] = (byte) (src[0] + 36);
        dst[21] = src[21];
        return dst;
    }

    public static byte[] decode(byte[] sn) {
        byte[] src = new byte[22];
        byte[] dst = new byte[22];
        // Null or empty input gives 22 zero bytes, whereas encode returns null for the same input.
        if (sn == null || sn.length == 0) {
            return dst;
        }
        byte random = sn[21] > 9 ? 9 : sn[21];
        for (int i = 1; i < 21; i++) {
            src[i - 1] = charToIndex[sn[i]];
        }
        for (int i = 0; i < 20; ++i) {
            int mi = decodeOrderTable[random][i];
            dst[mi] = src[i];
        }
        for (int i = 0; i < 20; i++) {
            src[i] = indexToChar[dst[i]];
        }
        for (int i = 0; i < 20; i++) {
            if (src[i] < 10) {
                dst[i + 1] = (byte) (src[i] + '0');
            } else {
                dst[i + 1] = (byte) (src[i] + '7');
            }
        }

        int firstChar = (byte) (sn[0] - 36);
        if (firstChar < 10) {
            dst[0] = (byte) (firstChar + '0');
        } else {
            dst[0] = (byte) (firstChar + '7');
        }

        if (sn[21] < 10) {
            dst[21] = (byte) (sn[21] + '0');
        } else {
            dst[21] = (byte) (sn[21] + '7');
        }
        return dst;
    }

}
