package com.branoro.update.exception;

/**
 * An incremental update could not be used: 0 no local version, 1 already the newest, 2 no old
 * package, 3 no patch on the server, 4 patch download or merge failed.
 */
public class IncUpdateException extends Exception {
    private final int code;

    public IncUpdateException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
