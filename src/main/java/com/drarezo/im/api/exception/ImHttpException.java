package com.drarezo.im.api.exception;

/** A REST call of the IM server answered with a failure code. */
public class ImHttpException extends Exception {
    private final String code;

    public ImHttpException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return getMessage();
    }
}
