/*
 * Keeps a connected device socket alive by sending a fixed packet every 10 s and, when a round is
 * not cut short by pause(), running a retry burst that ends in a timeout callback. All timing goes
 * through one main-looper Handler whose messages HeartbeatCallback handles, while socket writes
 * are queued to a cached thread pool as SendTask jobs so they run off the main thread. The running
 * flag separates the idle period, when MSG_SEND_HEARTBEAT sends, from the burst, when
 * MSG_SEND_DATA sends. pause() ends a burst and restarts the 10 s wait; release() removes all four
 * message codes and drops the listener. Static helpers also find a local IPv4 address and its
 * hardware address.
 */
package com.branoro.iot.msmart.channel;

import android.os.Handler;
import android.os.Looper;

import com.branoro.iot.msmart.common.ThreadPools;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.net.DeviceSocket;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Heartbeat sender.
 * Sends heartbeat packets periodically over the given socket and notifies a listener on timeout.
 */

public class HeartbeatSender {
    /**
     * Message codes shared with HeartbeatCallback; pause() and release() cancel pending work by
     * removing these values.
     */
    public static final int MSG_SEND_HEARTBEAT = 0x1001;
    public static final int MSG_SEND_DATA      = 0x1002;
    public static final int MSG_START_HEARTBEAT= 0x1003;
    public static final int MSG_TIMEOUT        = 0x1004;

    /**
     * HEARTBEAT_INTERVAL_MS spaces idle heartbeats; TIMEOUT_MS is the delay from each heartbeat to
     * the start of the retry burst.
     */
    public static final int HEARTBEAT_INTERVAL_MS  = 10 * 1000;
    public static final int TIMEOUT_MS             = 4 * 1000;

    public static final int FLAG_RETRY = 0x01;

    public DeviceSocket    socket;
    public String          deviceId;
    public String          key;
    public boolean         encrypted;
    /**
     * Written by the callback on the main looper and by pause() or release() from the caller's
     * thread, so it is volatile to keep writes visible across threads.
     */
    public volatile boolean running;
    public volatile Handler handler;

    public TimeoutListener listener;

    /**
     * Timeout listener.
     */
    public interface TimeoutListener {
        void onTimeout();
    }

    public HeartbeatSender() {
    }

    /**
     * Create a heartbeat sender on a connected socket.
     *
     * @param socket Socket object already connected.
     * @param deviceId Id of target device.
     * @param key Key used to build heartbeat packets.
     * @param encrypted A flag to indicate whether the target device supports encryption.
     */
    public HeartbeatSender(DeviceSocket socket, String deviceId, String key, boolean encrypted) {
        this.socket     = socket;
        this.deviceId   = deviceId;
        this.key        = key;
        this.encrypted  = encrypted;

        // The fields are assigned before this check, but the Handler is only built once the socket
        // is known to be connected, which HeartbeatCallback relies on when it calls isConnected().
        if (socket == null || !socket.isConnected())
            throw new IllegalArgumentException("Socket not connected!");

        HeartbeatCallback callback = new HeartbeatCallback(this);

        // Binding to the main looper makes every heartbeat message run on the main thread, one at
        // a time.
        handler = new Handler(Looper.getMainLooper(), callback);
    }

    public static DeviceSocket getSocket(HeartbeatSender sender) {
        return sender.socket;
    }

    public static void dispatchBytes(HeartbeatSender sender, byte[] bytes) {
        sender.sendBytes(bytes);
    }

    public static boolean setRunning(HeartbeatSender sender, boolean running) {
        sender.running = running;
        return running;
    }

    public static Handler getHandler(HeartbeatSender sender) {
        return sender.handler;
    }

    public static boolean isRunning(HeartbeatSender sender) {
        return sender.running;
    }

    public static byte[] buildPacketOf(HeartbeatSender sender) {
        return sender.buildPacket();
    }

    public static TimeoutListener getListener(HeartbeatSender sender) {
        return sender.listener;
    }

    public static String getDeviceId(HeartbeatSender sender) {
        return sender.deviceId;
    }

    /**
     * Only queues the write; SendTask checks the connection again on the pool thread and skips the
     * send if it has dropped.
     */
    private void sendBytes(final byte[] bytes) {
        ThreadPools.getCachePool().execute(new SendTask(this, bytes));
    }

    // Send heartbeat periodically, delayed for HEARTBEAT_INTERVAL_MS after last heartbeat.
    public final void scheduleHeartbeat() {
        if (handler != null) {
            // Arms the retry burst 4 s after this heartbeat; unless pause() removes it first,
            // MSG_START_HEARTBEAT sets running and starts sending MSG_SEND_DATA.
            handler.sendEmptyMessageDelayed(MSG_START_HEARTBEAT, TIMEOUT_MS); // 启动重发

            handler.removeMessages(MSG_SEND_HEARTBEAT);
            // Removing first keeps at most one idle heartbeat queued. From a heartbeat at T, the
            // burst sends at T+4, T+5 and T+10 s and times out at T+14 s; the heartbeat due at
            // T+10 s arrives while running and is dropped without rescheduling.
            handler.sendEmptyMessageDelayed(MSG_SEND_HEARTBEAT, HEARTBEAT_INTERVAL_MS);
        }
    }

    /**
     * Set timeout listener.
     *
     * @param listener TimeoutListener object to be set.
     */
    public final void setListener(TimeoutListener listener) {
        this.listener = listener;
    }

    /**
     * Set the key to be used.
     *
     * @param key Key to be set.
     */
    public final void setKey(String key) {
        this.key = key;
    }

    /**
     * Pause heartbeat and schedule the next one.
     */
    public final void pause() {
        if (handler != null) {
            // Clears running and removes the burst, data and timeout messages, so the only new
            // work queued is the idle heartbeat 10 s later.
            running = false;

            handler.removeMessages(MSG_TIMEOUT);
            handler.removeMessages(MSG_START_HEARTBEAT);
            handler.removeMessages(MSG_SEND_DATA);

            handler.sendEmptyMessageDelayed(MSG_SEND_HEARTBEAT, HEARTBEAT_INTERVAL_MS);
        }
    }

    /**
     * Callback triggered from handler to send heartbeat.
     */
    public final void sendHeartbeat() {
        if (handler != null) {
            // Sending before rescheduling keeps heartbeats 10 s apart, measured from each send.
            sendBytes(buildPacket());
            scheduleHeartbeat();
        }
    }

    /**
     * Release heartbeat resource.
     */
    public final void release() {
        // Unlike pause(), nothing is queued afterwards, and a later MSG_TIMEOUT finds no listener.
        // No further packet goes out unless scheduleHeartbeat() or sendHeartbeat() is called
        // again.
        running = false;

        if (handler != null) {
            handler.removeMessages(MSG_TIMEOUT);
            handler.removeMessages(MSG_START_HEARTBEAT);
            handler.removeMessages(MSG_SEND_DATA);
            handler.removeMessages(MSG_SEND_HEARTBEAT);
        }

        listener = null;
    }

    public static String getLocalMac() {
        String strMacAddr = null;
        try {
            // Any failure, such as no usable IPv4 address or an interface with no hardware
            // address, throws inside the try and leaves null as the result.
            InetAddress ipAddress = getLocalIp();

            byte[] addrs = NetworkInterface.getByInetAddress(ipAddress).getHardwareAddress();

            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < addrs.length; i++) {
                if (i != 0) {
                    buf.append(':');
                }
                String s = Integer.toHexString(addrs[i] & 0xFF);
                // 0 + s is string concatenation that pads single-digit bytes; bytes 0x0A, 0xFF
                // give "0a:ff".
                buf.append(s.length() == 1 ? 0 + s : s);
            }
            strMacAddr = buf.toString().toLowerCase();

        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError("get localmac failed");
        }
        SdkLogger.logError("get localmac strMacAddr = " + strMacAddr);
        return strMacAddr;
    }

    public static InetAddress getLocalIp() {
        InetAddress ipAddress = null;
        try {
            //获取本地设备的所有网络接口
            Enumeration<NetworkInterface> enumerationNi = NetworkInterface.getNetworkInterfaces();
            while (enumerationNi.hasMoreElements()) {
                NetworkInterface networkInterface = enumerationNi.nextElement();

                Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    // Takes the first non-loopback address whose text has no colon, which excludes
                    // IPv6; the outer break stops at the first interface that supplied one. Null
                    // is returned if nothing matches or listing interfaces fails.
                    InetAddress netAddress = enumIpAddr.nextElement();
                    //排除回环地址和ipv6地址
                    if (!netAddress.isLoopbackAddress() && (netAddress.getHostAddress().indexOf(":") == -1)) {
                        ipAddress = netAddress;
                        break;
                    }
                }
                if (ipAddress != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            SdkLogger.logError("get local ip failed");
            e.printStackTrace();
        }

        return ipAddress;
    }

    public static String intToIp(int ipInt) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(ipInt & 0xFF).append(".");
            sb.append((ipInt >> 8) & 0xFF).append(".");
            sb.append((ipInt >> 16) & 0xFF).append(".");
            sb.append(1);
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(ipInt);
        }
    }

    // Build a heartbeat packet.
    private byte[] buildPacket() {
        // key is read on every call, so setKey() takes effect from the next packet. A null
        // datagram becomes an IllegalArgumentException, which propagates to the caller, including
        // handleMessage.
        WifiDatagram datagram = WifiDatagram.build(new byte[]{0}, (short) 0x7B, 0, key, !encrypted, false);
        
        if (datagram == null) {
            throw new IllegalArgumentException();
        }

        return datagram.getPacket();
    }
}
