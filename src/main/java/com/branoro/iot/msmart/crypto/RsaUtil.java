/*
 * Runs RSA with PKCS#1 v1.5 padding in ECB mode on byte arrays of any length. It cuts the input
 * into fixed-size pieces, passes each piece through the cipher and joins the outputs. Key strings
 * are Base64 text, decoded into PKCS#8 private or X.509 public key specs and parsed again on every
 * keyed call. The string helpers turn text into UTF-8 bytes and ciphertext into Base64, and the
 * file helpers read a whole file into memory before one rsaCrypt pass. Crypto and key errors are
 * not caught here and reach the caller as checked exceptions.
 */
package com.branoro.iot.msmart.crypto;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaUtil {

    /**
     * operation is a Cipher mode constant. Only ENCRYPT_MODE selects the smaller piece size, and
     * any other value gets the larger one.
     */
    public static byte[] rsaCrypt(int operation, byte[] data, Key keyObj) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A new Cipher is created and initialised on every call.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(operation, keyObj);
        // Data is processed in blocks: 110 bytes when encrypting, 128 bytes when decrypting
        int blockSize;
        if (operation == Cipher.ENCRYPT_MODE) {
            blockSize = 110;
        } else {
            blockSize = 128;
        }
        // Input that fits into one piece, empty input included, goes through a single doFinal
        // without splitting.
        if (data.length <= blockSize) {
            return cipher.doFinal(data);
        }
        new ArrayList<>();
        // Ceiling division. Encrypting 250 bytes gives 249 / 110 + 1 = 3 pieces of 110, 110 and 30
        // bytes. Decrypting 256 bytes gives 255 / 128 + 1 = 2 pieces of 128.
        int blockCount = (data.length - 1) / blockSize + 1;
        byte[][] blocks = new byte[blockCount][];
        int totalLength = 0;
        int blockIndex = 0;
        int nextOffset;
        // doFinal resets the cipher after each piece, so each piece is padded and processed on its
        // own. The last piece takes only the bytes that are left.
        for (int offset = 0; offset < data.length; offset = nextOffset) {
            nextOffset = offset + blockSize;
            blocks[blockIndex] = cipher.doFinal(data, offset, nextOffset < data.length ? blockSize : data.length - offset);
            totalLength += blocks[blockIndex].length;
            blockIndex++;
        }
        // The output length is the sum of the piece results, and for encryption each result's size
        // follows from the key size, not from the piece size.
        byte[] result = new byte[totalLength];
        int resultOffset = 0;
        // The pieces are joined with no separators, so decryption can recover them only by cutting
        // at the fixed piece size.
        for (int i = 0; i < blockCount; i++) {
            for (int j = 0; j < blocks[i].length; j++) {
                result[resultOffset] = blocks[i][j];
                resultOffset++;
            }
        }
        return result;
    }

    /**
     * Takes a Key object that is already built, so it skips the Base64 parsing that the
     * string-keyed variants do.
     */
    public static byte[] encryptWithKey(byte[] data, Key keyObj) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return rsaCrypt(Cipher.ENCRYPT_MODE, data, keyObj);
    }

    public static byte[] decryptWithKey(byte[] data, Key keyObj) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return rsaCrypt(Cipher.DECRYPT_MODE, data, keyObj);
    }

    public static byte[] decryptByPrivateKey(byte[] byteData, String privateKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key privKey = getPrivateKey(privateKey);
        return rsaCrypt(Cipher.DECRYPT_MODE, byteData, privKey);
    }

    public static byte[] decryptByPublicKey(byte[] byteData, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key pubKey = getPublicKey(publicKey);
        return rsaCrypt(Cipher.DECRYPT_MODE, byteData, pubKey);
    }

    /**
     * Encrypting with the private key pairs with decryptByPublicKey, which reverses it with the
     * matching public key.
     */
    public static byte[] encryptByPrivateKey(byte[] byteData, String privateKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key privKey = getPrivateKey(privateKey);
        return rsaCrypt(Cipher.ENCRYPT_MODE, byteData, privKey);
    }

    public static byte[] encryptByPublicKey(byte[] byteData, String publicKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key pubKey = getPublicKey(publicKey);
        return rsaCrypt(Cipher.ENCRYPT_MODE, byteData, pubKey);
    }


    public static String decryptStringByPrivateKey(String text, String privateKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // The input is Base64 of the joined ciphertext pieces. The decrypted bytes are turned into
        // text with the platform default charset.
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        // 解密
        byte[] tmp = decryptWithKey(data, getPrivateKey(privateKey));
        return new String(tmp);
    }


    public static String encryptStringByPrivateKey(String text, String privateKey)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{

        // The text is encoded as UTF-8 before encryption. The result is Base64-encoded with the
        // Android DEFAULT flag, which inserts line breaks into long output.
        byte[] tmp = encryptByPrivateKey(text.getBytes("UTF-8"), privateKey);

        return encodeBase64(tmp);
    }

    public static String decryptStringByPublicKey(String text, String publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Reverses encryptStringByPrivateKey: it decodes the Base64 and then decrypts with the
        // public key.
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        // 解密
        byte[] tmp = decryptByPublicKey(data, publicKey);

        return new String(tmp);
    }

    public static String encryptStringByPublicKey(String text, String publicKey)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //公钥加密
        byte[] tmp = encryptByPublicKey(text.getBytes("UTF-8"), publicKey);

        // decryptStringByPrivateKey reads this Base64 text back with the matching private key.
        return encodeBase64(tmp);
    }

    public static void encryptFile(File inFile, File outFile, String privateKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Reads the whole file into one array sized from File.length() cast to int, so the file
        // must fit in memory and within the int range. The loop repeats read until every byte is
        // filled.
        FileInputStream fis = new FileInputStream(inFile);
        int len = (int) inFile.length();
        byte[] data = new byte[len];
        int offset = 0;
        while (offset < len) {
            int read = fis.read(data, offset, len - offset);
            offset += read;
        }

        fis.close();
        // The whole content is encrypted with the private key in one rsaCrypt call and then
        // written to outFile, replacing anything already in that file.
        byte[] dataret = encryptByPrivateKey(data, privateKey);

        FileOutputStream fos = new FileOutputStream(outFile);
        fos.write(dataret);
        fos.flush();
        fos.close();
    }

    public static void decryptFile(File inFile, File outFile, String publicKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Mirrors encryptFile: it reads the whole content and decrypts it with the public key of
        // the same key pair.
        FileInputStream fis = new FileInputStream(inFile);
        int len = (int) inFile.length();
        byte[] data = new byte[len];
        int offset = 0;
        while (offset < len) {
            int read = fis.read(data, offset, len - offset);
            offset += read;
        }

        fis.close();
        byte[] dataret = decryptByPublicKey(data, publicKey);

        FileOutputStream fos = new FileOutputStream(outFile);
        fos.write(dataret);
        fos.flush();
        fos.close();
    }

    public static byte[] decodeBase64(String text) {
        // Key strings and Base64 ciphertext both pass through this decoder with the DEFAULT flag.
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encodeBase64(byte[] byteText) {
        return Base64.encodeToString(byteText, Base64.DEFAULT);
    }

    /**
     * 得到私钥
     *
     * @param key 密钥字符串
     */
    public static Key getPrivateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        Key privateKey;
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The decoded bytes must form a PKCS#8 structure, otherwise generatePrivate throws
        // InvalidKeySpecException.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(decodeBase64(key));
        privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        return privateKey;
    }

    /*
     * 得到公钥
     */
    public static Key getPublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        Key publicKey;
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The decoded bytes must form an X.509 SubjectPublicKeyInfo structure, otherwise
        // generatePublic throws InvalidKeySpecException.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodeBase64(key));
        publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }
}
