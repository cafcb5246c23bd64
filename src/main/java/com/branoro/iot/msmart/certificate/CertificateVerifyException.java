/*
 * A CertificateException subtype that only carries a detail message, passed unchanged to the
 * parent constructor.
 */
package com.branoro.iot.msmart.certificate;

import java.security.cert.CertificateException;

/**
 * 证书校验异常。
 */
public final class CertificateVerifyException extends CertificateException {

    /**
     * 构造函数。
     *
     * @param detailMessage 证书异常信息。
     */
    public CertificateVerifyException(String detailMessage) {
        super(detailMessage);
    }

}
