/*
 * Receives the device error-code query response from the transport and posts it to the config
 * thread as a QueryCodeResultTask, but only while the config task is running.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportResult;

public final class DeviceEventListener extends ResponseListener {
    public final DeviceApConfigTask.WriteWifiHandler owner;

    public DeviceEventListener(DeviceApConfigTask.WriteWifiHandler owner) {
        this.owner = owner;
    }

    /**
     * 查询设备错误码回调处理
     */
    @Override
    public final void onResponse(TransportResult response) {
        // Responses that arrive after the task stops are discarded instead of posted.
        if (owner.outer.state.isRunning()) {
            owner.outer.configThreadHandler.post(new QueryCodeResultTask(this, response));
        }
    }
}
