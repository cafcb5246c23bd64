/*
 * Handles the switch-to-station response on the task's handler and closes the device channel
 * before deciding anything. A code-0 response ends the step. Otherwise the step still ends if the
 * channel had already dropped, and fails with CODE_SWITCH_STA_FAILED only if the channel was still
 * connected.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.SingleByteResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

// 当前类为: MSDeviceV0APConfigTask.switchToSta()
@NBSInstrumented
public class MSDeviceV0APConfigTask$6$1 implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public MSDeviceV0APConfigTask$6 owner;
    public TransportResult<SingleByteResult> response;

    public MSDeviceV0APConfigTask$6$1(MSDeviceV0APConfigTask$6 after__githubSwitchStaRequest__onResponse, TransportResult<SingleByteResult> response) {
        this.owner = after__githubSwitchStaRequest__onResponse;
        this.response = response;
    }

    @Override
    public void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Read before closeChannel runs, so the decision below reflects the channel's state when
        // the response was handled.
        boolean channelConnected = MSDeviceV0APConfigTask.getDeviceChannel(owner.task).isConnected();
        //关闭通道
        MSDeviceV0APConfigTask.runCloseChannel(owner.task);
        if (owner.task.state.isRunning()) {
            if (0 == response.getCode()) {
                owner.task.cancelCurrentStep();
            } else {
                if (!channelConnected) {
                    SdkLogger.logInfo(owner.task.logTag, "MSDevice disconnected,but still do next task");
                    owner.task.cancelCurrentStep();
                } else {
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_SWITCH_STA_FAILED, "Switch ap to sta IO Exception", null);
                    owner.task.onStepFailed(errorMessage, false);
                }
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
