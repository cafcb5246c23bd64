/*
 * Runs as a separate thread that calls disconnect on the given HttpConnection's URL connection,
 * and does nothing when that connection is null.
 */
package com.branoro.iot.msmart.common.http;

/**
 * Http disconnect thread.
 */
public final class DisconnectThread extends Thread {

    public HttpConnection connection;

    public DisconnectThread(HttpConnection httpConnection) {
        this.connection = httpConnection;
    }

    @Override
    public final void run() {
        if (null != HttpConnection.getUrlConnection(connection)) {
            HttpConnection.getUrlConnection(connection).disconnect();
        }
    }
}
