package com.branoro.iot.msmart.crypto;

import android.util.Base64;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.utils.ByteUtils;

import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.macs.CMac;
import org.spongycastle.crypto.modes.CCMBlockCipher;
import org.spongycastle.crypto.params.AEADParameters;
import org.spongycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The kit's digests and AES: the request signature digest (SHA-256, hex), AES-CBC with a key and
 * IV (ECB without an IV), AES under a key derived from a secret for stored values, and AES-CCM for
 * the encrypted LAN packets.
 */
public final class AesCipher {

    private static final AesCipher INSTANCE = new AesCipher();

    private AesCipher() {
    }

    public static AesCipher getInstance() {
        return INSTANCE;
    }

    /** The JCE provider's AES and digests are always present; nothing has to be loaded. */
    public static void init() {
    }

    public static void initialize() {
        init();
    }

    /** Lower-case hex SHA-256 of the text (UTF-8): the request signature and request ids. */
    public String encrypt(String text) {
        return hash(text).toLowerCase();
    }

    /** Upper-case hex SHA-256 of the text (UTF-8). */
    public String hash(String text) {
        return ByteUtils.bytesToHex(sha256(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** AES (CBC with an IV, else ECB) of the text under a text key and IV, as hex. */
    public String encryptWithKeyIv(String text, String key, String iv) {
        return ByteUtils.bytesToHex(encryptBytes(text.getBytes(StandardCharsets.UTF_8),
                key.getBytes(StandardCharsets.UTF_8), iv == null ? null : iv.getBytes(StandardCharsets.UTF_8)));
    }

    public String decryptWithKeyIv(String hex, String key, String iv) {
        return new String(decryptBytes(ByteUtils.hexToBytes(hex), key.getBytes(StandardCharsets.UTF_8),
                iv == null ? null : iv.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    /** AES of the text under a key derived from secret, as hex. */
    public String encrypt(String text, String secret) {
        try {
            return ByteUtils.bytesToHex(encryptBytes(text.getBytes(StandardCharsets.UTF_8), secretKey(secret), null));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Inverse of encrypt(text, secret); "" when the secret does not match. */
    public String decrypt(String hex, String secret, byte[] iv) {
        try {
            return new String(decryptBytes(ByteUtils.hexToBytes(hex), secretKey(secret), iv), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** AES-CBC with the given key and IV. */
    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        return decryptBytes(data, key, iv);
    }

    /** A Base64 token encrypted under the app key. */
    public byte[] decrypt(byte[] base64) {
        String appKey = MSClientContext.getInstance().getConfig().getAppKey();
        return decryptBytes(Base64.decode(base64, Base64.NO_WRAP), secretKey(appKey), null);
    }

    public byte[] md5(byte[] data) {
        return digest("MD5", data);
    }

    public static byte[] sha256(byte[] data) {
        return digest("SHA-256", data);
    }

    /** The signing key material of an access token: its SHA-256. */
    public static byte[] process(byte[] data) {
        return sha256(data);
    }

    /** The bytes that ASCII hex digits stand for. */
    public static byte[] decode(byte[] hexDigits) {
        return ByteUtils.hexToBytes(new String(hexDigits, StandardCharsets.US_ASCII));
    }

    /** HMAC-SHA256 of src under key. */
    public static byte[] signWithKey(String src, String key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(src.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] encryptBytes(byte[] plain, byte[] key, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, plain, key, iv);
    }

    public static byte[] decryptBytes(byte[] data, byte[] key, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, data, key, iv);
    }

    /** AES-CBC of data under a key and IV (ECB without an IV): the transparent send's order. */
    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        return encryptBytes(data, key, iv);
    }

    /** AES-ECB of data under key: the LAN key exchange's proofs. */
    public static byte[] encrypt(byte[] data, byte[] key) {
        return encryptBytes(data, key, null);
    }

    /** The LAN session key of the key exchange's shared secret: its SHA-256. */
    public static byte[] deriveKey(byte[] secret) {
        return sha256(secret);
    }

    /** AES-CMAC (16 bytes) of data under key: the BLE key exchange's proofs (fins). */
    public static byte[] mac(byte[] data, byte[] key) {
        CMac cmac = new CMac(new AESEngine());
        cmac.init(new KeyParameter(key));
        cmac.update(data, 0, data.length);
        byte[] out = new byte[cmac.getMacSize()];
        cmac.doFinal(out, 0);
        return out;
    }

    /** PBKDF2 (HMAC-SHA256) of a password and salt: keyBits bits. */
    public byte[] pbkdf2(char[] password, byte[] salt, int iterations, int keyBits) {
        try {
            return javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new javax.crypto.spec.PBEKeySpec(password, salt, iterations, keyBits)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-CCM (128-bit tag) of data under key and nonce, authenticating aad (the packet head). */
    public static byte[] encrypt(byte[] aad, byte[] data, byte[] key, byte[] nonce) {
        return ccm(true, aad, data, key, nonce);
    }

    public static byte[] decrypt(byte[] aad, byte[] data, byte[] key, byte[] nonce) {
        return ccm(false, aad, data, key, nonce);
    }

    private static byte[] ccm(boolean encrypt, byte[] aad, byte[] data, byte[] key, byte[] nonce) {
        CCMBlockCipher cipher = new CCMBlockCipher(new AESEngine());
        cipher.init(encrypt, new AEADParameters(new KeyParameter(key), 128, nonce, aad));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        try {
            int n = cipher.processBytes(data, 0, data.length, out, 0);
            cipher.doFinal(out, n);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static byte[] secretKey(String secret) {
        byte[] key = new byte[16];
        System.arraycopy(sha256(secret.getBytes(StandardCharsets.UTF_8)), 0, key, 0, 16);
        return key;
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(iv == null ? "AES/ECB/PKCS5Padding" : "AES/CBC/PKCS5Padding");
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            if (iv == null) {
                cipher.init(mode, spec);
            } else {
                cipher.init(mode, spec, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
