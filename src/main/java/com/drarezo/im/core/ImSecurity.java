/*
 * Encrypts and decrypts bytes with AES in CBC mode, using a key string that the Android manager
 * supplies. The same class derives a package key, a salted MD5 hash and a database password, and
 * each of these checks isTestEnv against the package name.
 */
package com.drarezo.im.core;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.api.utils.Md5Util;

import app.im.manager.AndroidManagerAccessor;
import app.im.manager.SettingManagerAccessor;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ImSecurity {

    /**
     * aesEncrypt and aesDecrypt share this IV, so decryption reverses encryption only when both
     * sides use it.
     */
    public final static byte[] emptyIV = new byte[16];

    /**
     * Uses the UTF-8 bytes of emk as the AES key, which must be 16, 24 or 32 bytes long. With
     * NoPadding the ciphertext must be a multiple of 16 bytes, otherwise the cipher throws. Zero
     * bytes added by aesEncrypt remain in the output.
     */
    public static byte[] aesDecrypt(byte[] ciphertext, String emk) throws Exception {
        SecretKeySpec aesKey = new SecretKeySpec(emk.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(emptyIV));
        return cipher.doFinal(ciphertext);
    }

    public static byte[] decrypt(byte[] ciphertext) throws Exception {
        String emk = AndroidManagerAccessor.getAndroidManager().emk();
        return aesDecrypt(ciphertext, emk);
    }

    public static byte[] aesEncrypt(byte[] plaintext, String emk) throws Exception {
        SecretKeySpec aesKey = new SecretKeySpec(emk.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(emptyIV));
        // Pads with zero bytes up to the next multiple of 16 and always adds at least one byte: 20
        // bytes get 12 more to make 32, and 32 bytes get a full 16 to make 48.
        int reminder = 16 - plaintext.length % 16;
        byte[] padding = new byte[plaintext.length + reminder];
        System.arraycopy(plaintext, 0, padding, 0, plaintext.length);
        return cipher.doFinal(padding);
    }

    /**
     * Uses the key returned by emk() from the Android manager, the same key decrypt uses.
     */
    public static byte[] encrypt(byte[] plaintext) throws Exception {
        String emk = AndroidManagerAccessor.getAndroidManager().emk();
        return aesEncrypt(plaintext, emk);
    }

    public static String getPackageKey() {
        return filterTestKey(AndroidManagerAccessor.getAndroidManager().packageName());
    }

    /**
     * Returns the name unchanged unless isTestEnv matches it.
     */
    public static String filterTestKey(String emk) {
        return isTestEnv(emk) ? "" : emk;
    }

    /**
     * Appends the value of r123() to the password as salt before hashing.
     */
    public static String md5Salted(String password) {
        return Md5Util.getMd5(password + AndroidManagerAccessor.getAndroidManager().r123());
    }

    public static String getUserKey() {
        return String.format("", MIMClient.getEmpId());
    }

    /**
     * Prefers a password stored under common_user_db_pwd_ followed by the employee id. Only when
     * nothing is stored is the password derived through buildDbKey from that id and the package
     * name.
     */
    public static String getDbPassword() {
        String storedPassword = SettingManagerAccessor.getSettingManager().getLocalCommon(String.format(Locale.getDefault(), "common_user_db_pwd_%s", MIMClient.getEmpId()));
        if (ImTextUtils.isEmpty(storedPassword)) {
            return buildDbKey(MIMClient.getEmpId(), AndroidManagerAccessor.getAndroidManager().packageName());
        }
        return storedPassword;
    }

    /**
     * Outside a test package the key is md5Salted of the employee id.
     */
    public static String buildDbKey(String empId, String packageName) {
        return isTestEnv(packageName) ? "" : md5Salted(empId);
    }

    /**
     * Lowercases the name with the default locale before the suffix checks; empty strings never
     * count as test.
     */
    public static boolean isTestEnv(String emk) {
        return !ImTextUtils.isEmpty(emk) && (emk.toLowerCase(Locale.getDefault()).endsWith("test") || emk.toLowerCase(Locale.getDefault()).endsWith("") || emk.toLowerCase(Locale.getDefault()).endsWith("") || emk.toLowerCase(Locale.getDefault()).endsWith("demo") || emk.toLowerCase(Locale.getDefault()).endsWith("dev") || emk.toLowerCase(Locale.getDefault()).endsWith("") || emk.toLowerCase(Locale.getDefault()).endsWith("test5"));
    }
}
