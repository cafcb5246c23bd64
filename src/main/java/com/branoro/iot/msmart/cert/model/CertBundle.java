/*
 * Mutable holder for the string forms of a user certificate, center certificate, center key and
 * private key, filled and read by CertVerifyManager.
 */
package com.branoro.iot.msmart.cert.model;

public final class CertBundle {

    /**
     * Held decrypted; CertVerifyManager encrypts it with its secret before storing.
     */
    public String privateKey;

    public String centerKey;

    /**
     * Base64 text that getUserCert decodes with default flags.
     */
    public String userCert;

    public String centerCert;

    /**
     * Readable only through the private getter, unlike the other fields.
     */
    public String password;

    private String getPassword() {
        return this.password;
    }

    public final String getPrivateKey() {
        return this.privateKey;
    }

    public final void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public final String getCenterKey() {
        return this.centerKey;
    }

    public final void setCenterKey(String centerKey) {
        this.centerKey = centerKey;
    }

    public final String getUserCert() {
        return this.userCert;
    }

    public final void setUserCert(String userCert) {
        this.userCert = userCert;
    }

    public final String getCenterCert() {
        return this.centerCert;
    }

    public final void setCenterCert(String centerCert) {
        this.centerCert = centerCert;
    }

    public final void setPassword(String password) {
        this.password = password;
    }
}
