package com.branoro.iot.msmart.channel;

import com.branoro.iot.msmart.net.DeviceSocket;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 在后台线程中建立连接
 */
@NBSInstrumented
public final class ChannelStopTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public DeviceChannel channel;
    public DeviceSocket conn;

    public ChannelStopTask(DeviceChannel c) {
        channel = c;
        conn = DeviceChannel.transportOf(c);
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        DeviceChannel c = channel;
        // The transport was read when the task was scheduled, so onConnectResult drops that socket
        // if it was replaced since.
        DeviceChannel.onConnectResult(c, conn);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
