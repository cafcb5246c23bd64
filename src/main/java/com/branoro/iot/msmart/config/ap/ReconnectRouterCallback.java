/*
 * After the phone reconnects to the router, saves the router BSSID from the current connection and
 * then completes the current step. A null connection or an empty BSSID is skipped, so any earlier
 * value stays. Errors go to the task's failure handler.
 */
package com.branoro.iot.msmart.config.ap;

import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ReconnectRouterCallback implements MSCallback {

    // 外部类引用
    public ReconnectRouterFinishListener owner;

    public ReconnectRouterCallback(ReconnectRouterFinishListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete() {
        WifiInfo wifiInfo = owner.runner.outer.wifiConnector.getConnectionInfo();
        String bssid = null;
        if (wifiInfo != null) {
            bssid = wifiInfo.getBSSID();
        }
        if(!TextUtils.isEmpty(bssid)) {
            this.owner.runner.outer.apParams.routerBSSID = bssid;
        }

        // The step succeeds even when no BSSID could be read.
        this.owner.runner.outer.currentStep.onStepSuccess();
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
        this.owner.runner.outer.handleFailure(errorMessage, true);
    }

}
