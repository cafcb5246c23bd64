/*
 * Forwards UDP packets from a UdpDatagramManager to the LastConfigErrorQueryTask that created it,
 * but only while that task is still running.
 */
package com.branoro.iot.msmart.config.discovery;

import com.branoro.iot.msmart.local.broadcast.UdpDatagramManager;

import java.net.DatagramPacket;

/**
 * 包监听器.
 *
 */
public final class BroadcastPacketListener implements UdpDatagramManager.PacketListener {

    public LastConfigErrorQueryTask owner;

    public BroadcastPacketListener(LastConfigErrorQueryTask task) {
        owner = task;
    }

    @Override
    public final void onPacketReceived(DatagramPacket packet) {
        // Packets that arrive after a reply, a timeout or cancel() has cleared running are dropped
        // here.
        if (LastConfigErrorQueryTask.isRunningFor(owner)) {
            LastConfigErrorQueryTask.dispatchPacket(owner, packet);
        }
    }
}
