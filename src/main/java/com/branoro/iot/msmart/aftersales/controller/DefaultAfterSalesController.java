/*
 * Minimal concrete controller: release does nothing, and onConfigMessage only logs the command
 * types that ConfigDataListener does not route.
 */
package com.branoro.iot.msmart.aftersales.controller;

import com.branoro.iot.msmart.common.utils.SdkLogger;

public final class DefaultAfterSalesController extends AfterSalesController {


    @Override
    public void release() {

    }

    @Override
    public void onConfigMessage(int what) {
        SdkLogger.logInfo(tag, "onConfigReciverData2 = " + what);
    }

}
