/*
 * Static helpers that read the user and root certificates and the user private key from the shared
 * CertVerifyManager, and derive a secret from that private key and a given public key.
 */
package com.branoro.iot.msmart;

import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.cert.CertificateUtil;

import java.security.PrivateKey;
import java.security.PublicKey;

/***
 * 证书校验相关类
 */
public class MSCert {
    /**
     * 获取用户证书
     *
     * @return 用户证书
     */
    public static byte[] getAppCert() {
        // Any exception while fetching the user certificate is swallowed and reported as null,
        // unlike getRootCert, which lets exceptions propagate.
        try {
            return CertVerifyManager.getInstance().getUserCert();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取根证书
     *
     * @return 根证书
     */
    public static byte[] getRootCert() {
        return CertVerifyManager.getInstance().getRootCert();
    }

    /**
     * 使用默认私钥与给定公钥计算密钥
     *
     * @param key 公钥
     * @return 密钥
     */
    public static byte[] changeKeyWithDefaultPrivateKey(PublicKey key) {
        PrivateKey privateKey = CertificateUtil.parsePrivateKey(CertVerifyManager.getInstance().getUserPrivateKey());
        return CertificateUtil.ecdhSharedSecret(privateKey, key);
    }
}
