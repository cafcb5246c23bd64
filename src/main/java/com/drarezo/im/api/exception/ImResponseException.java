package com.drarezo.im.api.exception;

/** A failed IM request: the error code and message, and the response it came with, if any. */
public class ImResponseException extends Exception {
    private final String code;
    private Object object;

    public ImResponseException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getErrorCode() {
        return code;
    }

    public String getErrorMsg() {
        return getMessage();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
