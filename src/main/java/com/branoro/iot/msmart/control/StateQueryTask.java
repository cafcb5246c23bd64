/*
 * Runnable that reads the device's last cached state from the registry by SN and hands it to the
 * callback on the executor thread. It makes no network request.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSDeviceState;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * State query task
 */
@NBSInstrumented
public final class StateQueryTask implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public DeviceController controller;
    public MSDevice device;
    public MSDataCallback callback;

    public StateQueryTask(DeviceController controller, MSDevice msDevice, MSDataCallback callback) {
        this.controller = controller;
        device = msDevice;
        this.callback = callback;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // A device absent from the registry yields null, and that null is delivered through
        // onComplete, not onError.
        MSDeviceState deviceState = DeviceRegistry.getInstance().getStateBySn(device.getDeviceSN());
        callback.onComplete(deviceState);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
