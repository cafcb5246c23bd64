/*
 * Evaluates a switch-to-station reply on the config thread and rechecks that the task is still
 * running. Code 0 completes the current step. A non-zero code still completes it when the device
 * socket is already disconnected; otherwise the task fails with a switch-STA error.
 * Instrumentation start and end hooks wrap the body.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class SwitchStaResultRunnable implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    // 外部类引用
    public SwitchStaResponseListener owner;

    // 局部变量引用
    public TransportResult response;

    public SwitchStaResultRunnable(SwitchStaResponseListener owner, TransportResult response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        if(this.owner.runner.outer.state.isRunning()) {
            if(response.getCode() == 0) {
                this.owner.runner.outer.currentStep.onStepSuccess();
            } else {
                // A failed reply with the socket already closed is handled like success, as the
                // log line says, so the next task still runs; only a failure on a connected socket
                // fails the task.
                if(!this.owner.runner.outer.deviceSocket.isConnected()) {
                    SdkLogger.logInfo("DeviceApConfigTask", "MSDevice disconnected,but still do next task");
                    this.owner.runner.outer.currentStep.onStepSuccess();
                } else {
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_SWITCH_STA_FAILED, "Switch ap to sta IO Exception", null);
                    this.owner.runner.outer.handleFailure(errorMessage, false);
                }
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
