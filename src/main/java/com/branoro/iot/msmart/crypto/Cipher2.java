package com.branoro.iot.msmart.crypto;

import com.branoro.iot.msmart.common.utils.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 signatures with a sign key, and their hex text.
 */
public final class Cipher2 {

    private Cipher2() {
    }

    public static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        return hmac(key, data);
    }

    /** HMAC-SHA256 of data under the HTTP sign key. */
    public static byte[] sign(String key, String data) {
        try {
            return hmac(key.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex of a signature. */
    public static String encrypt(byte[] signature) {
        return ByteUtils.bytesToHex(signature).toLowerCase();
    }
}
