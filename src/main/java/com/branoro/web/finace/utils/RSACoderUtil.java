package com.branoro.web.finace.utils;

import com.branoro.web.finace.Base64Coder;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a Base64 X.509 public key (RSA/ECB/PKCS1Padding); the result is Base64 text. Data
 * longer than one block is encrypted block by block.
 */
public final class RSACoderUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RSACoderUtil() {
    }

    private static PublicKey publicKey(String base64Key) throws Exception {
        byte[] keyBytes = Base64Coder.decode(base64Key);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    public static String encryptByPublicKey(String base64Key, String data) throws Exception {
        PublicKey key = publicKey(base64Key);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int block = (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8 - 11;
        byte[] input = data.getBytes(StandardCharsets.UTF_8);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += block) {
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return Base64Coder.encode(out.toByteArray());
    }

    public static String decryptByPublicKey(String base64Key, String data) throws Exception {
        PublicKey key = publicKey(base64Key);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        int block = (((java.security.interfaces.RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
        byte[] input = Base64Coder.decode(data);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += block) {
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
