/*
 * Completes the hotspot-join step: on success it records the SSID actually joined and advances the
 * current step; on error it passes the message to the task's failure handling.
 */
package com.branoro.iot.msmart.config.ap;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.config.ap.DeviceApConfigTask.ConfigHandler;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class WifiConnectCallback implements MSCallback {
    public ConfigHandler task;

    public WifiConnectCallback(ConfigHandler configHandler) {
        this.task = configHandler;
    }

    @Override
    public final void onComplete() {
        //连接设备热点成功,记录当前连接的SSID.
        WifiManager wifiManager = (WifiManager) this.task.outer.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiInfo.getSSID() wraps a UTF-8 name in double quotes, hence the unquote;
        // SsidMatchFilter later compares scan results against this recorded name.
        this.task.outer.apParams.deviceSSID = HttpResponse.unquote(wifiManager.getConnectionInfo().getSSID());
        this.task.outer.currentStep.onStepSuccess();
    }

    @Override
    public final void onError(MSErrorMessage errInfo) {
        this.task.outer.handleFailure(errInfo, true);
    }
}
