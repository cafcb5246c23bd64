/*
 * Broadcasts two probe packets on two ports, each from its own UDPSendThread. Each thread is
 * handed this Observable's observer, so the DatagramPacket replies it delivers become this
 * Observable's items.
 */
package com.branoro.other.sncode;

import com.branoro.other.sncode.socket.PacketFactory;
import com.branoro.other.sncode.socket.UDPSendThread;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.net.DatagramPacket;

public class UdpProbeObservable extends Observable<DatagramPacket> {
    private final Smart4_0_Aspect owner;
    public UdpProbeObservable(Smart4_0_Aspect owner) {
        this.owner = owner;
    }
    @Override
    public void subscribeActual(Observer<? super DatagramPacket> observer) {
        UDPSendThread sendThreadThrift = new UDPSendThread(observer,"255.255.255.255", 6446, PacketFactory.createSmart4ProbePacket().getBytes(),true);
        sendThreadThrift.start();
        UDPSendThread sendThreadString = new UDPSendThread(observer,"255.255.255.255", 6445, PacketFactory.createSmart2ProbePacket().getBytes(),true);
        sendThreadString.start();
    }
}
