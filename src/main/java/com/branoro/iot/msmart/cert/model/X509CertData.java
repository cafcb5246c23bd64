package com.branoro.iot.msmart.cert.model;

/**
 * Plain holder for parsed certificate fields. In this code CertVerifyManager reads only notAfter,
 * to reject expired user certs, and toString, to log both certificates after a load. The public
 * fields can also be read directly, which matters where the getters are private.
 */
public final class X509CertData {
    public String subjectDN;

    public String issuerDN;

    public long notBefore;

    /**
     * CertVerifyManager treats a certificate as expired when this is less than or equal to its
     * nowTime, so both must share a unit.
     */
    public long notAfter;

    public String publicKey;


    private String getSubjectDN() {
        return this.subjectDN;
    }

    private String getIssuerDN() {
        return this.issuerDN;
    }

    private long getNotBefore() {
        return this.notBefore;
    }

    public final long getNotAfter() {
        return notAfter;
    }

    public final void setNotBefore(long notBefore) {
        this.notBefore = notBefore;
    }

    public final void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    public final void setNotAfter(long notAfter) {
        this.notAfter = notAfter;
    }

    public final void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }

    public final void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    private String getPublicKey() {
        return this.publicKey;
    }

    /**
     * Includes all five fields, public key too; the prefix text differs from the class name, which
     * matters when searching logs.
     */
    @Override
    public final String toString() {
        return "X509CertDataBean{" +
                "subjectDN='" + subjectDN + '\'' +
                ", issuerDN='" + issuerDN + '\'' +
                ", notBefore=" + notBefore +
                ", notAfter=" + notAfter +
                ", publicKey='" + publicKey + '\'' +
                '}';
    }
}
