/*
 * Hands a finished result from SmartConfigTask to the user's MSDataCallback as a Runnable. The
 * task posts it to its main-looper handler, so onComplete runs on the main thread rather than on
 * the searching thread. The NBS pre and post calls wrap the callback for the instrumentation
 * agent.
 */
package com.branoro.iot.msmart.config.discovery;

import com.branoro.iot.msmart.MSDataCallback;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class CompleteNotifier
        implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect() ;

    public SmartConfigTask owner;
    public MSDataCallback callback;
    public Object result;

    public CompleteNotifier(SmartConfigTask owner, MSDataCallback callback, Object result) {
        this.owner = owner;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Both finish paths post this only after checking that the callback is non-null, so no
        // null check is needed here.
        this.callback.onComplete(this.result);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }

}
