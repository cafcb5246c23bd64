package com.drarezo.im.network.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connection to the version 4 file socket that sends file frames; it connects on the first
 * frame and stays open until close().
 */
public class FileSocketClient {
    private final String host;
    private final int port;
    private Socket socket;

    public FileSocketClient(String host, int port) {
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("file server host is empty");
        }
        this.host = host;
        this.port = port;
    }

    protected synchronized Socket socket() throws IOException {
        if (socket == null || socket.isClosed()) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), 30000);
            } catch (IOException e) {
                s.close();
                throw e;
            }
            socket = s;
        }
        return socket;
    }

    public synchronized void send(byte[] frame) throws IOException {
        OutputStream out = socket().getOutputStream();
        out.write(frame);
        out.flush();
    }

    protected InputStream input() throws IOException {
        return socket().getInputStream();
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already gone
            }
            socket = null;
        }
    }
}
