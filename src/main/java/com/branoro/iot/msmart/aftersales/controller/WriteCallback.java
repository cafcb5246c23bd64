/*
 * Write callback used by the controller's sendCommand. It only logs success or failure, so neither
 * outcome reaches a caller or changes controller state.
 */
package com.branoro.iot.msmart.aftersales.controller;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class WriteCallback implements MSCallback {
    public AfterSalesController controller;

    public WriteCallback(AfterSalesController controller) {
        this.controller = controller;
    }

    @Override
    public void onComplete() {
        SdkLogger.logDebug(controller.tag, "write data success");
    }

    @Override
    public void onError(MSErrorMessage msErrorMessage) {
        SdkLogger.logDebug(controller.tag, "write data fail " + msErrorMessage.getErrorMessage());
    }
}
