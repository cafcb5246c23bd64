/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS7 padding, carrying ciphertext as
 * Base64. The string methods turn the key and text into UTF-8 bytes, call the byte methods and
 * convert the result through Base64Coder. Each byte method builds its own key spec and cipher and
 * finishes in one doFinal, so no cipher state is kept between calls.
 */
package com.branoro.web.finace

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AESCoderCBC3 {
    companion object {
        const val ALGORITHM = "AES"
        const val TRANSFORMATION = "AES/CBC/PKCS7Padding"
        /**
         * Its UTF-8 bytes form the IV: 16 characters give the 16 bytes an AES CBC IV needs. Both
         * directions use it, so output of encryptBytes decrypts through decryptBytes under the
         * same key.
         */
        const val IV = "0102030405060708"

        @Throws(Exception::class)
        fun decryptBase64(securityKey: String, cipherText: String?): String {
            val ciphertextBytes = Base64Coder.decode(cipherText)
            // The key is the raw UTF-8 bytes of securityKey, so it must encode to 16, 24 or 32
            // bytes (for example 16 ASCII characters gives AES-128); any other length makes
            // cipher.init throw.
            val keyBytes = securityKey.toByteArray(Charsets.UTF_8)
            val plaintextBytes = decryptBytes(ciphertextBytes, keyBytes, null)
            return String(plaintextBytes, Charsets.UTF_8)
        }

        // newIV is not used; the fixed IV is always applied
        @Throws(Exception::class)
        fun decryptBytes(content: ByteArray?, password: ByteArray, newIV: String?): ByteArray {
            val key = SecretKeySpec(password, ALGORITHM)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(IV.toByteArray(Charsets.UTF_8)))
            return cipher.doFinal(content)
        }

        @Throws(Exception::class)
        fun encryptToBase64(securityKey: String, data: String): String? {
            val plainBytes = data.toByteArray(Charsets.UTF_8)
            val keyBytes = securityKey.toByteArray(Charsets.UTF_8)
            return Base64Coder.encode(encryptBytes(plainBytes, keyBytes, null))
        }

        // newIV is not used; the fixed IV is always applied
        @Throws(Exception::class)
        fun encryptBytes(plainBytes: ByteArray?, keyBytes: ByteArray?, newIV: String?): ByteArray? {

            val key = SecretKeySpec(keyBytes, ALGORITHM)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(IV.toByteArray(Charsets.UTF_8)))
            return cipher.doFinal(plainBytes)
        }
    }
}
