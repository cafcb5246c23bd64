/*
 * Abstract Socket subclass used by DeviceSocket. Implementations connect and optionally handshake
 * in connectSecure, transfer raw bytes, and return null from getSessionKey when no key exists.
 */
package com.branoro.iot.msmart.net;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.cert.CertificateException;

/**
 * Socket基类
 *
 */
public abstract class SocketBase extends Socket {

    public abstract void send(byte[] bytes) throws IOException;
    public abstract int receive(byte[] resultBuffer) throws IOException;
    public abstract boolean connectSecure(SocketAddress remoteAddr, int timeout) throws IOException, CertificateException;
    public abstract byte[] getSessionKey();

}
