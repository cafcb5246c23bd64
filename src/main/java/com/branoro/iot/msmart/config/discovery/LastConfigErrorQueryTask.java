/*
 * Asks devices on the local network for an error code by broadcasting a query datagram over UDP
 * until one replies or a timeout fires. run() registers a BroadcastPacketListener, arms a 3000 ms
 * timeout message on the handler, then sends a query every 50 ms while running is true. Replies
 * come back through the listener into onPacket, which parses an ErrorCodeResult, hands it to
 * dataCallback and calls cancel(). If message 1 fires first, it reports an error instead. cancel()
 * detaches the listener from ports 7083 and 15000, closes the manager and nulls both it and the
 * callback, which also ends the send loop.
 */
package com.branoro.iot.msmart.config.discovery;

import android.content.Context;
import android.os.Message;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.broadcast.UdpDatagramManager;
import com.branoro.iot.msmart.local.packet.HeartbeatPacket;
import com.branoro.iot.msmart.local.parser.ErrorCodeResult;

import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 配网失败查询错误码task。
 *
 */
public final class LastConfigErrorQueryTask extends HandlerTask {

    /**
     * Pause after each send in run(). It is taken while the broadcaster's monitor is held.
     */
    public static final int SEND_INTERVAL_MS = 50;

    public static final String TAG = "QueryLastConfigErrorTask";

    /**
     * Delay for message 1, which handleMessage treats as the query timeout.
     */
    public static final int timeoutMs = 3000;

    public static int DEFAULT_STATE = 1;


    public Context context;

    /** 是否正在运行中. */
    public boolean running;

    /**
     * Created lazily in run(). cancel() removes it from both ports before closing the manager.
     */
    public UdpDatagramManager.PacketListener broadcastListener;

    /** 数据接收回调接口. */
    public volatile MSDataCallback<ErrorCodeResult> dataCallback;

    /**
     * Created in the constructor and nulled by cancel(). The send loop re-reads it on every pass,
     * so nulling it also stops the loop.
     */
    public UdpDatagramManager broadcaster;

    public LastConfigErrorQueryTask(Context context, MSDataCallback<ErrorCodeResult> dataCallback) {
        this.dataCallback = dataCallback;
        this.context = context;

        broadcaster = new UdpDatagramManager();
    }

    @Override
    public final synchronized boolean cancel() {
        running = false;
        // unregister the receiver
        if (broadcaster != null) {
            if (broadcastListener != null) {
                broadcaster.removePortListener(7083, broadcastListener);
                broadcaster.removePortListener(15000, broadcastListener);
            }
            broadcaster.close();
            broadcastListener = null;
            broadcaster = null;
        }
        dataCallback = null;
        return true;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The timeout armed in run(). running is cleared first so the send loop exits, error
            // -1 is reported, and then cancel() releases the socket.
            case 1: {
                running = false;
                MSErrorMessage error = new MSErrorMessage(-1, "query last errorcode timeout!", null);
                if (dataCallback != null) {
                    dataCallback.onError(error);
                }
                cancel();
                return true;
            }
        }
        return super.handleMessage(msg);
    }

    @Override
    public final void run() {
        running = true;
        if (broadcastListener == null) {
            broadcastListener = new BroadcastPacketListener(this);
        }
        // The listener is registered before the first send, so a reply to the very first query can
        // already reach onPacket.
        broadcaster.addSendListener(broadcastListener);
        handler.sendEmptyMessageDelayed(1, timeoutMs);
        while (running) {
            // A local copy is taken so that cancel() nulling the field mid-pass cannot cause a
            // null dereference. A null value ends the loop.
            UdpDatagramManager broadcaster = this.broadcaster;
            if (broadcaster == null) {
                break;
            }
            synchronized (broadcaster) {
                if (broadcaster != null) {
                    // If building or sending throws, the sleep below is skipped and the loop
                    // retries at once. InterruptedException from the sleep is also swallowed here,
                    // so only running or a null broadcaster stops the loop.
                    try {
                        broadcaster.sendPacket(buildQueryDatagram());
                        Thread.sleep(SEND_INTERVAL_MS);
                    } catch (Exception e) {
                        /** IGNORED. */
                        e.printStackTrace();
                        SdkLogger.logInfo(TAG, "--->udp get sendDatagram data fail");
                    }
                }
            }
        }
    }

    /**
     * Runs on the listener's thread. Being synchronized on the task keeps it from interleaving
     * with cancel().
     */
    private synchronized void onPacket(DatagramPacket packet) {
        if (packet != null) {
            byte[] array = packet.getData();
            SdkLogger.logDebug(TAG, "Receive udp broadcast:" + ByteUtils.toHexString(array));
            // The raw buffer is padded before parsing. A null result means the packet is not a
            // recognisable datagram, and it is ignored.
            WifiDatagram d = WifiDatagram.parse(WifiDatagram.padPayload(array));
            if (d == null) {
                return;
            }

            // Frame id 115 is the id buildQueryDatagram uses, so the task's own broadcasts, when
            // received back, are skipped.
            if (d.getFrameId() == 115) {
                return;
            }

            // Any frame id other than these two is ignored, and the loop keeps broadcasting.
            if (d.getFrameId() == -32653) {
                // running is cleared before the payload is checked. If the payload is null,
                // sending stops but no callback or cancel() runs here, so the pending timeout
                // later reports the error and cleans up.
                running = false;
                byte[] byteBody = d.getPayload();
                SdkLogger.logInfo("Receive broadcast body:" + ByteUtils.toHexString(byteBody));
                if (byteBody != null) {
                    ErrorCodeResult errorCodeResult = ErrorCodeResult.fromBytes(byteBody);
                    if (dataCallback != null) {
                        dataCallback.onComplete(errorCodeResult);
                    }
                    cancel();
                }
            }
        }
    }

    private void registerListener() {
        if (broadcastListener == null) {
            broadcastListener = new BroadcastPacketListener(this);
        }
        broadcaster.addSendListener(broadcastListener);
    }

    /**
     * Wraps a heartbeat payload in a frame with id 115, sets the sub type to the byte form of
     * 3000, and addresses it to the context's broadcast address on port 6445.
     */
    private DatagramPacket buildQueryDatagram() throws SocketException, UnknownHostException {
        WifiDatagram localWifiDatagram = WifiDatagram.build(
                new HeartbeatPacket().toBytes(), (short) 115, 0,
                "000000000000", true, true);
        if (localWifiDatagram == null) {
            // A null build becomes an exception, which run() catches and logs before trying again.
            throw new IllegalArgumentException("Create broadcast datagram parse failed!");
        }
        localWifiDatagram.setSubType(ByteUtils.intToBytes(3000));
        return UdpDatagramManager.buildPacket(localWifiDatagram.getPacket(), UdpDatagramManager.getBroadcastAddress(context), 6445);
    }

    /**
     * Used by BroadcastPacketListener, which cannot read the field through the task's API
     * otherwise.
     */
    public static boolean isRunningFor(LastConfigErrorQueryTask o) {
        return o.running;
    }

    /**
     * Lets BroadcastPacketListener reach the private onPacket.
     */
    public static void dispatchPacket(LastConfigErrorQueryTask owner, DatagramPacket packet) {
        owner.onPacket(packet);
    }
}
