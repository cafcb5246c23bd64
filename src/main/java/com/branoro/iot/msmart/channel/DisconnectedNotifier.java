/*
 * Runnable that calls onDisconnected for one StateListener. notifyDisconnected queues one per
 * listener on the task pool, after the channel has already been closed.
 */
package com.branoro.iot.msmart.channel;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 设备未连接
 */
@NBSInstrumented
public final class DisconnectedNotifier implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public DeviceChannel channel;
    public DeviceChannel.StateListener listener;

    public DisconnectedNotifier(DeviceChannel c,
                                DeviceChannel.StateListener l) {
        channel = c;
        listener = l;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The NBS pre and post calls bracket the callback so the instrumentation records it as one
        // run.
        listener.onDisconnected(channel);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
