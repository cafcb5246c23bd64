package com.drarezo.http.error;

/**
 * A server answer whose Result code was not success: the code, the server's message and the data
 * that came with it.
 */
public class McHttpException extends RuntimeException {
    private final int errorCode;
    private final Object data;

    public McHttpException(int errorCode, String msg) {
        this(errorCode, msg, null);
    }

    public McHttpException(int errorCode, String msg, Object data) {
        super(msg);
        this.errorCode = errorCode;
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return getMessage();
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "McHttpException{errorCode=" + errorCode + ", msg=" + getMessage() + "}";
    }
}
