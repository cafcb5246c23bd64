/*
 * Single-method callback invoked with no arguments to signal success.
 */
package com.branoro.iot.msmart.cert;

public interface CertSuccessCallback {
    void success();
}
