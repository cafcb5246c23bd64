/*
 * Keeps one process-wide AES session key and its RSA-encrypted form in fields of a singleton
 * object. getRsaEncryptedKey creates both on demand, and getAesKey calls it when the plain key is
 * missing. reSetKey and resetRsaEncryptedKey clear both fields, so the next call makes a new pair.
 */
package com.branoro.web.finace.utils

import com.drarezo.log.MLog
import com.branoro.web.finace.Base64Coder
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

object AesPrivateKey {
    @JvmField
    var rsaPublicKey: String? = null

    @JvmField
    var aesSecretKeyStr: String? = null

    @JvmField
    var rsaSecretKeyStr: String? = null

    // Generates the AES session key on first use and returns it encrypted with the RSA public key
    fun getRsaEncryptedKey(): String? {
        if (rsaPublicKey == null) {
            rsaPublicKey =
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCmVcaMQALhCQtw9WG3nX14dhyyPeQJtkMEU12PPpnanVug2zQIkalZOThwOXhQukmhxy0RbjBNOrr69Ew1HGFlT3wFNK2IbtHLOofbaO+usRtXrKTiOQ763ggkQ2UWhSGOHO7vWHdkXbqAiXHEDjXh0HSpMZVUT2WAwbYsW7hvRQIDAQAB"
        }
        // Regeneration depends only on rsaSecretKeyStr, so the two key fields have to be cleared
        // together, as reSetKey does.
        if (rsaSecretKeyStr == null) {
            val key = generateSecretKey(128)
            aesSecretKeyStr = Base64Coder.encode(key?.encoded)
            val keyTime = System.currentTimeMillis()
            MLog.i(
                "aesSecretKeyStr generated,keyTime：" + keyTime
            )
            // The RSA plaintext is the Base64 key text with the millisecond timestamp appended
            // directly after it, with no separator, so one encrypted string carries both the key
            // and the time it was made.
            rsaSecretKeyStr =
                RSACoderUtil.encryptByPublicKey(
                    rsaPublicKey,
                    aesSecretKeyStr + keyTime
                )

            MLog.i("rasSecretKeyStr: $rsaSecretKeyStr")
        }
        return rsaSecretKeyStr
    }

    fun resetRsaEncryptedKey(): String? {
        reSetKey()
        return getRsaEncryptedKey()
    }

    fun reSetKey() {
        aesSecretKeyStr = null
        rsaSecretKeyStr = null
    }

    fun getAesKey(): String? {
        if (aesSecretKeyStr == null) {
            // Called only for its side effect of filling aesSecretKeyStr; the encrypted string it
            // returns is dropped here.
            getRsaEncryptedKey()
        }
        return aesSecretKeyStr
    }

    private fun generateSecretKey(keysize: Int): SecretKey? {
        try {
            val keyGenerator = KeyGenerator.getInstance("AES")
            // A size of 128 yields a 16-byte key; any exception here, such as an unsupported size,
            // is rethrown as a RuntimeException.
            keyGenerator.init(keysize)
            return keyGenerator.generateKey()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

}
