// Stand-in for Alibaba's SecurityGuard SDK (not served by a registry): the failure its components
// throw, with the SDK's error code.
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    private final int errorCode;

    public SecException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
