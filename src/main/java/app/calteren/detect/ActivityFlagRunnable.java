/*
 * When run, sets the activity's tip-shown flag back to false through a static setter on
 * SolreVanActivity. The body sits between instrumentation hooks that mark the start and end of the
 * run.
 */
package app.calteren.detect;

import com.pelnerex.ai.finance.solrevan.SolreVanActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class ActivityFlagRunnable
        implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public final SolreVanActivity activity;
    
    public ActivityFlagRunnable(SolreVanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Only this flag changes; nothing else on the activity is touched by the runnable.
        SolreVanActivity.setTipShown(this.activity, false);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
