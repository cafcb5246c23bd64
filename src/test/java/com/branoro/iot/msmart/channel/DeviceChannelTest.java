package com.branoro.iot.msmart.channel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.branoro.iot.msmart.net.DefaultSocket;
import com.branoro.iot.msmart.net.DeviceSocket;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceChannelTest {

    @Test
    public void aConnectTaskScheduledForAReplacedSocketLeavesTheNewOneAlone() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        DeviceChannel channel = new DeviceChannel("id", "sn", 1, false);
        DeviceSocket old = new DeviceSocket<>(new DefaultSocket(), "127.0.0.1", port);
        DeviceSocket current = new DeviceSocket<>(new DefaultSocket(), "127.0.0.1", port);
        channel.connecting = true;
        channel.transport = old;
        ChannelStopTask task = new ChannelStopTask(channel);
        channel.transport = current;

        task.run();

        assertNull(DeviceSocket.getSocket(old));
        assertSame(current, channel.transport);
        assertFalse(current.isConnected() || current.isConnecting());
    }
}
