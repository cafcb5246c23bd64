// Stand-in for Huawei's wisesecurity kfs library (HMS internals), which no registry serves:
// a constraint annotation or value that fails validation.
package com.huawei.wisesecurity.kfs.exception;

public class KfsValidationException extends KfsException {
    public static final long VALIDATION_ERROR = 1002L;

    public KfsValidationException(String message) {
        super(VALIDATION_ERROR, message);
    }
}
