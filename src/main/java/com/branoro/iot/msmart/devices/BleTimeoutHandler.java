/*
 * Handles the two timeout messages that the GATT callback code arms on a manager's handler.
 * Message 16 ends a connect attempt that never reached service discovery by scheduling a
 * reconnect, and message 17 reacts to a write that got no notification back. Each message runs
 * between instrumentation pre and post hooks.
 */
package com.branoro.iot.msmart.devices;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class BleTimeoutHandler extends Handler {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public GattConnectionManager device;

    public BleTimeoutHandler(GattConnectionManager bleDevice, Looper looper) {
        super(looper);
        this.device = bleDevice;
    }

    @Override
    public final void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        super.handleMessage(msg);
        switch (msg.what) {
            case 16: // 连接超时，直接超时断开重连
                device.scheduleReconnect();
                break;
            case 17: {
                SdkLogger.logDebug(device.logTag, "MSG_WRITE_TIME_OUT 超时断开重连" + msg.what + " onePackageSize:" + device.mtuSize + "mWriteNoReponse:" + device.receiveCount);
                device.receiveCount++;

                if (device.receiveCount > 0) {
                    device.needRequestMtu = false;
                }

                // The packet size is halved with a floor of 23; for example 240 becomes 120, while
                // 30 becomes 15 and is raised to 23.
                device.mtuSize = device.mtuSize / 2;
                if (device.mtuSize < 23) {
                    device.mtuSize = 23;
                }

                // The first timeout resends the pending data once with the smaller packets; a
                // later one, with sendCount now above zero, reconnects instead.
                if (device.sendCount > 0) {
                    device.scheduleReconnect();
                } else {
                    device.writeChunked(device.writeCharacteristic, device.pendingWriteData);
                    device.sendCount++;
                }
            }
            break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
