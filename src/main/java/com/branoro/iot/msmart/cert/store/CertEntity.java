/*
 * Holds one certificate record as strings: the serial number, the user and center certificates and
 * the two keys, plus the record id inherited from CacheEntity. CertDatabaseHelper maps these
 * fields to and from its table columns.
 */
package com.branoro.iot.msmart.cert.store;

import com.branoro.iot.msmart.cache.CacheEntity;

/**
 * A transfer object that maps data into Java classes, one row to one Java class, according to its associated table.
 */
public final class CertEntity extends CacheEntity
{
    /**
     * userCertSn starts as an empty string while the other fields start null, so an unset serial
     * number is written to the table as empty text rather than NULL.
     */
    public String userCertSn = "";
    public String userCert;
    public String centerCert;
    public String publicKey;
    public String privateKey;

    public final String getUserCertSn()
    {
        return userCertSn;
    }

    public final void setUserCertSn(String userCertSn)
    {
        this.userCertSn = userCertSn;
    }
    public final String getUserCert()
    {
        return userCert;
    }

    public final void setUserCert(String userCert)
    {
        this.userCert = userCert;
    }

    public final String getCenterCert()
    {
        return centerCert;
    }

    public final void setCenterCert(String centerCert)
    {
        this.centerCert = centerCert;
    }

    public final String getPublicKey()
    {
        return publicKey;
    }

    public final void setPublicKey(String publicKey)
    {
        this.publicKey = publicKey;
    }

    public final String getPrivateKey()
    {
        return privateKey;
    }

    public final void setPrivateKey(String privateKey)
    {
        this.privateKey = privateKey;
    }
}
