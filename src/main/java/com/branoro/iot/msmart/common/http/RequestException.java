/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.branoro.iot.msmart.common.http;

public final class RequestException extends Exception {

    public RequestException(Throwable throwable) {
        super(throwable);
    }
}
