/*
 * Writes one byte array to the owner's socket on a pool thread, sending only if the socket is
 * still connected when the task runs. The pre- and post-run calls wrap the body in instrumentation
 * hooks.
 */
package com.branoro.iot.msmart.channel;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class SendTask implements Runnable {
    public HeartbeatSender owner;
    public byte[] data;
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public SendTask(HeartbeatSender owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (HeartbeatSender.getSocket(this.owner).isConnected()) {
            HeartbeatSender.getSocket(this.owner).send(this.data);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
