/*
 * Wraps one shared AesCipher with string and byte helpers that return null instead of throwing.
 * The string methods refuse empty text or key and catch exceptions, so a null result can mean bad
 * input, failed key derivation or a thrown error. The keyed variants get their key and IV from the
 * key string through deriveKey and deriveIv, which branch on the overseas flag of MSClientContext.
 * The byte methods and sign use the client's secondary token instead: they either hash it into a
 * key or append it to the data before hashing.
 */
package com.branoro.iot.msmart.crypto;

import com.branoro.iot.msmart.MSClientContext;

public final class CryptoHelper {

    /**
     * A single AesCipher is obtained when the class loads, and every string method below uses it.
     */
    public static final AesCipher cipher = AesCipher.getInstance();

    /**
     * Treats both null and zero-length strings as empty, so the guards below return null for such
     * input without calling the cipher.
     */
    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    public static String encrypt(String plainText) {
        return cipher.encrypt(plainText);
    }

    public static String encryptWithKey(String plainText, String base64Key) {
        String encryptedText = null;
        try {
            if (isNotEmpty(plainText) && isNotEmpty(base64Key)) {
                // Outside overseas mode deriveIv returns null, so the cipher receives a null IV.
                // If a derived string is shorter than 16 characters, deriveKey throws, and the
                // catch below turns that into a null result.
                String aesKey = deriveKey(base64Key);
                String aesIv = deriveIv(base64Key);
                if (isNotEmpty(aesKey))
                    encryptedText = cipher.encryptWithKeyIv(plainText, aesKey, aesIv);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return encryptedText;
    }

    public static String encryptWithKeyIv(String plainText, String base64Key, String base64Iv) {
        String encryptedText = null;
        try {
            // Only the text and the key are checked. The IV is passed on unchanged, null included,
            // which encryptWithoutIv relies on.
            if (isNotEmpty(plainText) && isNotEmpty(base64Key))
                encryptedText = cipher.encryptWithKeyIv(plainText, base64Key, base64Iv);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return encryptedText;
    }

    public static String encryptWithoutIv(String plainText, String base64Key) {
        return encryptWithKeyIv(plainText, base64Key, null);
    }

    public static byte[] encryptBytes(byte[] plainBytes) {
        byte[] encryptedBytes = null;
        // A null input returns null without touching the client context.
        if (plainBytes != null) {
            try {
                MSClientContext context = MSClientContext.getInstance();
                String secondaryToken = context.getSecondaryToken();
                // The token is encoded with the platform default charset and then hashed into the
                // AES key. A null token makes this line throw, and the catch turns that into a
                // null result.
                byte[] tokenBytes = secondaryToken.getBytes();
                byte[] aesKey = AesCipher.sha256(tokenBytes);
                byte[] aesIv = null;
                encryptedBytes = AesCipher.encryptBytes(plainBytes, aesKey, aesIv);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return encryptedBytes;
    }

    public static byte[] sha256(byte[] inputBytes) {
        return AesCipher.sha256(inputBytes);
    }

    public static String hash(String sourceStr) {
        // deriveKey and deriveIv cut this lowercased text at fixed positions, so in overseas mode
        // it must be at least 32 characters long.
        return cipher.hash(sourceStr).toLowerCase();
    }

    public static String decryptWithKey(String cipherText, String base64Key) {
        String decryptedText = null;
        try {
            if (isNotEmpty(cipherText) && isNotEmpty(base64Key)) {
                String aesKey = deriveKey(base64Key);
                String aesIv = deriveIv(base64Key);
                if (isNotEmpty(aesKey))
                    decryptedText = cipher.decryptWithKeyIv(cipherText, aesKey, aesIv);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return decryptedText;
    }

    public static String decryptWithKeyIv(String cipherText, String base64Key, String base64Iv) {
        String decryptedText = null;
        try {
            if (isNotEmpty(cipherText) && isNotEmpty(base64Key))
                decryptedText = cipher.decryptWithKeyIv(cipherText, base64Key, base64Iv);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return decryptedText;
    }

    public static String decryptWithoutIv(String cipherText, String base64Key) {
        return decryptWithKeyIv(cipherText, base64Key, null);
    }

    public static byte[] decryptBytes(byte[] cipherBytes) {
        byte[] decryptedBytes = null;
        try {
            // Builds the same token-hashed key and null IV that encryptBytes uses.
            MSClientContext context = MSClientContext.getInstance();
            String secondaryToken = context.getSecondaryToken();
            byte[] tokenBytes = secondaryToken.getBytes();
            byte[] aesKey = AesCipher.sha256(tokenBytes);
            byte[] aesIv = null;
            decryptedBytes = AesCipher.decryptBytes(cipherBytes, aesKey, aesIv);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return decryptedBytes;
    }

    // SHA-256 over the data followed by the client's secondary token
    public static byte[] sign(byte[] plainBytes) {
        // Example: 5 data bytes and an 8-byte token give a 13-byte buffer, with the data at
        // indexes 0 to 4 and the token at 5 to 12. Nothing is caught here, so a null array or a
        // null token throws to the caller.
        MSClientContext context = MSClientContext.getInstance();
        String secondaryToken = context.getSecondaryToken();
        byte[] tokenBytes = secondaryToken.getBytes();
        int combinedLength = plainBytes.length + tokenBytes.length;
        byte[] combinedBuffer = new byte[combinedLength];
        System.arraycopy(plainBytes, 0, combinedBuffer, 0, plainBytes.length);
        System.arraycopy(tokenBytes, 0, combinedBuffer, plainBytes.length, tokenBytes.length);
        return AesCipher.sha256(combinedBuffer);
    }

    public static String deriveKey(String keyMaterial) {
        String derivedKey = null;
        // The returned instance is discarded, and only the static isOverseasMode result chooses
        // the branch.
        MSClientContext.getInstance();
        if (MSClientContext.isOverseasMode()) {
            // In overseas mode the key is the first 16 characters of the lowercased hash. In any
            // other mode it is the first 16 characters of the cipher.encrypt output.
            String hashValue = hash(keyMaterial);
            if (hashValue != null)
                derivedKey = hashValue.substring(0, 16);
        } else {
            String encryptedValue = cipher.encrypt(keyMaterial);
            if (encryptedValue != null)
                derivedKey = encryptedValue.substring(0, 16);
        }
        return derivedKey;
    }

    public static String deriveIv(String base64Key) {
        String derivedIv = null;
        MSClientContext.getInstance();
        if (MSClientContext.isOverseasMode()) {
            // Takes characters 16 to 31 of the same hash that deriveKey uses. For a 64-character
            // hash, the key is characters 0 to 15 and the IV is the next 16. Outside overseas mode
            // the IV stays null.
            String hashValue = hash(base64Key);
            if (hashValue != null)
                derivedIv = hashValue.substring(16, 32);
        }
        return derivedIv;
    }
}
