/*
 * Worker thread that writes queued packets to a TCP socket one at a time and reports each outcome
 * to the listener. Callers enqueue with put; run takes each packet, writes its bytes, flushes,
 * then calls onSendSuccess. onSendError is called when the socket is missing or unconnected, or
 * when the write throws. quit sets the stop flag and enqueues a quit packet.
 */
package com.branoro.other.sncode.socket;

import com.drarezo.log.MLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * 发送线程
 *
 */
public class SendThread extends Thread {


    /**发送错误／发送成功监听器 **/
    public interface onSendListener{

        /*** 发送错误 */
        void onSendError(Exception e);

        /*** 发送成功 */
        void onSendSuccess(PacketFactory.Packet packet);

    }

    /*** 发送错误／发送成功监听器 */
    public onSendListener listener;


    public boolean isQuit = false;

    /**
     * Unbounded, so put never blocks, and packets are written in insertion order.
     */
    public LinkedBlockingQueue<PacketFactory.Packet> requestSendQueue = new LinkedBlockingQueue<>();

    public Socket socket;

    /**
     * Only drops the reference without closing the socket, so later packets report "Socket is
     * null".
     */
    public void close(){
           socket = null ;
    }


    /**
     * A previous socket is closed before the new one replaces it; close errors are only printed.
     */
    public void setSocket(Socket socket) {
        if(this.socket !=null){
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.socket =socket ;
    }

    public void setListener(onSendListener listener) {
        this.listener = listener;
    }


    public int put(PacketFactory.Packet packet){
        requestSendQueue.add(packet);
        return packet.getId();
    }

    public void quit() {
        isQuit = true;
        PacketFactory.Packet packet = PacketFactory.createQuitPacket();
        requestSendQueue.add(packet);
    }


    @Override
    public void run() {
        while(!isQuit) {
            // poll returns at once, so an empty queue makes the loop spin rather than wait.
            PacketFactory.Packet requestPacket = requestSendQueue.poll();
            if(null == requestPacket) {
                continue;
            }
            try {
                if(null != socket && socket.isConnected()) {
                    OutputStream os = socket.getOutputStream();
                    if(os != null) {
                        os.write(requestPacket.toBytes());
                        os.flush();        //将缓存区的字节流通过Socket写入网络流
                        if(requestPacket.getSnCode() !=null){
                            MLog.i("WifiSnLog - Send Packet snCode: "+requestPacket.getSnCode());
                        }
                        MLog.i("WifiSnLog - Send Packet Socket : "+socket.toString());
                        MLog.i("WifiSnLog - Send Packet Data : "+PacketFactory.formatBytes(requestPacket.toBytes()));
                        // The listener must be set before packets arrive, as it is called here
                        // without a null check.
                        listener.onSendSuccess(requestPacket);
                    } else {
                        listener.onSendError(new NullPointerException("Socket  outputStream is null !" ));
                    }
                } else {
                    listener.onSendError(new NullPointerException("Socket is null !" ));
                }
            } catch (IOException e) {
                listener.onSendError(e);
            }
        }
    }

}
