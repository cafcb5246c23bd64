/*
 * Records the Wi-Fi BSSID of the current connection into the task's config parameters when a
 * router step completes, then advances the task to its next step. On error it fails the step
 * through the task.
 */
package com.branoro.iot.msmart.config.fastconnect;

import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * Stores the router BSSID once the router is connected, then moves to the next step
 */
public final class BssidCaptureCallback implements MSCallback {
    public KLConfigTask.RouterStepHandler owner;

    public BssidCaptureCallback(KLConfigTask.RouterStepHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete() {
        String bssid = null;
        WifiInfo wifi = owner.owner.wifiController.getConnectionInfo();
        if (wifi != null) {
            bssid = wifi.getBSSID();
        }

        // An empty or absent BSSID leaves any earlier stored value in place, and the step still
        // advances.
        if (!TextUtils.isEmpty(bssid)) {
            KLConfigTask.readConfigParams(owner.owner).routerBSSID = bssid;
        }

        KLConfigTask.getCurrentStep(owner.owner).dispatchNext();
    }

    @Override
    public final void onError(MSErrorMessage msMessage) {
        // The final true is forwarded unchanged to failStep.
        KLConfigTask.failStep(owner.owner, msMessage, true);
    }
}
