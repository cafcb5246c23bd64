/*
 * Runs UDP device discovery as a process-wide singleton: a dedicated HandlerThread periodically
 * broadcasts a scan request while UdpPacketReceiver listens on two receive ports and reports
 * parsed devices. Registering or removing a callback recomputes the broadcast interval from which
 * listener sets are non-empty and forces an immediate send, and removing the last callback stops
 * scanning. Broadcasts only go out between startScan and stopScanDevice, since the handler exists
 * only then. The public start, stop and listener methods are synchronized on the instance.
 */
package com.branoro.iot.msmart.local.broadcast;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.wifi.NetworkManager;

import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 设备UDP 广播发现管理类
 */
public final class UdpScanManager {
    
    public static final int SCAN_MESSAGE = 1;
    public static final int FAST_INTERVAL_MS = 1000;
    public static final int SLOW_INTERVAL_MS = 60000;
    public static final int IDLE_INTERVAL_MS = 120000;
    public static final int MIN_INTERVAL_MS = 1000;
    /**
     * Interval used when only AP listeners remain, in milliseconds; it is static, so
     * setScanInterval changes it for every instance.
     */
    public static int scanInterval = UdpScanManager.SLOW_INTERVAL_MS;
    public static final int REQUEST_TIMEOUT_MS = 10000;
    
    public static final UdpScanManager INSTANCE = new UdpScanManager();
    public Context appContext;
    
    /**
     * scanning, scanHandler and broadcastInterval are volatile because the scan thread's callback
     * reads them while other threads change them.
     */
    public volatile boolean scanning;
    public volatile Handler scanHandler; // 扫描任务队列管理
    public HandlerThread scanThread; // 扫描线程
    
    public static int SEND_PORT = 6445;
    public static int OLD_RECEIVE_PORT = 7083;
    public static int NEW_RECEIVE_PORT = 15000;

    /**
     * One receiver instance is registered on both receive ports and passed to addSendListener, so
     * every reply goes through the same parse path.
     */
    public final UdpDatagramManager.PacketListener udpListener = new UdpPacketReceiver(this);
    public final Handler.Callback handlerCallback = new ScanTimerCallback(this);
    
    /**
     * listeners holds every scan and general callback, while scanListeners holds only those from
     * addScanListener. The mix of non-empty sets picks the interval in scheduleNextScan and the
     * dispatch target in UdpPacketReceiver. Copy-on-write sets let the receiver iterate while
     * callbacks are added or removed, and they ignore duplicate adds.
     */
    public final Set<ScanCallback> listeners = new CopyOnWriteArraySet<>();
    public final Set<ScanCallback> scanListeners = new CopyOnWriteArraySet<>();
    public final Set<ScanCallback> netConfigListeners = new CopyOnWriteArraySet<>();
    public final Set<ScanCallback> apListeners = new CopyOnWriteArraySet<>();

    /**
     * Holds the idle 120 s value until scheduleNextScan runs; ScanTimerCallback reads it after
     * each send.
     */
    public volatile int broadcastInterval = UdpScanManager.IDLE_INTERVAL_MS;
    public final UdpDatagramManager udpManager = new UdpDatagramManager();
    
    public static UdpScanManager getInstance() {
        return UdpScanManager.INSTANCE;
    }

    /**
     * These static accessors let the callback and receiver classes reach the fields through a
     * given instance.
     */
    public static Set<ScanCallback> getNetConfigListeners(UdpScanManager manager) {
        return manager.netConfigListeners;
    }

    public static Set<ScanCallback> getApListeners(UdpScanManager manager) {
        return manager.apListeners;
    }

    public static Set<ScanCallback> getListeners(UdpScanManager manager) {
        return manager.listeners;
    }

    public static boolean isScanning(UdpScanManager manager) {
        return manager.scanning;
    }

    public static void sendScanDatagram(UdpScanManager manager) {
        manager.sendScanPacket();
    }

    public static int getBroadcastInterval(UdpScanManager manager) {
        return manager.broadcastInterval;
    }

    public static Handler getScanHandler(UdpScanManager manager) {
        return manager.scanHandler;
    }
    
    // ///////////////////////////////////////////////////////////////////////
    // public api of scan manager
    // ///////////////////////////////////////////////////////////////////////
    
    public final synchronized void startScanDevice(Context context) {
        startScan(context, false);
    }
    
    /**
     * The first call opens the ports, starts the thread and creates its handler before setting
     * scanning, then posts a tick at once so the first broadcast does not wait a full interval. A
     * repeat call re-posts an immediate tick only when isNetConfig is true; otherwise it does
     * nothing, and the stored context is not replaced.
     */
    public final synchronized void startScan(Context context, boolean isNetConfig) {
        SdkLogger.logInfo("--->Config ap startScanDevice, isNetConfig:" + isNetConfig);
        SdkLogger.logInfo("udpDatagramManager","startScanDevice isNetConfig="+isNetConfig+" mScanning="+scanning);
        if (!scanning) {
            NetworkManager.getInstance().initContext(context);
            startListenReceivePort();
            SdkLogger.logDebug("udpDatagramManager","新的扫描");
            // The application context is kept here; buildScanPacket later uses it to resolve the
            // broadcast address.
            this.appContext = context.getApplicationContext();
            scanThread = new HandlerThread("ScanDeviceThread");
            scanThread.start();
            scanHandler = new Handler(scanThread.getLooper(), handlerCallback);
            udpManager.addSendListener(udpListener);
            scanning = true;
            
            scanHandler.removeMessages(SCAN_MESSAGE);
            scanHandler.sendEmptyMessage(SCAN_MESSAGE);
        } else {
            SdkLogger.logDebug("udpDatagramManager","已经在扫了");
            if (isNetConfig) { //如果已经在扫描，需要再进行一次的快速发送
                scanHandler.removeMessages(SCAN_MESSAGE);
                scanHandler.sendEmptyMessage(SCAN_MESSAGE);
            }
        }
    }
    
    public final synchronized void stopScanDevice() {
        SdkLogger.logInfo("APConfig","stopScanDevice  mScanning="+scanning);
        // scanning is cleared first so a tick that is already running or queued sees false and
        // does not re-post. The handler is nulled last so scheduleNextScan skips posting until the
        // next start.
        if (scanning) {
            scanning = false;
            stopListenReceivePort();
            udpManager.close();
            scanHandler.removeMessages(SCAN_MESSAGE);
            scanThread.interrupt();
            scanThread.quit();
            scanHandler = null;
        }
    }
    
    /**
     * Adds the callback to both listeners and scanListeners, which keeps the interval at 1 s while
     * it stays registered.
     */
    public final synchronized void addScanListener(ScanCallback listener) {
        if (listener != null) {
            listeners.add(listener);
            scanListeners.add(listener);
            scheduleNextScan();
        }
    }
    
    public final synchronized void addNetConfigListener(ScanCallback listener) {
        if (listener != null) {
            netConfigListeners.add(listener);
            scheduleNextScan();
        }
    }
    
    private synchronized void addApListener(ScanCallback listener) {
        if (listener != null) {
            apListeners.add(listener);
            scheduleNextScan();
        }
    }
    
    /**
     * Takes seconds and stores milliseconds, so 30 becomes 30000; this value applies only when AP
     * listeners are the only registered group.
     */
    private void setScanInterval(int intervalSeconds) {
        scanInterval = intervalSeconds * UdpScanManager.FAST_INTERVAL_MS;
        scheduleNextScan();
    }
    
    private synchronized void setBroadcastInterval(int millis) {
        SdkLogger.logInfo("setBroadcastInterval: " + millis);
        // Clamps into 1000..60000 ms: 500 gives 1000, 90000 gives 60000, and 5000 stays 5000.
        broadcastInterval = millis <= UdpScanManager.MIN_INTERVAL_MS ? UdpScanManager.MIN_INTERVAL_MS
                : (millis >= UdpScanManager.SLOW_INTERVAL_MS ? UdpScanManager.SLOW_INTERVAL_MS : millis);
    }

    private synchronized void addListener(ScanCallback listener) {
        if (listener != null) {
            listeners.add(listener);
            scheduleNextScan();
        }
    }
    
    public final synchronized void removeListener(ScanCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
            scanListeners.remove(listener);
            netConfigListeners.remove(listener);
            apListeners.remove(listener);
            // Once every set is empty, scanning stops entirely; otherwise the interval is
            // recomputed for the remaining listeners.
            if (listeners.size() == 0 && scanListeners.size() == 0 && netConfigListeners.size() == 0 && apListeners.size() == 0) {
                stopScanDevice();
            } else {
                scheduleNextScan();
            }
        }
    }
    
    /**
     * Picks the interval by priority: any net-config or scan listener gives 1000 ms, else general
     * listeners give 60000 ms, else AP listeners give the static scanInterval, else 120000 ms. It
     * then replaces any queued tick with an immediate one, so the new rate applies at once with a
     * fresh broadcast. Before startScan the handler is null, and only the interval changes.
     */
    private void scheduleNextScan() {
        if (netConfigListeners.size() > 0 || scanListeners.size() > 0) {
            // 按秒发送
            broadcastInterval = UdpScanManager.MIN_INTERVAL_MS;
        } else if (listeners.size() > 0) {
            // 按分发送
            broadcastInterval = UdpScanManager.SLOW_INTERVAL_MS;
        } else if (apListeners.size() > 0) {
            // 按时间间隔发送
            broadcastInterval = scanInterval;
        } else {
            broadcastInterval = UdpScanManager.IDLE_INTERVAL_MS;
        }
        
        if (scanHandler != null) {
            scanHandler.removeMessages(SCAN_MESSAGE);
            scanHandler.sendEmptyMessage(SCAN_MESSAGE);
        }
    }
    
    private int getSocketCount() {
        return udpManager.getSendPort();
    }

    private synchronized void startListenReceivePort() {
        SdkLogger.logInfo("APConfig","startListenReceivePort");
        // 7083 and 15000 match OLD_RECEIVE_PORT and NEW_RECEIVE_PORT; a false return is only left
        // unlogged, and scanning still proceeds.
        if (udpManager.addPortListener(7083, udpListener)) {
            SdkLogger.logDebug("Register old broadcast receive port success");
            SdkLogger.logInfo("APConfig","Register old broadcast receive port success");
        }
        if (udpManager.addPortListener(15000, udpListener)) {
            SdkLogger.logDebug("Register new broadcast receive port success");
            SdkLogger.logInfo("APConfig","Register new broadcast receive port success");
        }
    }
    
    private synchronized void stopListenReceivePort() {
        SdkLogger.logInfo("APConfig","stopListenReceivePort");

        udpManager.removePortListener(7083, udpListener);
        udpManager.removePortListener(15000, udpListener);
    }

    /**
     * Builds the request from an empty ScanPayload ({0xFF, 0x00}), sets the sub type from 10000,
     * and addresses it to the broadcast address on port 6445, the SEND_PORT value. A null datagram
     * throws, and sendScanPacket catches it.
     */
    private DatagramPacket buildScanPacket() throws SocketException, UnknownHostException {
        WifiDatagram wifiDatagram = WifiDatagram.build(new ScanPayload().toBytes(), (short) 146,
                0, "000000000000", true, true);
        if (wifiDatagram == null) {
            throw new IllegalArgumentException("Create broadcast datagram parse failed!");
        }

        wifiDatagram.setSubType(ByteUtils.intToBytes(10000));
        byte[] packet_body = wifiDatagram.getPacket();

        SdkLogger.logInfo("--->Config ap sendDatagram data:" + ByteUtils.bytesToHex(packet_body));
        return UdpDatagramManager.buildPacket(packet_body, UdpDatagramManager.getBroadcastAddress(appContext), 6445);
    }

    private DatagramPacket buildNetConfigPacket() throws SocketException, UnknownHostException {
        WifiDatagram
                wifiDatagram =
                WifiDatagram.build(new ScanPayload().toBytes(), (short) 146, 0,
                                   "000000000000", true, 1, 3, null, null,
                                   null);
        if (wifiDatagram == null) {
            throw new IllegalArgumentException("Create broadcast datagram parse failed!");
        }
        
        wifiDatagram.setSubType(ByteUtils.intToBytes(10000));
        byte[] pkt_body = wifiDatagram.getPacket();
        
        SdkLogger.logInfo("--->Config ap sendDatagram data:" + ByteUtils.bytesToHex(pkt_body));
        return UdpDatagramManager.buildPacket(pkt_body, UdpDatagramManager.getBroadcastAddress(appContext), 6445);
    }

    /**
     * Runs on the scan thread from ScanTimerCallback: one send, then on failure up to 10 retries
     * 100 ms apart, stopping at the first success, so a failing network blocks the thread for
     * about a second per tick. Any exception is printed and swallowed, so the callback still
     * schedules the next tick.
     */
    private void sendScanPacket() {
        try {
            DatagramPacket packet = buildScanPacket();

            // 重复发送10次
            if (!udpManager.sendPacket(packet)) {
                SdkLogger.logInfo("--->Config ap sendDatagram fail");
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(100);
                    if (udpManager.sendPacket(packet)) {
                        SdkLogger.logInfo("--->Config ap sendDatagram retry success time:" + (i + 1));
                        break;
                    } else {
                        SdkLogger.logInfo("--->Config ap sendDatagram retry fail times:" + (i + 1));
                    }
                }
            } else {
                SdkLogger.logInfo("APConfig","sendScanBroadcast success");
                SdkLogger.logInfo("--->Config ap sendDatagram success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNetConfigDatagram() {
        try {
            WifiDatagram
                    wifiDatagram =
                    WifiDatagram.build(new ScanPayload().toBytes(), (short) 146,
                                       0, "000000000000", true, 1,
                                       3, null, null, null);
            if (wifiDatagram == null) {
                throw new IllegalArgumentException("Create broadcast datagram parse failed!");
            }
            
            wifiDatagram.setSubType(ByteUtils.intToBytes(10000));
            byte[] packet_body = wifiDatagram.getPacket();
            
            SdkLogger.logInfo("--->Config ap sendDatagram data:" + ByteUtils.bytesToHex(packet_body));
            DatagramPacket
                    packet =
                    UdpDatagramManager.buildPacket(packet_body, UdpDatagramManager.getBroadcastAddress(appContext), 6445);
            
            // 重复发送10次
            if (!udpManager.sendPacket(packet)) {
                SdkLogger.logInfo("--->Config ap sendDatagram fail");
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(100);
                    if (udpManager.sendPacket(packet)) {
                        SdkLogger.logInfo("--->Config ap sendDatagram retry success time:" + (i + 1));
                        break;
                    } else {
                        SdkLogger.logInfo("--->Config ap sendDatagram retry fail times:" + (i + 1));
                    }
                }
            } else {
                SdkLogger.logInfo("APConfig","sendScanBroadcast success");
                SdkLogger.logInfo("--->Config ap sendDatagram success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A 12-character id goes through ByteUtils.formatDeviceId, any other length is returned
     * unchanged, and null throws NullPointerException from length().
     */
    public static String normalizeDeviceId(String deviceId) {
        if (deviceId.length() == 12) {
            return ByteUtils.formatDeviceId(deviceId);
        }
        return deviceId;
    }
    
    /**
     * Called from the receive path for every parsed datagram; nothing filters duplicates, so the
     * same device can be reported once per reply.
     */
    public interface ScanCallback {
        void onDeviceFound(MSDeviceScanResult result);
    }
}
