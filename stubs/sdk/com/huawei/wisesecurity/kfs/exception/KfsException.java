// Stand-in for Huawei's wisesecurity kfs library (HMS internals), which no registry serves:
// the exception type with an error code, as the app's callers make it.
package com.huawei.wisesecurity.kfs.exception;

public class KfsException extends Exception {
    private final long errorCode;

    public KfsException(long errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }
}
