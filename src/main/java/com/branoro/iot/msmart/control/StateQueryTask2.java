/*
 * Builds a control command for a device by asking the controller's Lua cache object to encode it
 * from the device's last known state plus the caller's extras. The result arrives through a
 * StateQueryCallback. When skipCache is false, the state must already be in the DeviceRegistry,
 * and a missing entry ends the run with a no-cache-state error and no encoding. When skipCache is
 * true, no lookup happens and encoding proceeds with a null state map.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSDeviceState;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.Map;

/**
 * Builds a device command through lua from the cached device state
 */
@NBSInstrumented
public final class StateQueryTask2 implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public final MSDataCallback callback;
    /**
     * True bypasses the registry lookup, so encoding receives no state map.
     */
    public boolean skipCache;
    public MSDevice device;
    /**
     * Passed through untouched to encodeControl alongside the state map.
     */
    public Map extras;
    public DeviceController controller;

    public StateQueryTask2(
            DeviceController controller,
            boolean skipCache,
            MSDevice device,
            MSDataCallback callback,
            Map extras) {
        this.controller = controller;
        this.skipCache = skipCache;
        this.device = device;
        this.callback = callback;
        this.extras = extras;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        MSDeviceState deviceState = null;

        // Read the cached state unless skipped
        if ( !skipCache ) {
            deviceState = DeviceRegistry.getInstance().getStateBySn(device.getDeviceSN());
            // No cached state for the device
            if (deviceState == null) {
                int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_NO_CACHE_STATE);
                MSErrorMessage errorMessage = new MSErrorMessage(errCode,
                        "MSDevice running status is null",
                        null);
                SdkLogger.logError("Get device control protocol failed: "
                        + errorMessage.toString());
                callback.onError(errorMessage);
                // The closing instrumentation hook is called on this early exit too, matching the
                // one at the end of run.
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
        }

        // deviceState is null here only when skipCache is true, since the other branch has already
        // returned on null.
        Map statusMap = deviceState != null ? deviceState.getStateMap() : null;

        DeviceController.getCache(controller).encodeControl(device.getDeviceType(),
                device.getDeviceSubtype(),
                device.getDeviceSN(),
                device.getDeviceEnterpriseCode(),
                device.getSmartProductId(),
                extras,
                statusMap,
                new StateQueryCallback(this));
        NBSRunnableInstrumentation.sufRunMethod(this);
    }

}
