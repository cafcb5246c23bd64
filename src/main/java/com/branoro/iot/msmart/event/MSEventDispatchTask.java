/*
 * Runs on a pool thread and calls onSDKEventNotify on each listener registered in the center, in
 * the set's iteration order, between the instrumentation pre-run and post-run hooks. An exception
 * from one listener ends the loop, so later listeners miss that event and the post-run hook is
 * skipped.
 */
package com.branoro.iot.msmart.event;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class MSEventDispatchTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public MSEventCenter eventCenter;
    public MSEvent sdkEvent;

    public MSEventDispatchTask(MSEventCenter center, MSEvent event) {
        this.eventCenter = center;
        this.sdkEvent = event;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        for (MSEventListener listener : eventCenter.mEventListenerSet) {
            listener.onSDKEventNotify(sdkEvent);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
