/*
 * X509TrustManager that logs the length of each server chain and then hands the check to the
 * platform's default trust manager. If no default manager could be obtained, every server chain is
 * rejected with CertificateException. The default manager is looked up once per instance, when the
 * field initialiser runs.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.common.utils.SdkLogger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class LoggingTrustManager implements X509TrustManager {

    // 服务端证书交给系统默认的信任库校验
    private final X509TrustManager systemTrustManager = findSystemTrustManager();

    /**
     * Initialising the factory with a null KeyStore loads the platform's default trust anchors.
     * The first X509TrustManager found is used; null is returned when there is none or when the
     * lookup throws GeneralSecurityException.
     */
    private static X509TrustManager findSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            SdkLogger.logError("MyTrustManager", "default trust manager unavailable");
        }
        return null;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        SdkLogger.logInfo("MyTrustManager", "" + x509Certificates.length + "xxxx");
        if (systemTrustManager == null) {
            throw new CertificateException("No trust manager available");
        }
        systemTrustManager.checkServerTrusted(x509Certificates, s);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
