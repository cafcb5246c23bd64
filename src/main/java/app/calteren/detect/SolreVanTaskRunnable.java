/*
 * When run, starts recording video from the activity's camera view into the directory name given
 * by the SolreVanStorage singleton. startLiving initialises that singleton before launching the
 * activity. The call sits between instrumentation hooks marking the start and end of the run.
 */
package app.calteren.detect;

import com.pelnerex.ai.finance.solrevan.SolreVanActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import solrevan.sdk.core.detect.liveness.storage.SolreVanStorage;

@NBSInstrumented
public final class SolreVanTaskRunnable
        implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public final SolreVanActivity activity;
    
    public SolreVanTaskRunnable(SolreVanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // No separate audio file (the music path left at null); the video is recorded without sound.
        SolreVanActivity.getCameraView(this.activity).startRecordVideo(SolreVanStorage.INSTANCE.getDirName(), null, false);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
