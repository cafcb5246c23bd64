/*
 * Runnable that hands one parsed WifiDatagram to one MessageListener2. parseFrames creates one per
 * listener for each non-heartbeat frame and runs it on the task pool, so listeners are called off
 * the parsing thread.
 */
package com.branoro.iot.msmart.channel;

import com.branoro.iot.msmart.common.WifiDatagram;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 数据包接收
 */
@NBSInstrumented
public final class MessageDispatchTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public DeviceChannel channel;
    public DeviceChannel.MessageListener2 listener;
    public WifiDatagram message;

    public MessageDispatchTask(DeviceChannel c,
                               DeviceChannel.MessageListener2 l,
                               WifiDatagram msg) {
        channel = c;
        listener = l;
        message = msg;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The NBS pre and post calls bracket the callback so the instrumentation records it as one
        // run.
        listener.onMessage(message);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
