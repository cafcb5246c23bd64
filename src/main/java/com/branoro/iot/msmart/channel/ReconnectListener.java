/*
 * Heartbeat timeout handler that releases and clears the channel's sender, then closes the channel
 * and posts onDisconnected to its state listeners.
 */
package com.branoro.iot.msmart.channel;

public final class ReconnectListener implements HeartbeatSender.TimeoutListener {
    public DeviceChannel channel;

    public ReconnectListener(DeviceChannel c) {
        channel = c;
    }

    @Override
    public final void onTimeout() {
        HeartbeatSender hb = DeviceChannel.heartbeatOf(channel);
        if (hb != null) {
            hb.release();
            DeviceChannel.clearHeartbeat(channel, null);
        }

        DeviceChannel.notifyDisconnected(channel);
    }
}
