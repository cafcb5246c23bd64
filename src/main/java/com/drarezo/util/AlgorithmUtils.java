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

    /**
     * MD5 digests as lower-case hex.
     */
    public static final class MD5 {
        private MD5() {
        }

        public static String getMd5(java.io.File file) throws java.io.IOException {
            try (java.io.InputStream in = new java.io.FileInputStream(file)) {
                java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest()) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
