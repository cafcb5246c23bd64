/*
 * One-shot thread that sends a single UDP datagram, optionally as a broadcast, then blocks for one
 * reply and passes it to the observer's onNext. Failures go to the observer's onError, or to
 * RxJavaPlugins.onError when there is no observer. Nothing is reported once the thread has been
 * interrupted. The socket is closed when run ends.
 */
package com.branoro.other.sncode.socket;

import io.reactivex.Observer;
import io.reactivex.plugins.RxJavaPlugins;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPSendThread extends Thread{

    public DatagramSocket socket ;

    public byte[] data ;

    public String ip ;

    public int port ;

    public final Observer<? super DatagramPacket> observer;

    public boolean isBroadcast;


    public UDPSendThread(Observer<? super DatagramPacket> observer, String ip, int port, byte[] data, boolean isBroadcast) {
        this.observer = observer;
        this.ip = ip ;
        this.port = port ;
        this.data = data ;
        this.isBroadcast =  isBroadcast ;

    }

    /**
     * Closing the socket makes a blocked receive throw, ending run; since the interrupt flag is
     * already set, that error is not reported.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        closeUdpSocket();
    }

    private void closeUdpSocket(){
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
    }
    @Override
    public void run() {
        try {
                // Needs an ip that passes the ConnectManger.isEmpty check, a nonzero port and
                // non-null data; otherwise an IllegalStateException goes to the observer.
                if(!ConnectManger.isEmpty(ip) && port !=0 && data !=null ){
                    socket = new DatagramSocket();
                    socket.setBroadcast(isBroadcast);
                    DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(ip), port);
                    socket.send(packet);
                    data = null ;

                    //接收响应
                    byte[] buf = new byte[1024];
                    //建立用于接收的
                    DatagramPacket rpse = new DatagramPacket(buf, buf.length);
                    // Blocks with no timeout until one reply arrives; a longer reply is cut to
                    // 1024 bytes.
                    socket.receive(rpse);

                    if(!isInterrupted() && observer !=null){
                        observer.onNext(rpse);
                    }
                }else{
                    if(!isInterrupted() && observer !=null){
                        observer.onError(new IllegalStateException("ip/port/data is null!"));
                    }
                }
            }catch (Throwable t) {
                if(!isInterrupted()) {
                    if (this.observer !=null){
                        observer.onError(t);
                    }else{
                        RxJavaPlugins.onError(t);
                    }
                }
            } finally {
                //关闭资源
                closeUdpSocket() ;
            }
    }
}
