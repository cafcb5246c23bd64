package com.drarezo.im.api.exception;

public class ImSocketException extends RuntimeException {
    public ImSocketException(String message) {
        super(message);
    }

    public ImSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
