/*
 * When run, starts the activity's action timer and calls markDetectionDone on its
 * FaceDetectionHandler, which lets putFrameData accept frames again. Nothing happens if the
 * activity is already finishing or destroyed.
 */
package app.calteren.detect;

import com.pelnerex.ai.finance.solrevan.SolreVanActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class SolreVanCheckRunnable
        implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public final SolreVanActivity activity;
    
    public SolreVanCheckRunnable(SolreVanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (CommonUtils.isActivityDestroyed(this.activity)) {
            // The post hook also runs before the early return, so each pre hook is matched.
            NBSRunnableInstrumentation.sufRunMethod(this);
            return;
        }
        SolreVanActivity.getActionTimer(this.activity).markStart();
        FaceDetectionHandler faceDetectionHandler = SolreVanActivity.getDetector(this.activity);
        // The detector may be null; then only the timer is started.
        if (faceDetectionHandler != null) {
            faceDetectionHandler.markDetectionDone();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
