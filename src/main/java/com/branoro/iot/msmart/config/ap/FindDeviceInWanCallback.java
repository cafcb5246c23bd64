/*
 * Handles the result of looking for the configured device over the WAN. A found device is applied
 * on the config thread by posting an update task. An error cancels the timeout and, once no
 * retries are left, fails the task with a discovery-timeout message that carries the last recorded
 * error code.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class FindDeviceInWanCallback implements MSDataCallback {

    // 外部类引用
    public final DeviceApConfigTask.ConfigHandler runner;
    
    public FindDeviceInWanCallback(DeviceApConfigTask.ConfigHandler runner) {
        this.runner = runner;
    }

    @Override
    public final void onComplete(Object result) {
        MSDevice device = (MSDevice) result;
        onDeviceFound(device);
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
        runner.outer.cancelTimeout();
        if(runner.outer.state.isRunning()) {
            // With retries left, only a warning is logged here and the task is not failed.
            if(runner.outer.currentStep.hasRetriesLeft()) {
                SdkLogger.logWarn("DeviceApConfigTask", "Find device in router failed,retry it!");
            } else {
                MSErrorMessage timeoutMessage = new MSErrorMessage(runner.outer.lastErrorCode, "发现设备超时", null);
                runner.outer.handleFailure(timeoutMessage, false);
            }
        }
    }

    private void onDeviceFound(MSDevice device) {
        // 清除超时检测
        runner.outer.cancelTimeout();
        
        if(runner.outer.state.isRunning()) {
            runner.outer.configThreadHandler.post(new UpdateDeviceInfoRunnable(this, device));
        }
    }
}
