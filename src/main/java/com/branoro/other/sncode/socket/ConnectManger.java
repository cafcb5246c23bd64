/*
 * Runs one socket connection on three worker threads (connect, send, receive). Their callbacks are
 * funnelled through a Handler bound to the main looper, so the listeners run on that thread.
 * Callers construct it with the main looper, call start() to create and start the threads, then
 * call connect(); send() queues packets on the send thread. On connect, the socket goes to both
 * the send and receive threads. A connect error resets the threads through reconnect(). Received
 * heart packets are kept from the listeners, and each one schedules the next heartbeat send.
 */
package com.branoro.other.sncode.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarezo.log.MLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.net.Socket;

public class ConnectManger {

    public ConnectAdapter handler;

    public boolean quit = false;
    public boolean closed = true;
    public PacketFactory.Packet heartPacket;
    public OnConnectionListener connectionListener;
    public OnPacketListener packetListener;
    public ConnectThread connectThread;
    public SendThread sendThread;
    public ReceiveThread receiveThread;
    public boolean socket40 = false;
    public String ip;
    public int port;
    

    /**
     * Rejects any looper that does not run on the main thread, which keeps every listener callback
     * on that thread.
     */
    public ConnectManger(Looper looper) {
        if (Looper.getMainLooper().getThread() != looper.getThread()) {
            throw new IllegalArgumentException("looper is not UI Thread");
        }
        handler = new ConnectAdapter(looper);
        heartPacket = PacketFactory.createHeartPacket();
    }

    public static boolean isEmpty(CharSequence sequence) {
        return sequence == null || sequence.length() == 0;
    }

    /**
     * close, quit, reconnect, connect and send all use the thread fields that start() creates, so
     * start() must come first.
     */
    public void close() {
        sendThread.close();
        receiveThread.close();
        connectThread.close();
        handler.cancel();
        closed = true;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public boolean isQuit() {
        return quit;
    }

    public boolean isSocket40() {
        return socket40;
    }

    /**
     * The target is stored before opening, because onConnected reads socket40 to choose how the
     * receive thread takes the socket.
     */
    public void connect(String ip, int port, boolean socket40) {
        this.ip = ip;
        this.port = port;
        this.socket40 = socket40;
        connectThread.open(ip, port);
    }

    /**
     * Clears pending messages first, so no queued heartbeat or callback is delivered once the
     * threads are told to quit.
     */
    public void quit() {
        handler.cancel();
        connectThread.quit();
        sendThread.quit();
        receiveThread.quit();
        quit = true;
    }

    /**
     * The send thread is closed, while the receive and connect threads get reconnect. Every
     * pending handler message is then dropped, including a scheduled heartbeat.
     */
    public void reconnect() {
        sendThread.close();
        receiveThread.reconnect();
        connectThread.reconnect();
        handler.cancel();
        quit = false;
        closed = false;
    }

    public void send(PacketFactory.Packet packet) {
        sendThread.put(packet);
    }


    public void setConnectionListener(OnConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setPacketListener(OnPacketListener packetListener) {
        this.packetListener = packetListener;
    }

    public void start() {
        connectThread = new ConnectThread();
        sendThread = new SendThread();
        receiveThread = new ReceiveThread();

        connectThread.setListener(handler);
        sendThread.setListener(handler);
        receiveThread.setListener(handler);

        connectThread.start();
        sendThread.start();
        receiveThread.start();

        quit = false;
        closed = false;
    }

    @NBSInstrumented
    public class ConnectAdapter extends Handler implements ConnectThread.onConnectListener, SendThread.onSendListener, ReceiveThread.onReceiveListener {
        public final int SEND_MESSAGE_HEART_PACKET = 0x1;
        public final int MESSAGE_KEEP_CONNECT = 0x2;

        public final int MESSAGE_SEND_SUCCESS = 0x3;
        public final int MESSAGE_RECEIVE_SUCCESS = 0x4;

        public final int CONNECTED_FAILED = 0X5;
        public final int CONNECTED_SUCCESS = 0X6;

        public final int MESSAGE_SEND_FAILED = 0X7;
        public final int MESSAGE_RECEIVE_FAILED = 0X8;

        /**
         * Delay in milliseconds between a received heart packet and the next heartbeat send, 20 s.
         */
        public final long HEARTBEAT_TIME = 20 * 1000;

        public ConnectAdapter(Looper looper) {
            super(looper);
        }


        /**
         * Removes all eight message kinds this handler posts, so nothing queued is delivered
         * afterwards.
         */
        public void cancel() {
            removeMessages(SEND_MESSAGE_HEART_PACKET);
            removeMessages(MESSAGE_KEEP_CONNECT);
            removeMessages(MESSAGE_SEND_SUCCESS);
            removeMessages(MESSAGE_RECEIVE_SUCCESS);
            removeMessages(CONNECTED_FAILED);
            removeMessages(CONNECTED_SUCCESS);
            removeMessages(MESSAGE_SEND_FAILED);
            removeMessages(MESSAGE_RECEIVE_FAILED);
        }

        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                case SEND_MESSAGE_HEART_PACKET:
                    send(heartPacket);
                    break;
                // Each received heart packet posts this once, arming one heartbeat 20 s later.
                // Without heart packets coming back, no further heartbeat is scheduled here.
                case MESSAGE_KEEP_CONNECT:
                    sendEmptyMessageDelayed(SEND_MESSAGE_HEART_PACKET, HEARTBEAT_TIME);
                    break;
                case MESSAGE_SEND_SUCCESS:
                    if (packetListener != null) {
                        packetListener.onSend((PacketFactory.Packet) msg.obj);
                    }
                    break;
                case MESSAGE_RECEIVE_SUCCESS:
                    if (packetListener != null) {
                        packetListener.onReceive((PacketFactory.Packet) msg.obj);
                    }
                    break;
                // Connect failures go to packetListener, while a successful connect goes to
                // connectionListener.
                case CONNECTED_FAILED:
                    if (packetListener != null) {
                        packetListener.onConnectFailed((Exception) msg.obj);
                    }

                    break;
                case CONNECTED_SUCCESS:
                    if (connectionListener != null) {
                        connectionListener.onConnected();
                    }
                    break;

                case MESSAGE_SEND_FAILED:
                    if (packetListener != null) {
                        packetListener.onSendFailed((Exception) msg.obj);
                    }
                    break;
                case MESSAGE_RECEIVE_FAILED:
                    if (packetListener != null) {
                        packetListener.onReceiveFailed((Exception) msg.obj);
                    }
                    break;

                default:
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        @Override
        public void onConnectError(Exception e) {
            MLog.i("WifiSnLog - Socket Connect failure");
            // The failure message is posted after reconnect(), because reconnect cancels every
            // pending message and would otherwise drop it.
            removeMessages(SEND_MESSAGE_HEART_PACKET);

            ConnectManger.this.reconnect();
            sendMessage(obtainMessage(CONNECTED_FAILED, e));
        }

        @Override
        public void onConnected(Socket socket) {
            MLog.i("WifiSnLog - Socket Connect success");

            // The send thread gets the socket in both cases; socket40 only picks which
            // receive-thread setter is used.
            sendThread.setSocket(socket);
            if (socket40) {
                receiveThread.setSocket4_0(socket);
            } else {
                receiveThread.setSocket(socket);
            }

            sendEmptyMessage(CONNECTED_SUCCESS);
        }


        @Override
        public void onReceiveError(Exception e) {
            MLog.i("WifiSnLog - Packet Receive failure");
            sendMessage(obtainMessage(MESSAGE_RECEIVE_FAILED, e));
        }

        @Override
        public void onReceiveSuccess(PacketFactory.Packet packet) {
            // Heart packets stop here: they only keep the heartbeat going and never reach
            // packetListener.onReceive.
            if (PacketFactory.isHeartPacket(packet)) {
                MLog.i("WifiSnLog - Heart Packet Receive success");
                sendEmptyMessage(MESSAGE_KEEP_CONNECT);
            } else {
                sendMessage(obtainMessage(MESSAGE_RECEIVE_SUCCESS, packet));
            }

        }

        @Override
        public void onSendError(Exception e) {
            MLog.i("WifiSnLog - Packet Send failure");
            sendMessage(obtainMessage(MESSAGE_SEND_FAILED, e));
        }

        @Override
        public void onSendSuccess(PacketFactory.Packet packet) {
            // Heartbeat sends are logged only, so packetListener.onSend sees application packets
            // alone.
            if (PacketFactory.isHeartPacket(packet)) {
                MLog.i("WifiSnLog - Heart Packet Send  success");
            } else {
                sendMessage(obtainMessage(MESSAGE_SEND_SUCCESS, packet));
            }
        }
    }

}
