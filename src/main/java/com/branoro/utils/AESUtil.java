package com.branoro.utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p> 加密解密 </p>
 * @see #encryptString(String)
 * @see #decryptString(String)
 * @see #deriveKey(byte[])
 * @see #bytesToHex(byte[])
 */

public class AESUtil {

  public static final String SEED = "Q06HU5bm4owAeDcH";
  public static final String KEY_ALGORITHM = "AES";
  public static final String CIPHER_ALGORITHM = "AES";

  public static byte[] key = deriveKey(SEED.getBytes());

  public static String bytesToHex(byte[] buf) throws Exception {
    int intVal = 0;
    int i = 0;
    int len = buf.length;
    StringBuffer hexString = new StringBuffer(len * 2);
    while (i < len) {
      intVal = buf[i];
      while (intVal < 0) {
        intVal = intVal + 256;
      }
      if (intVal < 16) {
        hexString.append("0");
      }
      hexString.append(Integer.toString(intVal, 16));
      i++;
    }
    return hexString.toString();
  }

  public static byte[] hexToBytes(String hex) throws Exception {
    byte[] bts = hex.getBytes();
    int size = bts.length;
    byte[] des = new byte[size / 2];

    for (int i = 0; i < size; i = i + 2) {
      String item = new String(bts, i, 2);
      des[i / 2] = (byte) Integer.parseInt(item, 16);
    }
    return des;
  }

  /**
   * Derives a 128 bit AES key from the given seed.
   *
   * @return the encoded key, or null if the algorithm is unavailable
   */

  public static byte[] deriveKey(byte[] input) {
    byte[] k = null;
    try {
      KeyGenerator keyGen = KeyGenerator.getInstance(KEY_ALGORITHM);
      SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
      secureRandom.setSeed(input);
      keyGen.init(128, secureRandom);
      k = keyGen.generateKey().getEncoded();
    } catch (NoSuchAlgorithmException e) {
      // key stays null
    }
    return k;
  }

  /**
   * AES
   *
   * @param content hex encoded cipher text
   * @return the plain text, or an empty string on failure
   */
  public static String decryptString(String content) {
    try {

      byte[] encryptedDate = hexToBytes(content);
      SecretKeySpec keySpec = new SecretKeySpec(key, KEY_ALGORITHM);
      Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
      byte[] date = cipher.doFinal(encryptedDate);
      return new String(date);
    } catch (Exception e) {
      // fall through to the empty result
    }
    return "";
  }

  public static String encryptString(String source) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(key, KEY_ALGORITHM);
      Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      byte[] date = cipher.doFinal(source.getBytes());
      return bytesToHex(date);

    } catch (Exception e) {
      // fall through to the null result
    }
    return null;
  }
}
