/*
 * Wraps any failure raised while turning a reply into result data.
 */
package com.branoro.iot.msmart.local.bits;

public final class RequestException extends Exception {

    public RequestException(Throwable cause) {
        super(cause);
    }

}
