package com.branoro.other.sncode.socket;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 连接线程: opens the socket to the address {@link #open} names and hands it to the listener.
 */
public class ConnectThread extends Thread {

    public interface onConnectListener {
        void onConnectError(Exception e);

        void onConnected(Socket socket);
    }

    private static final int CONNECT_TIMEOUT = 5000;

    private final Object lock = new Object();
    private onConnectListener listener;
    private String ip;
    private int port;
    private boolean pending = false;
    private boolean isQuit = false;
    private Socket socket;

    public void setListener(onConnectListener listener) {
        this.listener = listener;
    }

    public void open(String ip, int port) {
        synchronized (lock) {
            this.ip = ip;
            this.port = port;
            pending = true;
            lock.notifyAll();
        }
    }

    /** Drops the socket; the next {@link #open} connects again. */
    public void reconnect() {
        close();
    }

    public void close() {
        synchronized (lock) {
            pending = false;
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
                socket = null;
            }
        }
    }

    public void quit() {
        synchronized (lock) {
            isQuit = true;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (true) {
            String host;
            int target;
            synchronized (lock) {
                while (!pending && !isQuit) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (isQuit) {
                    return;
                }
                pending = false;
                host = ip;
                target = port;
            }
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, target), CONNECT_TIMEOUT);
                synchronized (lock) {
                    socket = s;
                }
                if (listener != null) {
                    listener.onConnected(s);
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onConnectError(e);
                }
            }
        }
    }
}
