/*
 * Listener contract with two no-argument hooks, onPrepared and onReleased.
 */
package com.branoro.iot.msmart.cert;

public interface CertStateListener {
    void onPrepared();

    void onReleased();
}
