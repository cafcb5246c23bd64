/*
 * Plain holder for one set of key material (key id, private and public keys, user and center
 * certificates, a data key with a long time value, and BLE and APP private keys), with a getter
 * and setter for most fields and no checks on what is set.
 */
package com.branoro.iot.msmart.entity;

public class MsmartPrivateInfo {
    public String keyId;
    public String privateKey;//私钥
    public String publicKey;//公钥
    public String userCert;//用户证书
    public String centerCert;
    public String dataKey;//密钥
    /**
     * Stays 0 until setDataKeyTime is called; nothing in this class interprets the value.
     */
    public long   dataKeyTime;
    /**
     * blePrivateKey and aPPrivateKey start as empty strings while the other string fields start
     * null, so a check for an unset value differs by field.
     */
    public String blePrivateKey = "";//蓝牙使用的私钥
    public String aPPrivateKey = "";//APP私钥


    public String getBlePrivateKey() {
        return blePrivateKey;
    }

    public String getCenterCert() {
        return centerCert;
    }

    public String getDataKey() {
        return dataKey;
    }

    public long getDataKeyTime() {
        return dataKeyTime;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getUserCert() {
        return userCert;
    }

    public void setBlePrivateKey(String blePrivateKey) {
        this.blePrivateKey = blePrivateKey;
    }

    public void setCenterCert(String centerCert) {
        this.centerCert = centerCert;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public void setDataKeyTime(long dataKeyTime) {
        this.dataKeyTime = dataKeyTime;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setUserCert(String userCert) {
        this.userCert = userCert;
    }

    public String getaPPrivateKey() {
        return aPPrivateKey;
    }

    public void setaPPrivateKey(String aPPrivateKey) {
        this.aPPrivateKey = aPPrivateKey;
    }
}
