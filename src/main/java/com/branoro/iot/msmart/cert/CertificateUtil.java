/*
 * Provides static helpers for X.509 certificates and for elliptic-curve keys on the secp256r1
 * curve. They parse certificates into X509CertData, check a certificate against a root or a whole
 * chain, rebuild EC keys from raw bytes and derive ECDH shared secrets. The methods share no state
 * besides the log tag. Raw 64-byte peer coordinates go through getPublicKeyFromBytes into
 * ecdhSecretFromBytes, while ecdhSharedSecret takes keys that are already built, such as those
 * from getPrivateKeyFromBytes or verifyRootAndGetPublicKey. Most methods catch exceptions and
 * return null or false; decodeX509Certificate and verifyRootAndGetPublicKey let
 * CertificateException reach the caller.
 */
package com.branoro.iot.msmart.cert;

import android.content.Context;
import android.util.Base64;

import com.branoro.iot.msmart.cert.model.X509CertData;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.KeyAgreement;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.ECPointUtil;
import org.spongycastle.jce.spec.ECNamedCurveSpec;
import org.spongycastle.jce.spec.ECParameterSpec;

/**
 * 证书相关工具类
 */
public final class CertificateUtil {
    /**
     * Log tag for this class's error messages; it is public and not final, so other code can
     * reassign it.
     */
    public static String TAG = "CertUtil";


    /**
     * Decodes the Base64 text with the default Android flags and parses it as X.509. It then
     * copies the subject DN, the issuer DN, both validity bounds as epoch milliseconds and the hex
     * of the encoded public key into a new X509CertData, and returns null when parsing fails.
     */
    public static X509CertData parseCertificate(String kmsBody) {
        final byte[] buffer = Base64.decode(kmsBody, Base64.DEFAULT);

        X509Certificate cert = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(buffer));
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        if (cert == null) {
            SdkLogger.logError(TAG, "getCerFormBytes error");
            return null;
        }

        X509CertData certData = new X509CertData();

        certData.setSubjectDN(cert.getSubjectDN().toString());
        certData.setIssuerDN(cert.getIssuerDN().toString());
        certData.setNotAfter(cert.getNotAfter().getTime());
        certData.setNotBefore(cert.getNotBefore().getTime());
        // getEncoded returns the whole encoded key structure, so this hex covers more than the
        // bare curve point.
        certData.setPublicKey(ByteUtils.toHexString(cert.getPublicKey().getEncoded()));

        return certData;
    }

    /**
     * Parses raw certificate bytes without catching anything, so malformed input reaches the
     * caller as CertificateException.
     */
    public static X509Certificate decodeX509Certificate(byte[] data) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(data));
    }

    /**
     * Reads an asset and logs its bytes as Java byte-literal text, each written as (byte)0x
     * followed by ByteUtils.byteToHex of the byte and a comma, with a line break after every 16
     * bytes counted. It also logs the total count. Both logs use the error level with the asset
     * name as tag, and any exception is printed and swallowed.
     */
    public static void dumpAssetCertificate(Context ctx, String assetCertFileName) {
        try {
            InputStream inputStream = ctx.getAssets().open(assetCertFileName);
            int length = inputStream.available();
            byte[] cert = new byte[length];
            StringBuilder final_cert_src = new StringBuilder();
            int certLength = 0;
            while (inputStream.read(cert) >= 0) {
                for (int i = 0; i < length; i++) {
                    byte v = cert[i];
                    certLength++;
                    final_cert_src.append("(byte)0x" + ByteUtils.byteToHex(v) + ",");
                    if (certLength % 16 == 0) {
                        final_cert_src.append("\n");
                    }
                }
            }
            SdkLogger.logError(assetCertFileName, "cert length = " + certLength);
            SdkLogger.logError(assetCertFileName, final_cert_src.toString());
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验证书是否有效
     *
     * @param root 根证书
     * @param cer  校验证书
     * @return 校验是否通过
     */
    public static boolean verifyRootCertificate(byte[] root, byte[] cer) {
        // Returns true only when both inputs parse and the certificate's signature verifies
        // against the root's public key. A null root yields false without any check, and every
        // parse or verification failure also yields false. cert.verify checks only the signature,
        // not the validity dates.
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cer));

            if (cert == null) {
                SdkLogger.logError(TAG, "getCerFormBytes error");
                return false;
            }

            if (root != null) {

                // Parsing the root can throw CertificateException, which the outer catch turns
                // into false.
                X509Certificate certRoot = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(root));
                try {
                    cert.verify(certRoot.getPublicKey());
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                    SdkLogger.logError(TAG, "root check error1 =" + e.getMessage());
                    return false;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    return false;
                } catch (NoSuchProviderException e) {
                    e.printStackTrace();
                    SdkLogger.logError(TAG, "root check error2 =" + e.getMessage());
                    return false;
                } catch (SignatureException e) {
                    e.printStackTrace();
                    SdkLogger.logError(TAG, "root check error3 =" + e.getMessage());
                    return false;
                } catch (CertificateException e) {
                    e.printStackTrace();
                    SdkLogger.logError(TAG, "root check error4 =" + e.getMessage());
                    return false;
                }

                return true;
            }

            return false;
        } catch (CertificateException e) {
            e.printStackTrace();
            SdkLogger.logError(TAG, "root check error5 =" + e.getMessage());
            return false;
        }

    }

    /**
     * 校验证书链是否有效(多级证书)
     *
     * @return 校验是否通过
     */
    public static boolean verifyCertificateChain(X509Certificate[] certificates) {
        // Validates the whole array as a PKIX path, in the given order, with its last element as
        // the only trust anchor. Any exception is caught and yields false, including one from an
        // empty or null array, a bad signature or a certificate outside its validity period.
        boolean bRet = false;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            List<X509Certificate> mychain = new ArrayList<X509Certificate>();
            for (int i = 0; i < certificates.length; i++) {
                mychain.add(certificates[i]);
            }
            CertPath cp = cf.generateCertPath(mychain);
            CertPathValidator cpv = CertPathValidator.getInstance(
                    CertPathValidator.getDefaultType());
            // The anchor is the array's last certificate with no name constraints, so the array
            // has to run from the end-entity certificate up to the root for the path to validate.
            TrustAnchor ta = new TrustAnchor(certificates[certificates.length - 1], null);
            Set<TrustAnchor> trustSet = new HashSet<TrustAnchor>();
            trustSet.add(ta);
            PKIXParameters pp = new PKIXParameters(trustSet);
            // With revocation enabled, PKIX validation would need CRL or OCSP data and would fail
            // when none is configured.
            pp.setRevocationEnabled(false);
            // validate throws on any rejection, so reaching the null check already means the path
            // passed.
            PKIXCertPathValidatorResult cpvResult = (PKIXCertPathValidatorResult) cpv.validate(cp, pp);
            if (cpvResult != null) {
                bRet = true;
            }
        } catch (Exception e) {
            SdkLogger.logError(TAG, "verifyCertificateChain error = " + e.getMessage());
            e.printStackTrace();
        }

        return bRet;
    }


    /**
     * 通过key交换生成加密秘钥
     *
     * @param privateKey 本机公私钥
     * @param random     对端公钥坐标(64字节)
     * @return 加密密钥
     */
    public static byte[] ecdhSecretFromBytes(Key privateKey, byte[] random) {
        // Builds the peer's public key from 64 bytes of X followed by Y, via
        // getPublicKeyFromBytes, and runs a single ECDH phase with the local private key. Any
        // exception is logged and leaves the result null.
        byte[] sharedSecret = null;
        try {
            KeyAgreement localKeyAgree = KeyAgreement.getInstance("ECDH");
            localKeyAgree.init(privateKey);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            Key xpubkey = getPublicKeyFromBytes(random);
            localKeyAgree.doPhase(xpubkey, true);
            sharedSecret = localKeyAgree.generateSecret();
        } catch (Exception e) {
            SdkLogger.logError((e.getMessage()));
            e.printStackTrace();
        }
        return sharedSecret;

    }

    /**
     * 加密密钥
     *
     * @param privateKey 本机私钥
     * @param publicKey  对端公钥
     * @return 加密密钥
     */
    public static byte[] ecdhSharedSecret(PrivateKey privateKey, PublicKey publicKey) {
        // Runs one ECDH phase between the local private key and the peer public key and returns
        // the raw shared secret, with no key derivation applied. For secp256r1 keys the secret is
        // 32 bytes. Any failure is logged and returns null.
        byte[] sharedSecret = null;
        try {

            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(privateKey);
            keyAgreement.doPhase(publicKey, true);
            sharedSecret = keyAgreement.generateSecret();

        } catch (Exception e) {
            SdkLogger.logError(TAG, "changeKey error =" + e.getMessage());
            e.printStackTrace();
            return null;
        }

        return sharedSecret;
    }

    /**
     * Expects PKCS#8-encoded key bytes and builds an EC private key from them. Any failure is only
     * printed, and null is returned.
     */
    public static PrivateKey parsePrivateKey(byte[] pem) {
        PrivateKey privateKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pem);
            privateKey = keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return privateKey;
    }


    /**
     * 获取验证证书 校验根证书是否有效
     *
     * @param root 根证书
     * @param cer  验证证书
     * @return 验证证书公钥
     * @throws CertificateException
     */
    public static PublicKey verifyRootAndGetPublicKey(byte[] root, byte[] cer) throws CertificateException {
        // Unlike verifyRootCertificate, a null root skips the signature check and returns the
        // certificate's public key unverified. A certificate that fails to parse throws
        // CertificateException to the caller, while a failed signature check is logged and returns
        // null.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cer));

        if (cert == null) {
            SdkLogger.logError(TAG, "getCerFormBytes error");
            return null;
        }

        if (root != null) {

            // This parse is outside the inner try, so a bad root propagates as
            // CertificateException instead of returning null.
            X509Certificate certRoot = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(root));
            try {
                cert.verify(certRoot.getPublicKey());
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                SdkLogger.logError(TAG, "root check error1 =" + e.getMessage());
                return null;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
                SdkLogger.logError(TAG, "root check error2 =" + e.getMessage());
                return null;
            } catch (SignatureException e) {
                e.printStackTrace();
                SdkLogger.logError(TAG, "root check error3 =" + e.getMessage());
                return null;
            } catch (CertificateException e) {
                e.printStackTrace();
                SdkLogger.logError(TAG, "root check error4 =" + e.getMessage());
                return null;
            }

        }

        return cert.getPublicKey();
    }


    /**
     * 秘钥交换
     */

    public static ECPrivateKey getPrivateKeyFromBytes(byte[] privateD) {
        // Reads the bytes as an unsigned big-endian integer and pairs it with the secp256r1
        // parameters to form the private scalar. For example, the single byte 0xFF becomes 255
        // rather than -1. Returns null after logging any failure.
        ECPrivateKey privateKey = null;
        try {

            ECParameterSpec parameterSpec = ECNamedCurveTable.getParameterSpec("secp256r1");
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            // ECNamedCurveSpec turns the library's curve description into the standard Java
            // ECParameterSpec that KeyFactory and ECPrivateKeySpec accept.
            ECNamedCurveSpec params = new ECNamedCurveSpec("secp256r1", parameterSpec.getCurve(), parameterSpec.getG(), parameterSpec.getN());
            BigInteger bigD = new BigInteger(1, privateD);
            ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(bigD, params);

            privateKey = (ECPrivateKey) keyFactory.generatePrivate(privateKeySpec);


        } catch (Exception e) {
            SdkLogger.logError(TAG, "getPrivateKeyFromBytes error =" + e.getMessage());
            e.printStackTrace();
            return null;
        }


        return privateKey;
    }

    public static PublicKey getPublicKeyFromBytes(byte[] pubKey) {
        // Expects at least 64 bytes holding the 32-byte X coordinate and then the 32-byte Y
        // coordinate, and ignores any further bytes. Fewer than 64 bytes makes the copy throw,
        // which is logged and returns null.
        ECPublicKey publicKey = null;
        try {
            ECParameterSpec parameterSpec = ECNamedCurveTable.getParameterSpec("secp256r1");
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            java.security.spec.ECParameterSpec ecParams = new ECNamedCurveSpec("secp256r1", parameterSpec.getCurve(), parameterSpec.getG(), parameterSpec.getN());
            byte[] data = new byte[65];
            // 0x04 is the SEC 1 prefix for an uncompressed point, so data becomes 0x04, X, Y: 65
            // bytes in all.
            data[0] = 0x04;
            System.arraycopy(pubKey, 0, data, 1, 64);
            ECPoint point = ECPointUtil.decodePoint(ecParams.getCurve(), data);
            publicKey = (ECPublicKey) keyFactory.generatePublic(new ECPublicKeySpec(point, ecParams));
        } catch (Exception e) {
            SdkLogger.logError((e.getMessage()));
            e.printStackTrace();
        }
        return publicKey;
    }


}
