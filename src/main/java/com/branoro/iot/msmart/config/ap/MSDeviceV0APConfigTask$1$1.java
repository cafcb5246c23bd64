/*
 * Delayed retry of the connect-device step, posted 3000 ms after a failed connection by the
 * listener in MSDeviceV0APConfigTask$1. When it runs, it reconnects to the device access point
 * named in apConfigParams and then calls initHandler through runConnectDevice, which builds a
 * fresh DeviceChannel.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

// 当前类为: MSDeviceV0APConfigTask.initHandler() 延迟重试配网任务
@NBSInstrumented
public class MSDeviceV0APConfigTask$1$1 implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public MSDeviceV0APConfigTask$1 owner;

    public MSDeviceV0APConfigTask$1$1(MSDeviceV0APConfigTask$1 after__task_initHandler_stateListener__onFailed) {
        this.owner = after__task_initHandler_stateListener__onFailed;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // The task may have stopped during the delay, so nothing is retried unless it is still
        // running.
        if (owner.task.state.isRunning()) {
            SdkLogger.logWarn(owner.task.logTag, "delayed 3000ms to retry");
            owner.task.wifiConnector.connect(owner.task.apConfigParams.deviceSSID, owner.task.apConfigParams.deviceSecurityParams, owner.task.apConfigParams.devicePassword, null);
            MSDeviceV0APConfigTask.runConnectDevice(owner.task);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
