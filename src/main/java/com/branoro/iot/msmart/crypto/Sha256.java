/*
 * Hashes a byte array into a 32-byte digest in plain Java. computeSha256 pads the input into whole
 * 64-byte blocks and passes each block to compressBlock. It then writes the eight-word state out
 * as big-endian bytes. compressBlock adds into the caller's state array in place, which is how the
 * blocks chain, and the rotate, sigma, choose and majority helpers supply its bit mixing.
 * digestSha256 is a separate route that uses the platform MessageDigest.
 */
package com.branoro.iot.msmart.crypto;

import java.security.MessageDigest;

public final class Sha256 {
    public static int roundCount = 64;

    public static int blockSize = 128;

    /**
     * compressBlock reads one constant per round, by round number, so the array must keep at least
     * 64 entries. The array is public and not final, so any write to it changes every later result
     * of computeSha256.
     */
    public static int[] roundConstants = {
            1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993,
            -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388,
            -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628,
            770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488,
            -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912,
            1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375,
            -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344,
            430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063,
            1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822,
            -1538233109, -1090935817, -965641998
    };

    public static byte[] computeSha256(byte[] inputBytes) {
        // Each call builds its own state array, so separate calls share no hash state.
        int[] hashState = new int[8];
        hashState[0] = 1779033703;
        hashState[1] = -1150833019;
        hashState[2] = 1013904242;
        hashState[3] = -1521486534;
        hashState[4] = 1359893119;
        hashState[5] = -1694144372;
        hashState[6] = 528734635;
        hashState[7] = 1541459225;

        // Example: 100 input bytes give 1 full block and a 36-byte tail.
        int fullBlocks = inputBytes.length / 64;
        int remainder = inputBytes.length % 64;
        int padLength;
        // The tail, the 0x80 marker and the 8-byte length field together need remainder + 9 bytes.
        // With up to 55 tail bytes this fits in 64; with more, the padding spills into a second
        // block. For example, a 60-byte tail needs 128 bytes.
        if (remainder < 56) {
            padLength = 64;
        } else {
            padLength = 128;
        }
        byte[] paddingBuffer = new byte[padLength];
        for (int i = 0; i < padLength; i++) {
            paddingBuffer[i] = (byte) 0;
        }

        // When the input length is a multiple of 64, nothing is copied and the padding block
        // starts directly with the marker.
        if (remainder != 0) {
            for (int j = 0; j < remainder; j++) {
                paddingBuffer[j] = inputBytes[(fullBlocks << 6) + j];
            }
        }
        // The marker goes right after the tail. remainder is at most 63, so the marker always
        // falls inside the buffer.
        paddingBuffer[remainder] = (byte) 128;
        // The bit length (input length times 8) is written big-endian into the last four bytes,
        // and the four bytes before them stay zero. For example, 3 input bytes give 24 bits, so
        // the last byte is 0x18. 60 bytes give 480, which is 0x01E0 and is stored as 0x01 then
        // 0xE0.
        paddingBuffer[paddingBuffer.length - 4] = (byte) (((inputBytes.length << 3) >> 24) & 0xFF);
        paddingBuffer[paddingBuffer.length - 3] = (byte) ((((inputBytes.length << 3) >> 16) & 0xFF) & 0xFF);
        paddingBuffer[paddingBuffer.length - 2] = (byte) ((((inputBytes.length << 3) >> 8) & 0xFF) & 0xFF);
        paddingBuffer[paddingBuffer.length - 1] = (byte) (((inputBytes.length << 3) & 0xFF) & 0xFF);

        int inputOffset = 0;
        int blockCount = 0;
        // Full input blocks are compressed straight from inputBytes without copying, and only the
        // tail goes through paddingBuffer.
        while (blockCount < fullBlocks) {
            compressBlock(inputBytes, inputOffset, hashState);
            inputOffset += 64;
            blockCount++;
        }
        // The one or two padding blocks continue from the state left by the full blocks.
        int paddingBlocks = paddingBuffer.length / 64;
        int paddingOffset = 0;
        for (int k = 0; k < paddingBlocks; k++) {
            compressBlock(paddingBuffer, paddingOffset, hashState);
            paddingOffset += 64;
        }
        byte[] result = new byte[32];
        for (int m = 0; m < 32; m++) {
            int wordIndex = m / 4;
            int byteIndex = m % 4;
            // Writes each state word big-endian. For m = 5, wordIndex is 1 and byteIndex is 1,
            // which gives a shift of 16 and takes bits 23 to 16 of state word 1.
            result[m] = (byte) (hashState[wordIndex] >>> ((3 - byteIndex) << 3));
        }
        return result;
    }

    public static int rotateLeft(byte value, int bits) {
        return (value << bits) | (value >> (8 - bits));
    }

    public static int rotateLeft(int value, int bits) {
        return (value << bits) | (value >> (32 - bits));
    }

    public static int rotateRight(byte value, int bits) {
        return (value << (8 - bits)) | (value >>> bits);
    }

    /**
     * The unsigned >>> fills the high bits with zeros before they are ORed with the bits shifted
     * out at the left, which gives a 32-bit rotation.
     */
    public static int rotateRight(int value, int bits) {
        return (value << (32 - bits)) | (value >>> bits);
    }

    public static int shiftRight(int value, int bits) {
        return value >>> bits;
    }

    public static int smallSigma0(byte value) {
        return rotateRight(value, 7) ^ rotateRight(value, 18) ^ (value >>> 3);
    }

    public static int smallSigma1(byte value) {
        return rotateRight(value, 17) ^ rotateRight(value, 19) ^ (value >>> 10);
    }

    public static int bigSigma0(byte value) {
        return rotateRight(value, 2) ^ rotateRight(value, 13) ^ rotateRight(value, 22);
    }

    public static int bigSigma1(byte value) {
        return rotateRight(value, 6) ^ rotateRight(value, 11) ^ rotateRight(value, 25);
    }

    public static int smallSigma0(int value) {
        return rotateRight(value, 7) ^ rotateRight(value, 18) ^ (value >>> 3);
    }

    public static int smallSigma1(int value) {
        return rotateRight(value, 17) ^ rotateRight(value, 19) ^ (value >>> 10);
    }

    public static int bigSigma0(int value) {
        return rotateRight(value, 2) ^ rotateRight(value, 13) ^ rotateRight(value, 22);
    }

    public static int bigSigma1(int value) {
        return rotateRight(value, 6) ^ rotateRight(value, 11) ^ rotateRight(value, 25);
    }

    /**
     * Selects bit by bit: where x is 1 the bit comes from y, and where x is 0 it comes from z. For
     * x=1100, y=1010 and z=0110 the low four bits are 1010.
     */
    public static int choose(int x, int y, int z) {
        return (x & y) ^ (~x & z);
    }

    /**
     * Each bit takes the value that at least two of the three inputs hold. For x=1100, y=1010 and
     * z=0110 the low four bits are 1110.
     */
    public static int majority(int x, int y, int z) {
        return (x & y) ^ (x & z) ^ (y & z);
    }

    /**
     * Reads 64 bytes starting at offset, so offset + 64 must not exceed the array length. It adds
     * its result into state in place, and its return value is always 0.
     */
    public static int compressBlock(byte[] block, int offset, int[] state) {
        int[] messageSchedule = new int[64];
        int blockOffset = 0;
        for (int i = 0; i < 16; i++) {
            byte b1 = block[offset + blockOffset];
            byte b2 = block[offset + blockOffset + 1];
            byte b3 = block[offset + blockOffset + 2];
            // Bytes are sign-extended when they are promoted to int, so each shifted byte is
            // masked. For b2 = 0x80 the shift gives 0xFF800000, and the mask keeps 0x00800000.
            messageSchedule[i] = ((b1 << 24) & 0xFF000000) | ((b2 << 16) & 0xFF0000) | ((b3 << 8) & 0xFF00) | (block[offset + blockOffset + 3] & 0xFF);
            blockOffset += 4;
        }

        // The int arguments select the int overloads of the sigma helpers. Each of the remaining
        // 48 words is built from earlier words, with int addition wrapping modulo 2^32.
        for (int t = 16; t < 64; t++) {
            int w1 = messageSchedule[t - 2];
            int w2 = messageSchedule[t - 7];
            int w3 = messageSchedule[t - 15];
            int w4 = messageSchedule[t - 16];
            messageSchedule[t] = smallSigma1(w1) + w2 + smallSigma0(w3) + w4;
        }

        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        int e = state[4];
        int f = state[5];
        int g = state[6];
        int h = state[7];

        for (int round = 0; round < 64; round++) {
            int temp1 = h + bigSigma1(e) + choose(e, f, g) + roundConstants[round] + messageSchedule[round];
            int temp2 = bigSigma0(a) + majority(a, b, c);
            // b is overwritten with a before c takes the old b, so the old value is saved first.
            // Likewise h takes g before g changes, and f takes e before e changes.
            int prevB = b;
            b = a;
            a = temp1 + temp2;
            h = g;
            g = f;
            f = e;
            e = d + temp1;
            d = c;
            c = prevB;
        }

        // Adding the working variables back into the caller's array is what carries the state from
        // one block to the next.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;
        state[5] += f;
        state[6] += g;
        state[7] += h;
        return 0;
    }

    public static void doNothing() {
    }

    public static void generateKey() {
    }

    /**
     * Uses the platform SHA-256 provider instead of the routine above. Any exception becomes a
     * null return, so callers must check for null.
     */
    public static byte[] digestSha256(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);
            return digest.digest();
        } catch (Exception e) {
            return null;
        }
    }
}
