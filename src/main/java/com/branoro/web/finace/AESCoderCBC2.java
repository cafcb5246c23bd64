package com.branoro.web.finace;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a key and IV the caller gives; Base64 text (Base64Coder) in and out.
 */
public class AESCoderCBC2 {
    public static String encrypt(String cryptoKey, String content, String ivText) throws Exception {
        return Base64Coder.encode(cipher(Cipher.ENCRYPT_MODE, cryptoKey, ivText)
                .doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String cryptoKey, String content, String ivText) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, cryptoKey, ivText).doFinal(Base64Coder.decode(content)),
                StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String cryptoKey, String ivText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(cryptoKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(ivText.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
