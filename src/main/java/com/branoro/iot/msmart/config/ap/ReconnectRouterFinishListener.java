/*
 * Turns the outcome of a random-code task into a step result. Success completes the current step.
 * On failure, the code given at construction is mapped to a reconnect-router error, an always-true
 * retry check whose callback saves the router BSSID is installed, and the error is passed to the
 * failure handler with true.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.config.discovery.RandomCodeTask;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ReconnectRouterFinishListener implements RandomCodeTask.FinishListener {

    // 外部类引用
    public final DeviceApConfigTask.ConfigHandler runner;
    
    // 局部变量引用
    public int code;
    
    /**
     * code selects the failure message: -3 means the router password is wrong, -2 gives
     * CODE_RECONNECT_ROUTER_TIMEOUT, and any other value, such as -1, gives a generic connect
     * failure.
     */
    public ReconnectRouterFinishListener(DeviceApConfigTask.ConfigHandler runner, int code) {
        this.runner = runner;
        this.code = code;
    }
    
    @Override
    public final void onFinish(boolean success) {
        if(success) {
            runner.outer.currentStep.onStepSuccess();
        } else {
            DeviceApConfigTask.ConnectCheck activeGuard = new AlwaysActiveGuard(this);
            MSCallback callback = new ReconnectRouterCallback(this);
            activeGuard.setCallback(callback);
            // Every failure branch installs the same guard; only the error code and text differ.
            if(-3 == this.code) {
                runner.outer.currentStep.retryCheck = activeGuard;
                MSErrorMessage failReasonMessage =
                        new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_RECONNECT_ROUTER_PWD_WRONG, "Reconnect router password wrong", null);
                runner.outer.handleFailure(failReasonMessage, true);
            } else if(-2 == this.code) {
                runner.outer.currentStep.retryCheck = activeGuard;
                MSErrorMessage timeoutMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_RECONNECT_ROUTER_TIMEOUT, "Reconnect router timeout", null);
                runner.outer.handleFailure(timeoutMessage, true);
            } else {
                runner.outer.currentStep.retryCheck = activeGuard;
                MSErrorMessage failedMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_RECONNECT_ROUTER_FAILED, "Reconnect router connect failed", null);
                runner.outer.handleFailure(failedMessage, true);
            }
        }
    }

}
