/*
 * Encrypts and decrypts with AES under the single key built by getKey, working either on raw bytes
 * (encryptEcb/decryptEcb) or on strings carried as uppercase hex (encryptToHex/decryptHex). Each
 * method catches its own exceptions, prints the trace and returns null, so every caller must check
 * for null.
 */
package com.branoro.other.sncode.socket;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    public static String encryptToHex(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, getKey());// 初始化为加密模式的密码器
            byte[] result = cipher.doFinal(byteContent);// 加密

            //加密数据转Hex(16进制)
            return bytesToHex(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptHex(String data) {
        try {
            // The hex is decoded before the cipher is built, so malformed hex fails in parseInt
            // and comes back as null through the catch.
            byte[] content = hexToBytes(data);
            Cipher cipher = Cipher.getInstance("AES");// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, getKey());// 初始化为解密模式的密码器
            byte[] result = cipher.doFinal(content);
            return new String(result); // 明文
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * AES/ECB/PKCS5Padding  加密
     *
     * @param content 明文
     * @return 报文
     */
    public static byte[] encryptEcb(byte[] content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, getKey());// 初始化为加密模式的密码器
            return cipher.doFinal(content); // 加密
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES/ECB/PKCS5Padding  解密
     *
     * @param content 报文
     * @return 明文
     */
    public static byte[] decryptEcb(byte[] content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, getKey());// 初始化为解密模式的密码器
            return cipher.doFinal(content);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The key is the UTF-8 encoding of a fixed string. SecretKeySpec accepts any length here, but
     * cipher init throws unless the key is 16, 24 or 32 bytes.
     */
    public static SecretKeySpec getKey() throws Exception {
        String key = "YOUR_AES_KEY_16B";
        byte[] raw = key.getBytes("utf-8");
        return new SecretKeySpec(raw, "AES");
    }

    /**
     * 将byte[]转为16进制字符串
     *
     * @param bytes byte[]
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so -1 becomes 255 and prints as "FF". A single hex digit such
            // as 5 is padded to "05", which keeps every byte at two characters.
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            String hex = Integer.toHexString(digital);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            hexString.append(hex.toUpperCase());

        }
        return hexString.toString();
    }

    public static byte[] hexToBytes(String hexStr) {
        // Empty input returns null. An odd length drops the last character, because only length/2
        // pairs are read. Example: "0AFF" gives 0x0A, then 15*16+15=255, which is stored as -1
        // after the byte cast.
        if (hexStr.length() < 1)
            return null;
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;

    }


}
