/*
 * Frames and unframes broadcast packets and provides RSA helpers. The transport string given to
 * the constructor fixes suffixSize, which the instance methods subtract from the packet length
 * when they slice out the payload, signature, suffix, or body between header and suffix. The
 * static helpers read fixed header offsets and big-endian 16-bit fields. Every encrypt and decrypt
 * wrapper ends in rsaCrypt: keys arrive as Base64 text, are parsed into PKCS#8 private or X.509
 * public RSA keys, and long input is split into chunks whose results are joined. The file helpers
 * read a whole file into memory, make one RSA pass over it and write the result to a second file.
 */
package com.branoro.iot.msmart.local.broadcast;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class BroadcastCodec {
    public static int headerSize = 8;
    public static int blockSize = 16;
    public static int digestSize = 32;
    public static String transport = "udp";
    /**
     * Number of tail bytes left out of the payload: 16 when the one-argument constructor gets
     * "udp", 0 for any other transport (null included), and 0 from the no-argument constructor.
     */
    public int suffixSize;
    /**
     * Set to 6 by the one-argument constructor and left at 0 by the no-argument one.
     */
    public int prefixSize;

    /**
     * With Base64.DEFAULT the Android encoder wraps its output with line breaks, so the returned
     * text can contain newlines.
     */
    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] base64Decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    public BroadcastCodec() {
    }

    /**
     * Calling equals on the literal means a null transport gives suffixSize 0 instead of throwing.
     */
    public BroadcastCodec(String sTransport) {
        this.suffixSize = 0;
        this.prefixSize = 6;
        if ("udp".equals(sTransport)) {
            this.suffixSize = 16;
        }
    }

    /**
     * 复制前面6位数据。
     */
    public static byte[] copyHeader(byte[] data) {
        // Throws ArrayIndexOutOfBoundsException when data is shorter than 6 bytes; parsePacket
        // only calls this after it has checked that the packet is longer than 8 bytes.
        byte[] HeaderByteData = new byte[6];
        System.arraycopy(data, 0, HeaderByteData, 0, 6);
        return HeaderByteData;
    }

    /**
     * 取下标为5的一个字节
     */
    public static byte[] readByteAtFive(byte[] data) {
        // Returns a one-element array, not a byte. parsePacket passes it the 6-byte result of
        // copyHeader, so index 5 is the last header byte.
        byte[] HeaderByteData = new byte[1];
        System.arraycopy(data, 5, HeaderByteData, 0, 1);
        return HeaderByteData;
    }

    /**
     * 提取payload 真实数据
     */
    private byte[] extractPayload(byte[] data) {
        //从第6位开始，去掉签名和尾部数据
        int size = (data.length - 32 - this.suffixSize) - 6;
        // The layout assumed here is 6 leading bytes, then the payload, a 32-byte signature and
        // the suffix. For a 100-byte packet with the udp suffix of 16, size = 100 - 32 - 16 - 6 =
        // 46, which copies bytes 6 to 51. Input shorter than 38 + suffixSize gives a negative size
        // and a NegativeArraySizeException.
        byte[] payload = new byte[size];
        System.arraycopy(data, 6, payload, 0, size);
        return payload;
    }

    private byte[] extractSignature(byte[] data) {
        byte[] signature = new byte[32];
        // The signature ends just before the suffix. For a 100-byte packet with suffix 16 it
        // starts at 100 - 16 - 32 = 52, right after the 46 payload bytes that extractPayload
        // takes.
        System.arraycopy(data, (data.length - this.suffixSize) - 32, signature, 0, 32);
        return signature;
    }

    /**
     * 去除头部和尾部数据
     */
    public final byte[] stripHeaderAndSuffix(byte[] data) {
        //从第8位开始，去掉尾部数据
        int size = (data.length - this.suffixSize) - 8;
        // For a 40-byte udp packet, size = 40 - 16 - 8 = 16, which copies bytes 8 to 23.
        // parsePacket first makes sure the length is at least 8 + suffixSize so that size is never
        // negative.
        byte[] destData = new byte[size];
        System.arraycopy(data, 8, destData, 0, size);
        return destData;
    }

    public static byte[] rsaCrypt(int mode, byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        int chunkSize;
        // One Cipher instance serves every chunk. After each doFinal it returns to its initialized
        // state, so each chunk is an independent RSA operation with the same key.
        Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        instance.init(mode, key);
        // Sets how many input bytes each doFinal call takes: 110 plaintext bytes when encrypting,
        // 128 ciphertext bytes when decrypting. Input to decrypt must therefore be whole 128-byte
        // blocks laid end to end.
        if (mode == Cipher.ENCRYPT_MODE) {
            chunkSize = 110;
        } else {
            chunkSize = 128;
        }
        // Input that fits in one chunk is processed in a single call, with no splitting.
        if (((long) data.length) <= ((long) chunkSize)) {
            return instance.doFinal(data);
        }
        new ArrayList<>();
        int length = 0;
        // Ceiling of length over chunkSize. For 250 bytes being encrypted: (249 / 110) + 1 = 3
        // blocks.
        byte[][] blocks = new byte[(((data.length - 1) / chunkSize) + 1)][];
        int end = 0;
        int index = 0;
        while (end < data.length) {
            end += chunkSize;
            // end moves forward before the slice is taken, so the slice starts at end - chunkSize.
            // The last slice gets only what remains: for 250 bytes the slices are offset 0 and
            // length 110, offset 110 and length 110, offset 220 and length 30.
            blocks[index] = instance.doFinal(data, end - chunkSize, end < data.length ? chunkSize : data.length - (end - chunkSize));
            // The length is summed from the actual output sizes, because an encrypted block's size
            // differs from the size of the chunk that produced it.
            length += blocks[index].length;
            index++;
        }
        // The blocks are joined in input order, so decrypting the concatenation chunk by chunk
        // restores the original sequence.
        byte[] output = new byte[length];
        int pos = 0;
        for (byte[] block : blocks) {
            for (int j = 0; j < block.length; j++) {
                output[pos] = block[j];
                pos++;
            }
        }
        return output;
    }

    /**
     * Expects Base64 text of a PKCS#8-encoded RSA private key. The key is parsed again on every
     * call of the string-key helpers below.
     */
    public static Key parsePrivateKey(String base64Key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(base64Decode(base64Key)));
    }

    /**
     * Expects Base64 text of an X.509 SubjectPublicKeyInfo-encoded RSA public key.
     */
    public static Key parsePublicKey(String base64Key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(base64Decode(base64Key)));
    }

    public static byte[] encryptWithKey(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return rsaCrypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptWithKey(byte[] data, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return rsaCrypt(Cipher.DECRYPT_MODE, data, key);
    }

    public static byte[] encryptPublic(byte[] data, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return rsaCrypt(Cipher.ENCRYPT_MODE, data, parsePublicKey(publicKey));
    }

    /**
     * Output from this private-key encryption is what decryptPublic and decryptFile are meant to
     * reverse with the matching public key.
     */
    public static byte[] encryptPrivate(byte[] data, String privateKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return rsaCrypt(Cipher.ENCRYPT_MODE, data, parsePrivateKey(privateKey));
    }

    public static byte[] decryptPublic(byte[] data, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return rsaCrypt(Cipher.DECRYPT_MODE, data, parsePublicKey(publicKey));
    }

    public static byte[] decryptPrivate(byte[] data, String privateKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return rsaCrypt(Cipher.DECRYPT_MODE, data, parsePrivateKey(privateKey));
    }

    /**
     * Text is encoded as UTF-8 before encryption, and the ciphertext comes back as Base64 text.
     */
    public static String encryptPublicToBase64(String data, String publicKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return base64Encode(encryptPublic(data.getBytes("UTF-8"), publicKey));
    }

    public static String encryptPrivateToBase64(String data, String privateKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return base64Encode(encryptPrivate(data.getBytes("UTF-8"), privateKey));
    }

    public static String decryptPublicFromBase64(String data, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The decrypted bytes become a String in the platform default charset, which is UTF-8 on
        // Android, matching the encrypt helpers.
        return new String(decryptPublic(base64Decode(data), publicKey));
    }

    public static String decryptPrivateFromBase64(String data, String privateKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Uses decryptWithKey with a freshly parsed key, which gives the same result as
        // decryptPrivate.
        return new String(decryptWithKey(base64Decode(data), parsePrivateKey(privateKey)));
    }

    public static void encryptFile(File file, File target, String privateKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        FileInputStream fileInputStream = new FileInputStream(file);
        // The whole file is held in one array sized from file.length() cast to int, so the file
        // must fit in memory.
        int length = (int) file.length();
        byte[] content = new byte[length];
        int i = 0;
        // A single read may return fewer bytes than asked for, so the loop keeps reading until the
        // buffer is full.
        while (i < length) {
            i += fileInputStream.read(content, i, length - i);
        }
        fileInputStream.close();
        byte[] encrypted = encryptPrivate(content, privateKey);
        // FileOutputStream replaces any existing content of target.
        FileOutputStream fileOutputStream = new FileOutputStream(target);
        fileOutputStream.write(encrypted);
        fileOutputStream.flush();
        fileOutputStream.close();
    }

    /**
     * Reverses encryptFile: the source must hold encryptFile output made with the private key that
     * matches publicKey.
     */
    public static void decryptFile(File file, File target, String publicKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        FileInputStream fileInputStream = new FileInputStream(file);
        int length = (int) file.length();
        byte[] content = new byte[length];
        int i = 0;
        while (i < length) {
            i += fileInputStream.read(content, i, length - i);
        }
        fileInputStream.close();
        byte[] decrypted = decryptPublic(content, publicKey);
        FileOutputStream fileOutputStream = new FileOutputStream(target);
        fileOutputStream.write(decrypted);
        fileOutputStream.flush();
        fileOutputStream.close();
    }

    /**
     * 取下标为5的字节的高4位
     */
    public static int getTypeNibble(byte[] data) {
        // The arithmetic shift carries the sign bit down, so the mask is required. For data[5] =
        // 0xA3, the shift gives 0xFA and the mask leaves 10.
        return (byte) (((byte) (data[5] >> 4)) & 15);
    }

    public static int readLeadingUnsignedShort(byte[] data) {
        byte[] bytes = new byte[2];
        System.arraycopy(data, 0, bytes, 0, 2);
        // Big-endian. The mask 65280 clears the sign extension from bytes[0] << 8, so {0x01, 0x02}
        // gives 258 and {0xFF, 0xFF} gives 65535, never a negative value.
        return (bytes[1] & 255) | ((bytes[0] << 8) & 65280);
    }

    /**
     * Reads bytes 2 and 3, the same field that adjustLengthField rewrites and that
     * BroadcastParser.buildHeader sets to 0x0040.
     */
    public static int readLengthField(byte[] data) {
        byte[] bytes = new byte[2];
        System.arraycopy(data, 2, bytes, 0, 2);
        return (bytes[1] & 255) | ((bytes[0] << 8) & 65280);
    }

    /**
     * 取出尾部数据，没有尾部时返回null
     */
    public final byte[] extractSuffix(byte[] data) {
        // Returns null when no suffix is configured. Otherwise the last suffixSize bytes go into a
        // 16-byte array, which the udp size of 16 fills exactly.
        int size = this.suffixSize;
        if (size == 0) {
            return null;
        }
        byte[] suffix = new byte[16];
        System.arraycopy(data, data.length - size, suffix, 0, size);
        return suffix;
    }

    /**
     * 长度字段减去尾部长度后写回
     */
    private byte[] adjustLengthField(byte[] data) {
        // Changes data in place and returns the same array. A field of 0x0040 (64) with suffix 16
        // becomes 48, written as 0x00 0x30. A field smaller than the suffix goes negative and
        // keeps only its low 16 bits.
        byte[] lengthBytes = new byte[2];
        System.arraycopy(data, 2, lengthBytes, 0, 2);
        int length = (((lengthBytes[0] & 255) << 8) | (lengthBytes[1] & 255)) - this.suffixSize;
        byte[] newLengthBytes = new byte[]{(byte) (length >> 8), (byte) length};
        System.arraycopy(newLengthBytes, 0, data, 2, newLengthBytes.length);
        return data;
    }

    /**
     * Inverse of readUnsignedShort: 300 becomes {0x01, 0x2C}. Bits above the low 16 are dropped.
     */
    public static byte[] toUnsignedShortBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * Reads a big-endian value at any offset. index + 1 must lie inside data.
     */
    public static int readUnsignedShort(byte[] data, int index) {
        return (data[index + 1] & 255) | ((data[index] << 8) & 65280);
    }

}
