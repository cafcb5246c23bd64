package com.branoro.web.finace;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key given at construction and AESCoderCBC3's fixed IV; Base64 text
 * (Base64Coder) in and out.
 */
public class AESCoderCBC1 {
    private final SecretKeySpec key;

    public AESCoderCBC1(String cryptoKey) {
        key = new SecretKeySpec(cryptoKey.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public String encrypt(String content) throws Exception {
        return Base64Coder.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String content) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64Coder.decode(content)), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(AESCoderCBC3.IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
