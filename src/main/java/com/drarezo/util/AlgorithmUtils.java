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

        /** DES in CBC mode (PKCS5 padding) with the given 8-byte IV; text out as Base64. */
        public static String encryptString(String key, byte[] iv, String plain) {
            try {
                byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
                        new javax.crypto.spec.IvParameterSpec(Arrays.copyOf(iv, 8)));
                return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException("DES encrypt failed", e);
            }
        }
    }

    /**
     * The cipher of passwords the app keeps: AES (CBC, PKCS5 padding) under a key made from the
     * app's package name, text out as Base64 of IV + cipher text. decryptString gives "" for text
     * it cannot read (for example a value kept by another version).
     */
    public static final class MdCipher {
        private MdCipher() {
        }

        private static javax.crypto.spec.SecretKeySpec key() throws Exception {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(com.branoro.common.sdk.util.URL.APP_PACKAGE_NAME.getBytes(StandardCharsets.UTF_8));
            return new javax.crypto.spec.SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        }

        public static String encryptString(String plain) {
            try {
                byte[] iv = new byte[16];
                new java.security.SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key(), new javax.crypto.spec.IvParameterSpec(iv));
                byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
                byte[] out = Arrays.copyOf(iv, iv.length + body.length);
                System.arraycopy(body, 0, out, iv.length, body.length);
                return Base64.getEncoder().encodeToString(out);
            } catch (Exception e) {
                throw new IllegalStateException("password encrypt failed", e);
            }
        }

        public static String decryptString(String text) {
            try {
                byte[] in = Base64.getDecoder().decode(text);
                if (in.length <= 16) {
                    return "";
                }
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key(), new javax.crypto.spec.IvParameterSpec(in, 0, 16));
                return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * MD5 digests as lower-case hex.
     */
    public static final class MD5 {
        private MD5() {
        }

        public static String toMD5(String text) {
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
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
