/*
 * Runnable posted by notifyComplete that hands the configured device to the listener captured when
 * it was posted, wrapped in instrumentation pre- and post-run hooks.
 */
package com.branoro.iot.msmart.config3;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSDevice;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 设备完成任务
 *
 */
@NBSInstrumented
public final class DeviceCompleteTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public AbstractDeviceConfig adapter;
    /**
     * 配网进度回调
     */
    public MSProgressCallback<MSDevice, MSDeviceConfigStep> callback;
    /**
     * 已配网成功设备
     */
    public MSDevice device;

    public DeviceCompleteTask(AbstractDeviceConfig adapter, MSProgressCallback<MSDevice, MSDeviceConfigStep> callback, MSDevice device) {
        this.adapter = adapter;
        this.callback = callback;
        this.device = device;
    }

    @Override
    public void run() {
        // The pre- and post-run calls bracket the body for the instrumentation agent; both run
        // even when no listener is set.
        NBSRunnableInstrumentation.preRunMethod(this);
        MSDataCallback<MSDevice> cb = callback;
        // A null listener, such as one cleared before notifyComplete ran, just skips delivery.
        if (null != cb) {
            cb.onComplete(device);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
