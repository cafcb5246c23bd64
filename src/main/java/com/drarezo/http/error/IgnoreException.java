package com.drarezo.http.error;

/** An error that ends a request quietly: no toast, no report. */
public class IgnoreException extends RuntimeException {
    public IgnoreException() {
        super("ignore");
    }

    public IgnoreException(String message) {
        super(message);
    }
}
