/*
 * Delayed retry for a failed device connection. If the config task is still running, it rejoins
 * the device access point with the stored SSID, password and security parameters, then asks the
 * config handler to reopen the socket.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class ApConnectRetryRunnable implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public ApConnectListener listener;

    public ApConnectRetryRunnable(ApConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The instrumentation hooks bracket the body and run even when the task has stopped and
        // nothing else happens.
        NBSRunnableInstrumentation.preRunMethod(this);
        if (listener.owner.outer.state.isRunning()) {
            SdkLogger.logWarn("DeviceApConfigTask", "delayed 3000ms to retry");
            DeviceApConfigTask outer = listener.owner.outer;
            outer.wifiConnector.reconnect(outer.apParams.deviceSSID, outer.apParams.devicePassword, outer.apParams.deviceSecurityParams, null);
            listener.owner.connectDeviceSocket();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
