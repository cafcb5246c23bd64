/*
 * Receives devices found by a UdpScanManager on behalf of a LocalScanTask. It finishes the task
 * with the first device that passes the task's filter and whose serial number is not already
 * recorded.
 */
package com.branoro.iot.msmart.config.discovery;

import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;
import com.branoro.iot.msmart.local.broadcast.UdpScanManager;

/**
 * 扫描结果监听器.
 *
 */
public final class ScanResultListener implements UdpScanManager.ScanCallback {

    public LocalScanTask owner;

    public ScanResultListener(LocalScanTask task) {
        owner = task;
    }

    @Override
    public final void onDeviceFound(MSDeviceScanResult scanInfo) {
        if (!LocalScanTask.isScanning(owner)) {
            return;
        }

        if (LocalScanTask.getDeviceFilter(owner) != null && !LocalScanTask.getDeviceFilter(owner).accept(scanInfo)) {
            return;
        }

        // The serial number is recorded and scanning is cleared before finishing. Any later
        // callback, for this device or another, therefore stops at the scanning check, so the task
        // finishes at most once.
        if (!LocalScanTask.getFoundIds(owner).contains(scanInfo.getDeviceSN())) {
            LocalScanTask.getFoundIds(owner).add(scanInfo.getDeviceSN());
            LocalScanTask.setScanning(owner, false);
            /** Scan timeout will not call back, remove the timeout message. */
            owner.handler.removeMessages(1);
            LocalScanTask.finishWithResult(owner, scanInfo);
        }
    }
}
