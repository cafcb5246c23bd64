/*
 * Receives the device's reply to the switch-to-station command and, only while the task is
 * running, posts a runnable that evaluates it on the config thread handler; replies that arrive
 * later are dropped.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportResult;

public final class SwitchStaResponseListener extends ResponseListener {
    
    // 外部类引用
    public final DeviceApConfigTask.ConfigHandler runner;
    
    public SwitchStaResponseListener(DeviceApConfigTask.ConfigHandler runner) {
        this.runner = runner;
    }
    
    @Override
    public final void onResponse(TransportResult response) {
        if(runner.outer.state.isRunning()) {
            runner.outer.configThreadHandler.post(new SwitchStaResultRunnable(this, response));
        }
    }
}
