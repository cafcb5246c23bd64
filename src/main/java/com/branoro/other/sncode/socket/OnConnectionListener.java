/*
 * Single no-argument callback, onConnected, for connection notifications.
 */
package com.branoro.other.sncode.socket;

public interface OnConnectionListener {

    void onConnected();

}
