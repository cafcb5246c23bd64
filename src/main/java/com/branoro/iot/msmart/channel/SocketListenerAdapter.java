/*
 * Forwards socket events to a DeviceChannel: data goes to receiveBytes for frame parsing, and a
 * socket close goes through notifyDisconnected.
 */
package com.branoro.iot.msmart.channel;

import com.branoro.iot.msmart.net.DeviceSocket;

/**
 * 做一层适配统一处理socket事件，并在内部转发给DeviceChannel
 */
public final class SocketListenerAdapter implements DeviceSocket.Listener {
    public DeviceChannel channel;

    public SocketListenerAdapter(DeviceChannel c) {
        channel = c;
    }

    @Override
    public final void onData(byte[] data) {
        channel.receiveBytes(data);
    }

    @Override
    public final void onClose() {
        DeviceChannel.notifyDisconnected(channel);
    }
}
