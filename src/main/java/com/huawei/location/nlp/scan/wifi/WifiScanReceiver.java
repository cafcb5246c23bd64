/*
 * Passes each received broadcast intent to its ScanHelper's handleScan, unless that helper reports
 * a scan already in progress. In that case the intent is dropped.
 */
package com.huawei.location.nlp.scan.wifi;

import android.content.Context;
import android.content.Intent;

import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

import shared.location.kit.nlp.scan.wifi.ScanHelper;

public class WifiScanReceiver extends SafeBroadcastReceiver {
    public final ScanHelper scanner;

    public WifiScanReceiver(ScanHelper scanHelper) {
        this.scanner = scanHelper;
    }

    @Override
    public void onReceiveMsg(Context context, Intent intent) {
        if (!ScanHelper.isScanning(this.scanner)) {
            ScanHelper.handleScan(this.scanner, intent);
        }
    }
}
