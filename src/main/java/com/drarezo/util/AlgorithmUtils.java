package com.drarezo.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Ciphers used on request parameters.
 */
public final class AlgorithmUtils {
    private AlgorithmUtils() {
    }

    /**
     * DES (ECB, PKCS5 padding) keyed by the first 8 bytes of the key; text in and out as Base64.
     */
    public static final class DES {
        private DES() {
        }

        public static String encryptString(String key, String plain) {
            try {
                byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
                return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException("DES encrypt failed", e);
            }
        }
    }

    /** MD5 digests as lower-case hex. */
    public static final class MD5 {
        private MD5() {
        }

        public static String toMD5(String text) {
            try {
                byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
