/*
 * Callbacks for a sent or received packet and for send, receive or connect failures.
 */
package com.branoro.other.sncode.socket;

/**
 * 数据包数据收发回调
 */
public interface OnPacketListener {
    void onSend(PacketFactory.Packet packet);

    void onReceive(PacketFactory.Packet packet);

    void onSendFailed(Exception e);

    void onReceiveFailed(Exception e);

    void onConnectFailed(Exception e);
}
