/*
 * Feeds a raw device payload to LuaManager.decodeStatus, together with the device's type, subtype,
 * serial number, enterprise code and product id. It wires in a DeviceCheckCallback, which writes
 * the decoded map into the registry and then answers this task's callback. That callback reads the
 * device and callback fields of this task, so both must be set before run.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.lua.LuaManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * Passes device data to the lua engine; the result updates the cached device state
 */
@NBSInstrumented
public final class SendDataTask implements Runnable {

    /**
     * Per-task inspection handle used by the instrumentation hooks in run.
     */
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public final MSDataCallback callback;
    public byte[] payload;
    public DeviceController controller;
    public final MSDevice device;

    public SendDataTask(DeviceController controller,
                 MSDevice device,
                 byte[] payload,
                 MSDataCallback callback) {
        this.controller = controller;
        this.device = device;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Instrumentation hooks bracket the body; the closing call comes after decodeStatus
        // returns.
        NBSRunnableInstrumentation.preRunMethod(this);
        // Hand the data to the lua engine of the device
        LuaManager.getInstance().decodeStatus(device.getDeviceType(),
                device.getDeviceSubtype(),
                device.getDeviceSN(),
                device.getDeviceEnterpriseCode(),
                device.getSmartProductId(),
                payload,
                new DeviceCheckCallback(this));
        NBSRunnableInstrumentation.sufRunMethod(this);
    }

}
