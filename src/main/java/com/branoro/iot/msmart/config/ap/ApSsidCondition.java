/*
 * Passes when the phone's current SSID, unquoted and lower-cased, starts with the device SSID up
 * to and including its last underscore. On a match it overwrites deviceSSID with the SSID actually
 * joined.
 */
package com.branoro.iot.msmart.config.ap;

import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.wifi.SsidUtils;
import com.branoro.iot.msmart.apconfig.ApConfigChecker;

public final class ApSsidCondition extends ApConfigChecker {
    public ApDeviceConfigTask task;

    public ApSsidCondition(final ApDeviceConfigTask task) {
        this.task = task;
    }

    @Override
    public final boolean isPassed() {
        WifiInfo wifiInfo = task.wifiManager.getConnectionInfo();
        if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
            return false;
        }

        String ssid = SsidUtils.unquote(wifiInfo.getSSID()).toLowerCase();
        String deviceSSID = SsidUtils.unquote(task.apConfigParams.deviceSSID).toLowerCase();
        // For example, "Net_AC_1a2b" gives the prefix "net_ac_". Without an underscore,
        // lastIndexOf returns -1 and the prefix is empty, so any non-empty SSID passes.
        String prefix = deviceSSID.substring(0, deviceSSID.lastIndexOf("_") + 1);
        if (ssid.startsWith(prefix)) {
            task.apConfigParams.deviceSSID = ssid;
            return true;
        }

        return false;
    }

    @Override
    public final int getErrorCode() {
        return MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_FAILED;
    }
}
