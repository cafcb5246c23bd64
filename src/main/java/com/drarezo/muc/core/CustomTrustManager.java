/*
 * Checks server certificate chains for TLS, either against one pinned certificate or, when none is
 * given, by delegating to the platform's default trust manager.
 */
package com.drarezo.muc.core;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomTrustManager implements X509TrustManager {
    public X509Certificate trustedCertificate;

    public CustomTrustManager(X509Certificate trustedCertificate){
        this.trustedCertificate = trustedCertificate;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new CertificateException("Server certificate chain is empty");
        }
        // A null pinned certificate means the normal system trust rules apply.
        if (trustedCertificate == null) {
            defaultTrustManager().checkServerTrusted(chain, authType);
            return;
        }
        boolean trusted = false;
        // Walks from the leaf upward, checking each certificate's validity period. For [leaf,
        // intermediate, root] where the intermediate is signed by the pinned key, i=0 links leaf
        // to intermediate, i=1 sets trusted, and i=2 is still date-checked. If a certificate is
        // neither signed by the pinned key nor by the next certificate, the walk stops.
        for(int i = 0; i < chain.length; i++){
            X509Certificate cert = chain[i];
            cert.checkValidity();
            if (!trusted) {
                trusted = isSignedByTrusted(cert);
                if (!trusted && (i + 1 >= chain.length || !isSignedBy(cert, chain[i + 1]))) {
                    break;
                }
            }
        }
        // the chain must link from the leaf up to, or be signed by, the trusted certificate
        if (!trusted) {
            throw new CertificateException("Server certificate is not trusted");
        }
    }

    /**
     * Built on every call from the default algorithm with a null KeyStore, which selects the
     * system's default trust store; any setup failure becomes a CertificateException.
     */
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    /**
     * Requires both a matching issuer name and a valid signature under the issuer's public key; a
     * name match alone is not enough.
     */
    private static boolean isSignedBy(X509Certificate cert, X509Certificate issuer) {
        if (!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
            return false;
        }
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private boolean isSignedByTrusted(X509Certificate cert) {
        // The pinned certificate itself counts as trusted; otherwise its public key must verify
        // this certificate's signature.
        if (cert.equals(trustedCertificate)) {
            return true;
        }
        try {
            cert.verify(trustedCertificate.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        //因为客户端不需要提交证书，所以为null或者空数组
        return new X509Certificate[0];
    }
}
