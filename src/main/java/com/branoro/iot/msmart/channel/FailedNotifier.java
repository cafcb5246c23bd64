/*
 * Runnable that calls onFailed for one StateListener. DeviceChannel queues one per listener on the
 * task pool after a failed connect has removed the session and closed the channel.
 */
package com.branoro.iot.msmart.channel;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 设备连接失败
 */
@NBSInstrumented
public final class FailedNotifier implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public DeviceChannel channel;
    public DeviceChannel.StateListener listener;
    /**
     * Holds the non-zero connect result, or the code given to notifyFailed.
     */
    public int error;

    public FailedNotifier(DeviceChannel c,
                          DeviceChannel.StateListener l, int err) {
        channel = c;
        listener = l;
        error = err;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        listener.onFailed(channel, error);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
