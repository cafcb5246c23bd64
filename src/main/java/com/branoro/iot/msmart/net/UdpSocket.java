/*
 * A DatagramSocket subclass for UDP traffic. Each constructor passes its arguments to the matching
 * DatagramSocket constructor and adds nothing, and the static initialize method has an empty body.
 */
package com.branoro.iot.msmart.net;

import java.net.DatagramSocket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * UDP通信的Socket封装类
 */
public final class UdpSocket extends DatagramSocket {

    public static void initialize() {
    }

    public UdpSocket() throws SocketException {
        super();
    }

    public UdpSocket(int port) throws SocketException {
        super(port);
    }

    public UdpSocket(int port, InetAddress address) throws SocketException {
        super(port, address);
    }

    public UdpSocket(DatagramSocketImpl impl) {
        super(impl);
    }

    public UdpSocket(SocketAddress bindaddr) throws SocketException {
        super(bindaddr);
    }
}
