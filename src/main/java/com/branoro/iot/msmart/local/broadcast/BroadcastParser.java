/*
 * Turns incoming UDP datagrams into BroadcastPacket results and builds outgoing AES-encrypted
 * packets. parsePacket keeps only the received bytes and checks the two-byte magic. When the magic
 * is present, a "udp" BroadcastCodec splits off the 16-byte suffix and, for packets marked
 * unencrypted in byte 5, returns the bytes between the 8-byte header and that suffix. Datagrams
 * without the magic come back whole, marked plain. buildEncryptedPacket works the other way,
 * joining a fixed 8-byte header, the AES-CBC ciphertext and a SHA-256 of the plaintext. The hex,
 * digest and comparison helpers serve both directions.
 */
package com.branoro.iot.msmart.local.broadcast;

import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;

import java.net.DatagramPacket;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BroadcastParser {

    public static String cachedIv;
    public static String cachedKey;
    public static String cachedToken;
    public static int digestLength = 32;
    public static byte nibbleMask = 15;
    /**
     * The two leading bytes a framed packet must start with. buildHeader and buildEncryptedPacket
     * write the same two values.
     */
    public static byte[] MAGIC = new byte[]{-125, 112};

    /**
     * Null or input shorter than 2 bytes is rejected before any indexing. Only the first
     * MAGIC.length bytes are compared.
     */
    public static boolean hasMagic(byte[] data) {
        boolean matches = true;
        if (data == null || data.length < 2) {
            return false;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (MAGIC[i] != data[i]) {
                matches = false;
                break;
            }
        }
        return matches;
    }

    /**
     * 比较expected长度内的字节是否都相同
     */
    public static boolean bytesEqual(byte[] expected, byte[] actual) {
        // Only expected.length bytes are checked: extra bytes in actual are ignored, and an actual
        // shorter than expected throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] != actual[i]) {
                return false;
            }
        }
        return true;
    }

    public static byte hexCharToByte(char c) {
        // Any character outside 0-9 and uppercase A-F yields -1. hexToBytes uppercases its input
        // first, so lowercase digits still map correctly.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 报文是否有效判断
     */
    public static boolean isInvalidHeader(byte[] data) {
        // Tests the low nibble of byte 0. For example, 0x8F gives 15 and counts as invalid, and so
        // does null or empty input.
        return (data == null || data.length <= 0) || (data[0] & 15) == 15;
    }

    public static void discard(String name, String email, String phone) {
    }

    /**
     * hex转换为byte
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        // An odd-length string loses its last character: "ABC" gives the single byte 0xAB, while
        // "8370" gives {0x83, 0x70}.
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        char[] hexChars = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            bytes[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return bytes;
    }

    /**
     * byte转hex
     */
    public static String bytesToHex(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }
        StringBuilder hexString = new StringBuilder("");
        for (int i = 0; i < data.length; i++) {
            // Masking with 255 stops negative bytes from being sign-extended. One-digit values get
            // a leading 0, so 0x0A becomes "0a". The output is lowercase, and hexToBytes accepts
            // it back.
            String hex = Integer.toHexString(data[i] & 255);
            if (hex.length() < 2) {
                hexString.append(0);
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * SHA-256 摘要
     */
    public static byte[] sha256(byte[] data) {
        try {
            // Always gives 32 bytes; null comes back only if the platform lacks SHA-256.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AES加密
     *
     * @param data 待加密数据
     * @param key  密钥
     * @return 加密结果，失败时为null
     */
    public static byte[] aesEncrypt(byte[] data, byte[] key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            // With NoPadding, data must be a multiple of 16 bytes, otherwise doFinal throws
            // IllegalBlockSizeException and null is returned. A key that is not 16, 24 or 32 bytes
            // long gives InvalidKeyException and also null.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            try {
                //使用全零的初始向量
                cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(new byte[16]));
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                return null;
            }
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 构造8字节包头
     */
    public static byte[] buildHeader() {
        // Layout: bytes 0-1 are the magic, bytes 2-3 hold 0x0040 (which
        // BroadcastCodec.readLengthField reads as 64), byte 4 is 32 and bytes 5-7 are zero.
        // Because byte 5 is zero, its low nibble is not 15, so parsePacket would treat such a
        // packet as encrypted.
        byte[] magic = new byte[]{-125, 112};
        byte[] dd = new byte[2];
        dd[0] = (byte) 32;
        byte[] ss = new byte[8];
        byte[] ddddd = new byte[2];
        ddddd[0] = (byte) 0;
        ddddd[1] = (byte) 64;
        //拼接
        System.arraycopy(magic, 0, ss, 0, 2);
        System.arraycopy(ddddd, 0, ss, 2, 2);
        System.arraycopy(dd, 0, ss, 4, 2);
        ss[5] = (byte) 0x00;
        ss[6] = (byte) 0x00;
        ss[7] = (byte) 0x00;
        return ss;
    }

    /**
     * 构造加密数据包：包头 + AES加密数据 + SHA-256摘要
     *
     * @param typeData 待加密数据
     * @param packet   十六进制AES密钥
     * @return 数据包，失败时为null
     */
    public static byte[] buildEncryptedPacket(byte[] typeData, String packet) {
        byte[] magic = new byte[]{-125, 112};
        byte[] dd = new byte[2];
        dd[0] = (byte) 32;
        byte[] ss = new byte[8];
        byte[] ddddd = new byte[2];
        ddddd[0] = (byte) 0;
        ddddd[1] = (byte) 64;
        System.arraycopy(magic, 0, ss, 0, 2);
        System.arraycopy(ddddd, 0, ss, 2, 2);
        System.arraycopy(dd, 0, ss, 4, 2);
        ss[5] = (byte) 0x00;
        ss[6] = (byte) 0x00;
        ss[7] = (byte) 0x00;
        //sha256摘要
        byte[] sha_data = sha256(typeData);
        if (sha_data == null) {
            return null;
        }
        //aes 加密
        byte[] aes = aesEncrypt(typeData, hexToBytes(packet));
        if (aes == null) {
            return null;
        }
        // The result is header, then ciphertext, then digest. For 32 bytes of data: 8 + 32 + 32 =
        // 72 bytes.
        byte[] aes_data = new byte[((ss.length + aes.length) + sha_data.length)];
        System.arraycopy(ss, 0, aes_data, 0, ss.length);
        System.arraycopy(aes, 0, aes_data, ss.length, aes.length);
        System.arraycopy(sha_data, 0, aes_data, ss.length + aes.length, sha_data.length);
        return aes_data;
    }

    /**
     * 解析packet
     */
    public static BroadcastPacket parsePacket(DatagramPacket packet) {
        BroadcastCodec codec;
        if (packet == null) {
            return null;
        }
        BroadcastPacket result = new BroadcastPacket();
        byte[] data = packet.getData();
        int length = packet.getLength();
        // getData returns the whole receive buffer, which can be longer than the datagram, so only
        // getLength bytes are kept.
        byte[] received = Arrays.copyOfRange(data, 0, length);
        result.setData(received);
        byte[] head = Arrays.copyOfRange(received, 0, 2);
        if (packet.getAddress() == null) {
            return null;
        }
        packet.getAddress().getHostAddress();
        // Logs the entire buffer, including any bytes past the datagram length.
        SdkLogger.logDebug("ssttest8370", ByteUtils.toHexString(packet.getData()));
        //判断head
        if (Arrays.equals(head, hexToBytes("8370"))) {
            codec = new BroadcastCodec("udp");
            // Rejects packets of 8 bytes or fewer, packets shorter than the suffix, and packets
            // without the magic.
            if (received.length <= 8 || received.length < codec.suffixSize || !hasMagic(received)) {
                return null;
            }
            byte[] header = BroadcastCodec.copyHeader(received);
            byte[] bPrefix = BroadcastCodec.readByteAtFive(header);

            result.setSuffix(codec.extractSuffix(received));
            result.setPlain(false);
            // When the low nibble of byte 5 is not 15, the result keeps the whole received packet
            // as data, with the suffix set and plain false. Nothing is decrypted.
            if ((bPrefix[0] & 15) != 15) {
                //加密
                SdkLogger.logInfo("ssttest", "加密广播，目前没有用到的地方，所以没有这种广播");
                return result;
            } else {
                //未加密
                //取出广播包前8个字节和后面的尾部数据，剩下的就是数据
                if (received.length < 8 + codec.suffixSize) {
                    return null;
                }
                byte[] payload = codec.stripHeaderAndSuffix(received);
                SdkLogger.logDebug("ssttest", ByteUtils.toHexString(payload));
                //判断返回的是否是错误数据
                if ("ERROR".equals(new String(payload))) {
                    SdkLogger.logDebug("ssttest", "错误密钥");
                    return null;
                }
                result.setData(payload);
                return result;
            }
        } else {
            // Without the magic, the packet is returned whole with plain set and no suffix.
            result.setData(received);
            result.setPlain(true);
            return result;
        }
    }

    /**
     * 拼接后计算sha 256 摘要，返回hex
     */
    public static String digestSignature(String prefix, String dst, byte[] extra) {
        // The strings are concatenated first and encoded in the default charset, then extra is
        // appended. For prefix "a", dst "b" and extra {1}, the bytes hashed are {0x61, 0x62,
        // 0x01}. The result is 64 lowercase hex characters.
        byte[] byteData = (prefix + dst).getBytes();
        byte[] combined = new byte[(byteData.length + extra.length)];
        System.arraycopy(byteData, 0, combined, 0, byteData.length);
        System.arraycopy(extra, 0, combined, byteData.length, extra.length);
        byteData = sha256(combined);
        if (byteData == null) {
            return null;
        }
        return bytesToHex(byteData);
    }

}
