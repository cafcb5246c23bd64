package app.calteren.detect;

import com.pelnerex.ai.finance.solrevan.SolreVanActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.record.RecordVideoApi;

import solrevan.sdk.core.detect.liveness.storage.SolreVanStorage;

/**
 * Starts video recording from the activity's camera view into the storage directory.
 */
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
        NBSRunnableInstrumentation.preRunMethod((Runnable)this);
        // The trailing 2 and null are default-argument mask and marker: bit 2 leaves the third
        // optional argument at its default.
        RecordVideoApi.INSTANCE.startRecording(SolreVanActivity.getCameraView((SolreVanActivity)this.activity), SolreVanStorage.INSTANCE.getDirName(), null, false, 2, null);
        NBSRunnableInstrumentation.sufRunMethod((Runnable)this);
    }
}
