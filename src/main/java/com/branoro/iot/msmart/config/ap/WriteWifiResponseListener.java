/*
 * Receives the device's reply to the Wi-Fi write command and, only while the task is running,
 * posts a runnable that handles it on the config thread handler.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportResult;

public final class WriteWifiResponseListener extends ResponseListener {
    
    // 外部类引用
    public final DeviceApConfigTask.ConfigHandler runner;
    
    public WriteWifiResponseListener(DeviceApConfigTask.ConfigHandler runner) {
        this.runner = runner;
    }
    
    @Override
    public final void onResponse(TransportResult response) {
        if(runner.outer.state.isRunning()) {
            runner.outer.configThreadHandler.post(new WriteWifiResultRunnable(this, response));
        }
    }
}
