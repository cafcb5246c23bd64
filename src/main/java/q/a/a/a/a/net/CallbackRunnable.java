/*
 * Wraps delivery of one ApiResult to the callback stored on a RequestHolder so that delivery can
 * be posted to a thread as a Runnable. The run body sits between the monitoring agent's pre and
 * post hooks.
 */
package q.a.a.a.a.net;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import kotlin.jvm.functions.Function1;

import remote.service.http.client.request.core.RequestHolder;

@NBSInstrumented
public final class CallbackRunnable implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    public final RequestHolder holder;

    public final ApiResult result;

    public CallbackRunnable(RequestHolder requestHolder, ApiResult apiResult) {
        this.holder = requestHolder;
        this.result = apiResult;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The callback is read from the holder when run executes, not at construction, so a
        // callback changed in between is the one used. A null callback means only the hooks run.
        Function1 callback = this.holder.callback;
        if (callback != null) {
            callback.invoke(this.result);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
