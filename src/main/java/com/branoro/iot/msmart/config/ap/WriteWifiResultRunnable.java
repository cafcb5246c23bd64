/*
 * Handles the reply to writing Wi-Fi credentials to the device on the config thread, branching on
 * the transport result code. Code 0 with a first status byte of zero completes the step. Codes 1
 * and 4 and unknown codes fail at once. Codes 2 and 3 try again while the step has retries left,
 * and fail with a socket or timeout error once they run out. Every failure goes to the failure
 * handler with false.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.parser.TwoByteResult;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class WriteWifiResultRunnable implements Runnable {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    // 外部类引用
    public WriteWifiResponseListener owner;

    // 局部变量引用
    public TransportResult response;

    public WriteWifiResultRunnable(WriteWifiResponseListener owner, TransportResult response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        // Checked again because the task may stop between posting and running; a stopped task
        // ignores the reply.
        if(this.owner.runner.outer.state.isRunning()) {
            switch (response.getCode()) {
                case 0:
                    // On code 0 the data is expected to be a TwoByteResult, and only its first
                    // byte is read: 0x00 means the write succeeded, while 0x01 or any other value
                    // fails with CODE_WRITE_WIFI_INFO_FAILED.
                    TwoByteResult twoByteResult = (TwoByteResult) response.getData();
                    if(twoByteResult.firstByte == 0x0) {
                        SdkLogger.logInfo("DeviceApConfigTask", "Write wifi configuration success!");
                        
                        this.owner.runner.outer.currentStep.onStepSuccess();
                    } else { // 非00表示失败
                        MSErrorMessage failReasonMessage =
                                new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_FAILED, "Write wifi configuration return error", null);
                        this.owner.runner.outer.handleFailure(failReasonMessage, false);
                    }
                    break;
                case 1:
                    // Code 1 fails with no retry, unlike the transport errors in codes 2 and 3.
                    MSErrorMessage illegalMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_PROTOCOL_ILLEGAL,
                            "Write wifi configuration datagram illegal", null);
                    this.owner.runner.outer.handleFailure(illegalMessage, false);
                    break;
                case 2:
                    // The step's remaining retries decide between another attempt and a final
                    // failure; once they are used up, code 2 reports a socket-exception error.
                    if(this.owner.runner.outer.currentStep.hasRetriesLeft()) {
                        SdkLogger.logInfo("DeviceApConfigTask", "Write wifi configuration failed ,retry it!");

                        // Rejoins the device AP, then re-sends the Wi-Fi info; the connect call
                        // takes a null callback, so it waits for the network before the resend.
                        this.owner.runner.outer.wifiConnector.reconnect(this.owner.runner.outer.apParams.deviceSSID,
                                this.owner.runner.outer.apParams.devicePassword,
                                this.owner.runner.outer.apParams.deviceSecurityParams, null);
                        this.owner.runner.writeWifiInfo();
                    } else {
                        MSErrorMessage ioEMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_SOCKET_EXCEPTION,
                                "Write wifi configuration IO Exception", null);
                        this.owner.runner.outer.handleFailure(ioEMessage, false);
                    }
                    break;
                case 3:
                    // Follows the same retry path as code 2, but once retries are used up the
                    // failure is reported as a write timeout.
                    if(this.owner.runner.outer.currentStep.hasRetriesLeft()) {
                        SdkLogger.logInfo("DeviceApConfigTask", "Write wifi configuration failed ,retry it!");

                        this.owner.runner.outer.wifiConnector.reconnect(this.owner.runner.outer.apParams.deviceSSID,
                                this.owner.runner.outer.apParams.devicePassword,
                                this.owner.runner.outer.apParams.deviceSecurityParams, null);
                        this.owner.runner.writeWifiInfo();
                    } else {
                        MSErrorMessage timeoutMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY68_TIMEOUT,
                                "Write wifi configuration timeout", null);
                        this.owner.runner.outer.handleFailure(timeoutMessage, false);
                    }
                    break;
                case 4:
                    // Code 4, like code 1, is never retried.
                    MSErrorMessage responseIllegalMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY68_RETURN_FAILED,
                            "Write wifi configuration response illegal", null);
                    this.owner.runner.outer.handleFailure(responseIllegalMessage, false);
                    break;
                // Any other code, such as 5 or -1, fails with the same generic write error that a
                // non-zero status byte gives.
                default:
                    MSErrorMessage failedMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_FAILED,
                            "Write wifi configuration failed", null);
                    this.owner.runner.outer.handleFailure(failedMessage, false);
                    break;
            }
        }
        // The end hook runs even when the task has stopped, so it always pairs with the start
        // hook.
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
