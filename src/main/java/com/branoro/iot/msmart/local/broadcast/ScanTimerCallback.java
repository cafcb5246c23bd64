/*
 * Drives the periodic broadcast: each SCAN_MESSAGE on the scan thread sends one datagram and,
 * while the manager is scanning, re-posts itself after the manager's current interval.
 */
package com.branoro.iot.msmart.local.broadcast;

import android.os.Handler;
import android.os.Message;

import com.branoro.iot.msmart.common.utils.SdkLogger;

/**
 * UDP 发送频率定时器
 */
public final class ScanTimerCallback implements Handler.Callback {
    public UdpScanManager manager;
    
    public ScanTimerCallback(UdpScanManager _manager) {
        super();
        manager = _manager;
    }
    
    @Override
    public final boolean handleMessage(Message message) {
        // Once scanning is false the message is dropped without re-posting, which ends the loop.
        if (UdpScanManager.isScanning(manager) && message.what == UdpScanManager.SCAN_MESSAGE) {
            UdpScanManager.sendScanDatagram(manager);
            SdkLogger.logInfo("Send next scan device broadcast.........." + UdpScanManager.getBroadcastInterval(manager));
            Handler handler = UdpScanManager.getScanHandler(manager);
            if (handler != null) {
                // Clearing pending ticks first keeps at most one queued, so an early trigger from
                // scheduleNextScan cannot double the send rate.
                handler.removeMessages(UdpScanManager.SCAN_MESSAGE);
                handler.sendEmptyMessageDelayed(UdpScanManager.SCAN_MESSAGE, UdpScanManager.getBroadcastInterval(manager));
            }
        }
        return true;
    }
}
