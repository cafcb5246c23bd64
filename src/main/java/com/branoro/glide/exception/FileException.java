package com.branoro.glide.exception;

import java.io.IOException;

/**
 * A file load that the IM file service refused, with the service's error code (for example 18023,
 * file expired); ImUriRequestListener shows a tip by that code.
 */
public class FileException extends IOException {
    private final int errorCode;

    public FileException(int errorCode) {
        super("file error " + errorCode);
        this.errorCode = errorCode;
    }

    /** A failed load the file service gave no code for; the code is then 0. */
    public FileException(String message) {
        super(message);
        this.errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
