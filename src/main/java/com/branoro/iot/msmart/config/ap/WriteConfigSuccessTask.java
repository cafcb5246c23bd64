/*
 * Runs on the config thread after the Wi-Fi config write succeeds. It logs the StatusResult and
 * hands it to the write-wifi handler's onWriteWifiResult.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.local.parser.StatusResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class WriteConfigSuccessTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public StatusResult result;
    public WriteConfigDataCallback owner;

    public WriteConfigSuccessTask(WriteConfigDataCallback owner, StatusResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        SdkLogger.logInfo("DeviceApConfigTask", "Write wifi config by udp success " + result.toString());
        // Unlike the error path, this task does not advance the step and does not recheck the
        // running state; onWriteWifiResult receives the result instead.
        owner.owner.onWriteWifiResult(result);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
