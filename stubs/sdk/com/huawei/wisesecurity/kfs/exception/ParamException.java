// Stand-in for Huawei's wisesecurity kfs library (HMS internals), which no registry serves:
// a parameter that breaks a rule.
package com.huawei.wisesecurity.kfs.exception;

public class ParamException extends KfsException {
    public static final long PARAM_ERROR = 1001L;

    public ParamException(String message) {
        super(PARAM_ERROR, message);
    }
}
