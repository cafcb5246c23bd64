/*
 * Receives the combination-info query response and posts it to the config thread as a
 * CombinationInfoResultTask, but only while the config task is still running.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportResult;

public final class CombinationInfoListener extends ResponseListener {
    public final DeviceApConfigTask.WriteWifiHandler owner;

    public CombinationInfoListener(DeviceApConfigTask.WriteWifiHandler owner) {
        this.owner = owner;
    }

    /**
     * 查询合体信息回调处理
     */
    @Override
    public final void onResponse(TransportResult response) {
        // Responses that arrive after the task has stopped are dropped here, so they never reach
        // the step flow.
        if (owner.outer.state.isRunning()) {
            owner.outer.configThreadHandler.post(new CombinationInfoResultTask(this, response));
        }
    }
}
