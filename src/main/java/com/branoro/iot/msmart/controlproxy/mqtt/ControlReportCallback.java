/*
 * MSCallback that only logs how a control-message report ended. It reads the log tag and authToken
 * through the owning TransmitReportCallback's proxy, so owner and its proxy must be set before
 * either callback runs.
 */
package com.branoro.iot.msmart.controlproxy.mqtt;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ControlReportCallback implements MSCallback {

    public TransmitReportCallback owner;

    public ControlReportCallback(TransmitReportCallback sender) {
        owner = sender;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logDebug(owner.proxy.logTag, "reportControlMessage success mac = " + owner.proxy.authToken);
    }

    @Override
    public final void onError(MSErrorMessage message) {
        SdkLogger.logError(owner.proxy.logTag, "reportControlMessage error " + message.toString());
    }
}
