/*
 * Hands an error from SmartConfigTask to the user's MSDataCallback as a Runnable. The task posts
 * it to its main-looper handler, so onError runs on the main thread. The NBS pre and post calls
 * wrap the callback for the instrumentation agent.
 */
package com.branoro.iot.msmart.config.discovery;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class ErrorNotifier
        implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect() ;

    public SmartConfigTask owner;
    public MSDataCallback callback;
    public MSErrorMessage error;

    public ErrorNotifier(SmartConfigTask owner, MSDataCallback callback, MSErrorMessage error) {
        this.owner = owner;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The finish paths detach the task's callback before posting this, so the error reaches
        // that callback at most once per finish.
        this.callback.onError(this.error);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
