package com.branoro.web.finace.utils;

import com.branoro.web.finace.AESCoderCBC1;
import com.branoro.web.finace.AESCoderCBC2;

/**
 * AES加密类
 */
public class AESCoderUtil {

    /**
     * AES加密 CBC
     * @param cryptoKey 密钥
     * @param content 明文
     * @return 密文
     */
    public static String encryptCbc1(String cryptoKey, String content) {
        // Returns null on any failure, including a bad key. Callers must check for null rather
        // than catch.
        String res = null;
        try {
            AESCoderCBC1 aesCoder = new AESCoderCBC1(cryptoKey);
            res = aesCoder.encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * AES加密 CBC
     * @param cryptoKey 密钥
     * @param content 明文
     * @param ivText 向量
     * @return 密文
     */
    public static String encryptCbc2(String cryptoKey, String content, String ivText) {
        // Same failure rule as encryptCbc1: null on any exception. The IV is supplied by the
        // caller here.
        String res = null;
        try {
            res = AESCoderCBC2.encrypt(cryptoKey, content, ivText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * AES解密 CBC
     * @param cryptoKey 密钥
     * @param content 密文
     * @return 明文
     */
    public static String decryptCbc1(String cryptoKey, String content) {
        // Returns null on a wrong key, corrupt ciphertext or bad padding. These cases cannot be
        // told apart.
        String res = null;
        try {
            AESCoderCBC1 aesCoderB = new AESCoderCBC1(cryptoKey);
            res = aesCoderB.decrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * AES解密 CBC
     * @param cryptoKey 密钥
     * @param content 密文
     * @param ivText 向量
     * @return 明文
     */
    public static String decryptCbc2(String cryptoKey, String content, String ivText) {
        // Null on any failure. The key and IV must match the ones used by encryptCbc2.
        String res = null;
        try {
            res = AESCoderCBC2.decrypt(cryptoKey, content, ivText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
