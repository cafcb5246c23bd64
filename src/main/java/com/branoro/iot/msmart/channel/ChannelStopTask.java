package com.branoro.iot.msmart.channel;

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

    public ChannelStopTask(DeviceChannel c) {
        channel = c;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        DeviceChannel c = channel;
        // The transport is read when the task runs, so onConnectResult drops the socket if it was
        // replaced after scheduling.
        DeviceChannel.onConnectResult(c, DeviceChannel.transportOf(c));
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
