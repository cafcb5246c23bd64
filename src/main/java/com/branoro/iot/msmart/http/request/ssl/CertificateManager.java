package com.branoro.iot.msmart.http.request.ssl;

/**
 * Keeps the certificate files that SSL pinning checks against up to date. The kit runs with
 * MSConfig.PINNING_MODE_NOPINNING and ships no pinned certificates, so there is nothing to upgrade.
 */
public final class CertificateManager {

    private CertificateManager() {
    }

    public static void upgrade() {
    }
}
