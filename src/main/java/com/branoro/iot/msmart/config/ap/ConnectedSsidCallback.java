/*
 * On a successful connect, reads the phone's current Wi-Fi SSID, strips its surrounding quotes and
 * stores it as the device SSID in the AP parameters, then completes the current step. On error it
 * passes the message to the task's failure handler with true.
 */
package com.branoro.iot.msmart.config.ap;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class ConnectedSsidCallback implements MSCallback {
    
    // 外部类引用
    public DeviceApConfigTask.ConfigHandler runner;
    
    public ConnectedSsidCallback(DeviceApConfigTask.ConfigHandler runner) {
        this.runner = runner;
    }
    
    @Override
    public final void onComplete() {
        WifiManager wifiManager = (WifiManager) runner.outer.context
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // Android wraps a named SSID in double quotes, so a reported "\"Home\"" is stored as Home;
        // a value without both quotes is kept as is.
        if(ssid.startsWith("\"") && ssid.endsWith("\"")){
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        runner.outer.apParams.deviceSSID = ssid;

        runner.outer.currentStep.onStepSuccess();
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
        runner.outer.handleFailure(errorMessage, true);
    }
}
