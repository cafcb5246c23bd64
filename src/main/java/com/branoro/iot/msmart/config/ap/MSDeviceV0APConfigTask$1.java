/*
 * Listens to a DeviceChannel created by initHandler and decides the outcome of the connect-device
 * step. On success it stores the channel on the task and ends the current step with
 * cancelCurrentStep. On failure it either schedules MSDeviceV0APConfigTask$1$1 after 3000 ms or
 * fails the step with an error chosen from the channel's error code. Connect and failure events
 * that arrive after the task stops running are ignored, but disconnects are still logged.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

// 当前类为: MSDeviceV0APConfigTask.initHandler() 设备连接回调
public class MSDeviceV0APConfigTask$1 implements DeviceChannel.StateListener {

    public final MSDeviceV0APConfigTask task;

    public MSDeviceV0APConfigTask$1(MSDeviceV0APConfigTask task) {
        this.task = task;
    }

    @Override
    public final void onConnected(DeviceChannel channel) {
        if (task.state.isRunning()) {
            SdkLogger.logInfo(task.logTag, "Connect device success!");
            MSDeviceV0APConfigTask.setDeviceChannel(task, channel);
            // Detaching after success keeps later events on this channel from triggering a retry
            // or a step failure.
            MSDeviceV0APConfigTask.getDeviceChannel(task).removeStateListener(this);
            task.cancelCurrentStep();
        }
    }

    @Override
    public final void onFailed(DeviceChannel channel, int errorCode) {
        if (task.state.isRunning()) {
            // Detached before retrying because the retry runs initHandler, which attaches a fresh
            // listener to a new channel.
            channel.removeStateListener(this);

            if (task.isStepReady()) {
                SdkLogger.logWarn(task.logTag, "Connect device failed,retry it!");
                task.handler.postDelayed(new MSDeviceV0APConfigTask$1$1(this), 3000);

            } else {
                // Error code -2 maps to CODE_CONNECT_DEVICE_EXCEPTION; any other code, such as -1,
                // maps to CODE_CONNECT_DEVICE_FAILED.
                if (-2 == errorCode) {
                    SdkLogger.logError(task.logTag, "Connect device exception!");
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_DEVICE_EXCEPTION, "MSDevice connect exception!", null);
                    task.onStepFailed(errorMessage, true);
                } else {
                    SdkLogger.logError(task.logTag, "Connect device failed!");
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_DEVICE_FAILED, "MSDevice connect failed!", null);
                    task.onStepFailed(errorMessage, true);
                }
            }

        }
    }

    @Override
    public final void onDisconnected(DeviceChannel channel) {
        SdkLogger.logDebug(task.logTag, "disconnected devicechannel=" + channel.getHost());
    }
}
