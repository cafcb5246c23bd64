/*
 * Reacts to the state of the socket channel opened to the device. A success stores the channel on
 * the task and completes the current step. A failure either schedules a reconnect three seconds
 * later or, once retries run out, installs an SSID prefix check and reports a connect error. Every
 * callback except onDisconnected does nothing once the task has stopped.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ApConnectListener implements DeviceChannel.StateListener {

    public final DeviceApConfigTask.ConfigHandler owner;

    public ApConnectListener(DeviceApConfigTask.ConfigHandler handler) {
        this.owner = handler;
    }

    @Override
    public final void onConnected(final DeviceChannel devicechannel) {

        if (owner.outer.state.isRunning()) {
            SdkLogger.logInfo("DeviceApConfigTask", "Connect device success!");
            // The task keeps this channel as deviceSocket. Later steps such as writing the device
            // id set the serial on it.
            owner.outer.deviceSocket = devicechannel;
            owner.outer.deviceSocket.removeStateListener(this);
            owner.outer.currentStep.onStepSuccess();
        }
    }

    @Override
    public final void onFailed(DeviceChannel channel, int reason) {
        if (owner.outer.state.isRunning()) {
            // Unregisters first so this listener receives no further events from the failed
            // channel.
            channel.removeStateListener(this);
            if (owner.outer.currentStep.hasRetriesLeft()) {
                SdkLogger.logWarn("DeviceApConfigTask", "Connect device failed,retry it!");
                // After a 3000 ms delay, the retry runnable rejoins the device access point and
                // reopens the socket.
                owner.outer.configThreadHandler.postDelayed(new ApConnectRetryRunnable(this), 3000L);
            } else {
                // The check is attached to the step as retryCheck before the failure is reported.
                // Its callback reopens the socket on completion or forwards the error it receives
                // to handleFailure.
                DeviceApConfigTask.ConnectCheck connectCheck = owner.outer.new SsidPrefixChecker();
                connectCheck.setCallback(new ApReconnectCallback(this));
                owner.outer.currentStep.retryCheck = connectCheck;
                // -2 marks a connection that ended with an exception
                if (-2 == reason) {
                    SdkLogger.logError("DeviceApConfigTask", "Connect device exception!");
                    MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_DEVICE_EXCEPTION, "MSDevice connect exception!", null);
                    owner.outer.handleFailure(message, true);
                } else {
                    SdkLogger.logError("DeviceApConfigTask", "Connect device failed!");
                    MSErrorMessage message = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_DEVICE_FAILED, "MSDevice connect failed!", null);
                    owner.outer.handleFailure(message, true);
                }
            }
        }
    }

    @Override
    public final void onDisconnected(DeviceChannel devicechannel) {
        SdkLogger.logDebug("DeviceApConfigTask", "disconnected devicechannel=" + devicechannel.getHost());
    }
}
