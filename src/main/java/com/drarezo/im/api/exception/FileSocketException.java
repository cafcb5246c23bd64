package com.drarezo.im.api.exception;

public class FileSocketException extends RuntimeException {
    public FileSocketException(String message) {
        super(message);
    }

    public FileSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
