/*
 * Produces hex-encoded digests: HMAC-SHA256 of bytes under a key, returned in upper case, and MD5
 * of a string, returned in lower case. Both turn each byte into two hex digits and pad values
 * below 16 with a leading zero. A missing algorithm is printed and yields null for the HMAC and an
 * empty string for MD5.
 */
package app.wxpay;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashUtils {
    // 用 key 对 value 计算 HMAC-SHA256，返回大写十六进制
    public static String hmacSha256(byte[] value, byte[] key) {
        try {
            // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
            SecretKeySpec secretKey = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);

            // 按新的密钥对正文进行处理
            byte[] digest = mac.doFinal(value);
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Reached only after a caught algorithm or key exception, so callers must handle null.
        return null;
    }

    public static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        // A null buffer skips the loop and yields an empty string.
        for (int i = 0; buf!=null && i < buf.length; i++) {
            // Masking maps negative bytes into 0 to 255, for example byte -1 becomes 255, which is
            // hex ff.
            int b = buf[i] & 0xFF;
            String hex = Integer.toHexString(b);
            // Padding gives every byte exactly two characters, for example 10 becomes 0a and not
            // a.
            if (hex.length() == 1) {
                result.append('0');
            }
            result.append(hex);
        }
        // Upper-cased, so a 32-byte HMAC-SHA256 digest becomes 64 characters drawn from 0-9 and
        // A-F.
        return result.toString().toUpperCase();
    }

    /**
     * MD5 摘要（小写十六进制）
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Same masking as toHex: byte -16 becomes 240, which is hex f0.
                String h = Integer.toHexString(0xFF & b);
                if (h.length() == 1) {
                    h = "0"+h;
                }
                hexString.append(h);
            }
            // Lower case. MD5 always yields 16 bytes, so the result is 32 hex characters.
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
