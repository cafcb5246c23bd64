/*
 * Handles the write result of factoryReset. A failed write reaches the caller at once, while a
 * successful write hands the caller's callback to the controller to wait for the device's reply.
 */
package com.branoro.iot.msmart.aftersales.controller;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class FactoryResetCallback implements MSCallback {
    public AfterSalesController controller;
    public MSCallback callback;


    public FactoryResetCallback(AfterSalesController controller,MSCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        AfterSalesController.setCallback(controller, callback);
        SdkLogger.logInfo(controller.tag,"send factoryReset success");
    }

    @Override
    public void onError(MSErrorMessage error) {
        callback.onError(error);
    }
}
