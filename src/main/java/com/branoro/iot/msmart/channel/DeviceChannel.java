/*
 * Manages one device socket connection and everything that flows through it. connect creates a
 * plain or key-exchange DeviceSocket and queues a ChannelStopTask, whose pool thread runs
 * onConnectResult to perform the socket connect. A successful connect starts a HeartbeatSender and
 * posts a ConnectedNotifier per state listener. A failed connect, a heartbeat timeout or a socket
 * close runs close and posts failed or disconnected notifiers. Incoming bytes are joined with the
 * pending leftovers and cut into frames by parseFrames, which posts one MessageDispatchTask per
 * message listener. The static report methods build analytics Bundles and dispatch them as
 * MSEvents.
 */
package com.branoro.iot.msmart.channel;

import android.os.Bundle;

import com.branoro.iot.msmart.common.PacketHeader;
import com.branoro.iot.msmart.common.ThreadPools;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.control.DeviceRegistry;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.event.MSEvent;
import com.branoro.iot.msmart.event.MSEventCenter;
import com.branoro.iot.msmart.net.DefaultSocket;
import com.branoro.iot.msmart.net.DeviceSocket;
import com.branoro.iot.msmart.net.KeyExchangeSocket;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 此类用来接收、转发消息
 * 通过封装底层各通信接口
 */
public class DeviceChannel implements PacketHeader,
        HeartbeatSender.TimeoutListener,
        DeviceSocket.Listener {
    public static int defaultTimeout = 3000;
    public String tag;
    /**
     * Holds the device ID given to the constructor. It keys WifiDatagram.sessions, builds the
     * KeyExchangeSocket, and is passed to WifiDatagram.parse and to each HeartbeatSender.
     */
    public String key;
    /**
     * Passed to each new HeartbeatSender; setSn also pushes a new value into a running sender.
     */
    public String sn;
    public int sourceType;
    public String host;
    public int port;
    public boolean secure;
    /**
     * Last value handed out by getCode; starting at -1 makes the first call return 0.
     */
    public int sequence;
    /**
     * Written by setCode and returned by getLength; stays 0 until setCode is called.
     */
    public int protocolVersion;
    /**
     * Milliseconds passed to DeviceSocket.connect in onConnectResult; the main constructor sets it
     * to 3000.
     */
    public int timeout;
    /**
     * When false, a successful connect does not start a HeartbeatSender. It is volatile because
     * the pool thread that finishes the connect reads it.
     */
    public volatile boolean heartbeatEnabled;
    /**
     * Bytes that parseFrames could not yet turn into a whole frame. They are prepended to the next
     * chunk, and close resets them to empty.
     */
    public byte[] pending;
    /**
     * Set by connect and cleared when onConnectResult finishes or close runs. onConnectResult does
     * nothing while it is false, so a close before the pool task starts cancels the attempt.
     */
    public volatile boolean connecting;
    /**
     * Held by onConnectResult for the whole connect attempt. It is separate from the object
     * monitor used by connect, close and isConnected, so those can still run and replace transport
     * while an attempt is in progress.
     */
    public Object lock;
    /**
     * Current sender or null. It is replaced on each successful connect and released by close,
     * onTimeout and setHeartbeatEnabled(false).
     */
    public volatile HeartbeatSender heartbeat;
    /**
     * Copy-on-write sets let the notify loops iterate over a snapshot while listeners are added or
     * removed on other threads.
     */
    public Set<MessageListener2> messageListeners;
    public Set<StateListener> stateListeners;
    /**
     * Socket of the current attempt; connect replaces it and close nulls it. onConnectResult
     * compares against it to recognise a stale socket.
     */
    public DeviceSocket transport;
    /**
     * Installed on every new transport; the main constructor points it at this channel.
     */
    public DeviceSocket.Listener transportListener;
    /**
     * Set on every new HeartbeatSender; the main constructor points it at this channel, so
     * timeouts reach onTimeout.
     */
    public HeartbeatSender.TimeoutListener heartbeatListener;

    public DeviceChannel(String deviceId, String deviceSN, int sourceType, boolean isSecure) {
        tag = "DeviceChannel";
        sequence = -1;
        protocolVersion = 0;
        lock = new Object();
        transportListener = this;
        heartbeatListener = this;
        sn = deviceSN;
        key = deviceId;
        secure = isSecure;
        this.sourceType = sourceType;
        messageListeners = new CopyOnWriteArraySet<>();
        stateListeners = new CopyOnWriteArraySet<>();
        timeout = 3000;
        heartbeatEnabled = true;
        pending = new byte[0];
    }

    /**
     * Leaves every instance field at its Java default, so lock, pending, both listener sets and
     * both listener fields are null until assigned.
     */
    public DeviceChannel() {

    }

    /**
     * Nulls the heartbeat field without releasing it and always returns null; ReconnectListener
     * calls release before calling this.
     */
    public static HeartbeatSender clearHeartbeat(DeviceChannel channel, HeartbeatSender ignored) {
        channel.heartbeat = null;
        return null;
    }

    /**
     * Lets ChannelStopTask capture the transport at the moment the task is created.
     */
    public static DeviceSocket transportOf(DeviceChannel channel) {
        return channel.transport;
    }

    /**
     * Posts event 1000 with the error code, description and device fields. The device ID is looked
     * up in DeviceRegistry by SN, and characters 9 to 16 of the SN become deviceSn8, so an SN
     * shorter than 17 characters makes substring throw StringIndexOutOfBoundsException.
     */
    public static void reportError(int no, String message, String deviceSn, String deviceType, String deviceSubType) {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", no);
        bundle.putString("errorDescription", message);
        bundle.putString("deviceId", DeviceRegistry.getInstance().getDeviceBySn(deviceSn).getDeviceID());
        bundle.putString("deviceType", deviceType);
        bundle.putString("deviceSubType", deviceSubType);
        bundle.putString("deviceSn8", deviceSn.substring(9, 17));
        MSEvent evt = new MSEvent(1000, "LUA Event", bundle);
        MSEventCenter.getInstance().dispatchSDKEvent(evt);
    }

    /**
     * Posts a 1003 "Bury Point" event describing one data transfer. It returns without posting
     * when DeviceRegistry has no device for deviceId.
     */
    public static void reportUsage(int type, String subType, String result, String deviceId, String extra1,
                                   int errCode, String errMsg) {
        String icon;
        String toiId = deviceId;

        MSDevice ms = DeviceRegistry.getInstance().getDevice(deviceId);
        if (ms == null) {
            return;
        }

        String sn8;
        String deviceType = ms.getDeviceType();
        String sn = ms.getDeviceSN();
        // An SN longer than 17 characters is cut to characters 9 to 16; a null or shorter SN is
        // used whole. For example, a 32-character SN yields 8 characters, while a 17-character SN
        // is kept as is.
        if (sn != null && sn.length() > 17) {
            sn8 = sn.substring(9, 17);
        } else {
            sn8 = sn;
        }

        // For example, device type "AC" with sn8 "12345678" gives widget name "AC_12345678".
        icon = deviceType + "_" + sn8;

        String pageName = "sdk";
        String actionType;
        // Type 0 is reported as a binary transfer and every other type as a JSON transfer.
        if (type == 0) {
            actionType = "binary_transfer";
        } else {
            actionType = "json_transfer";
        }

        String extra2 = "";
        String widgetVersion = "";

        String actionResult = "";
        // Types 1 and 2 prefix the result, so type 2 with result "ok" gives "控制|ok", while type 0
        // gives just "ok".
        if (type == 1) {
            actionResult = actionResult + "查询|";
        } else if (type == 2) {
            actionResult = actionResult + "控制|";
        }
        actionResult = actionResult + result;

        String errorCode = String.valueOf(errCode);

        // 设置 key/value 键值对数据。
        Bundle updateIntent = new Bundle();
        updateIntent.putString("action_type", actionType);
        updateIntent.putString("page_name", pageName);
        updateIntent.putString("sub_action", subType);
        updateIntent.putString("action_result", actionResult);
        updateIntent.putString("iot_device_id", toiId);
        updateIntent.putString("widget_name", icon);
        updateIntent.putString("widget_version", widgetVersion);
        updateIntent.putString("extra1", extra1);
        updateIntent.putString("extra2", extra2);
        updateIntent.putString("error_code", errorCode);
        updateIntent.putString("error_msg", errMsg);
        MSEvent event = new MSEvent(1003, "Bury Point", updateIntent);
        MSEventCenter.getInstance().dispatchSDKEvent(event);
    }

    /**
     * Runs on a pool thread for the socket that ChannelStopTask captured. It proceeds only while
     * connecting is set, and holds lock for the whole attempt.
     */
    public static void onConnectResult(DeviceChannel channel,
                                       DeviceSocket conn) {
        if (channel.connecting) {
            synchronized (channel.lock) {
                // Drops conn when the channel was closed (transport null), was reconnected to a
                // different socket, or the current socket already reports connecting.
                if (channel.transport == null || conn != channel.transport
                        || channel.transport.isConnecting()) {
                    conn.disconnect();
                    return;
                }

                // The session entry is registered before connecting and removed again below if the
                // connect fails.
                WifiDatagram.sessions.put(channel.key, channel);
                // A result of 0 counts as success; any other value is passed to the listeners'
                // onFailed as the error.
                int result = conn.connect(channel.timeout);
                // connect and close lock the monitor rather than lock, so they may have swapped or
                // cleared transport during the connect call. A socket that is no longer current is
                // disconnected without notifying anyone.
                if (channel.transport == null || conn != channel.transport) {
                    conn.disconnect();
                    return;
                }

                // Taking the monitor keeps the state change atomic against connect and close;
                // close re-enters this monitor on the failure path.
                synchronized (channel) {
                    channel.connecting = false;
                    // On success, any old sender is released and a new one is started only if
                    // heartbeats are enabled and the socket reports connected. Then each state
                    // listener gets its own ConnectedNotifier.
                    if (result == 0) {
                        if (channel.heartbeat != null) {
                            channel.heartbeat.release();
                            channel.heartbeat = null;
                        }

                        if (channel.heartbeatEnabled) {
                            if (channel.isConnected()) {
                                channel.heartbeat = new HeartbeatSender(channel.transport,
                                        channel.key, channel.sn, channel.secure);
                                channel.heartbeat
                                        .setListener(channel.heartbeatListener);
                                channel.heartbeat.sendHeartbeat();
                            }
                        }

                        for (DeviceChannel.StateListener l : channel.stateListeners) {
                            ThreadPools.getTaskPool().execute(
                                    new ConnectedNotifier(channel,
                                            l));
                        }
                    } else {
                        // On failure, the session entry is removed and the channel closed before
                        // listeners receive onFailed with the connect result.
                        WifiDatagram.sessions.remove(channel.key);
                        channel.close();
                        for (DeviceChannel.StateListener l : channel.stateListeners) {
                            ThreadPools.getTaskPool().execute(
                                    new FailedNotifier(channel,
                                            l,
                                            result));
                        }
                    }
                }
            }
        }
    }

    /**
     * Instance form of onConnectResult, with the same checks and steps applied to this channel.
     */
    private void handleConnectResult(DeviceSocket conn) {
        if (connecting) {
            synchronized (lock) {
                if (transport == null || conn != transport
                        || transport.isConnecting()) {
                    conn.disconnect();
                    return;
                }

                WifiDatagram.sessions.put(key, this);
                int result = conn.connect(timeout);
                if (transport == null || conn != transport) {
                    conn.disconnect();
                    return;
                }

                synchronized (this) {
                    connecting = false;
                    if (result == 0) {
                        if (heartbeat != null) {
                            heartbeat.release();
                            heartbeat = null;
                        }

                        if (heartbeatEnabled) {
                            if (isConnected()) {
                                heartbeat = new HeartbeatSender(transport, key, sn, secure);
                                heartbeat.setListener(heartbeatListener);
                                heartbeat.sendHeartbeat();
                            }
                        }

                        for (StateListener l : stateListeners) {
                            ThreadPools.getTaskPool().execute(
                                    new ConnectedNotifier(this, l));
                        }
                    } else {
                        WifiDatagram.sessions.remove(key);
                        close();
                        for (StateListener l : stateListeners) {
                            ThreadPools.getTaskPool().execute(
                                    new FailedNotifier(this, l,
                                            result));
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts a 1003 "Bury Point" event with the same keys as reportUsage, but takes every value
     * exactly as given.
     */
    public static void reportBuryPoint(String actionType, String pageName, String subAction,
                                       String actionResult, String iotDeviceId, String widgetName,
                                       String widgetVersion, String extra1, String extra2,
                                       String errCode, String errMsg) {
        // 设置 key/value 键值对数据。
        Bundle buryPointData = new Bundle();
        buryPointData.putString("action_type", actionType);
        buryPointData.putString("page_name", pageName);
        buryPointData.putString("sub_action", subAction);
        buryPointData.putString("action_result", actionResult);
        buryPointData.putString("iot_device_id", iotDeviceId);
        buryPointData.putString("widget_name", widgetName);
        buryPointData.putString("widget_version", widgetVersion);
        buryPointData.putString("extra1", extra1);
        buryPointData.putString("extra2", extra2);
        buryPointData.putString("error_code", errCode);
        buryPointData.putString("error_msg", errMsg);
        MSEvent event = new MSEvent(1003, "Bury Point", buryPointData);
        MSEventCenter.getInstance().dispatchSDKEvent(event);
    }

    private void setTimeout(int ms) {
        timeout = ms;
    }

    /**
     * Acts only when the flag actually changes. Enabling starts a sender only if the channel is
     * connected and none is running; disabling releases the current sender.
     */
    private void setHeartbeatEnabled(boolean enabled) {
        if (heartbeatEnabled ^ enabled) {
            heartbeatEnabled = enabled;
            if (heartbeatEnabled) {
                if (isConnected() && heartbeat == null) {
                    heartbeat = new HeartbeatSender(transport, key, sn, secure);
                    heartbeat.setListener(heartbeatListener);
                    heartbeat.sendHeartbeat();
                    return;
                }
            } else if (heartbeat != null) {
                heartbeat.release();
                heartbeat = null;
            }
        }
    }

    /**
     * Lets ReconnectListener reach the current sender.
     */
    public static HeartbeatSender heartbeatOf(DeviceChannel channel) {
        return channel.heartbeat;
    }

    /**
     * Does nothing when the current transport already targets the same host and port and is
     * connected or connecting. Otherwise the old socket is disconnected and a fresh attempt
     * begins.
     */
    public final synchronized void connect(String host, int port) {
        if (transport != null) {
            if (transport.getHost().equals(host)
                    && transport.getPort() == port
                    && (transport.isConnected() || transport.isConnecting() || connecting)) {
                return;
            }
            // Disconnect from existed connection
            transport.disconnect();
            transport = null;
            connecting = false;
        }

        this.host = host;
        this.port = port;

        // When secure is set, the socket is a KeyExchangeSocket built with the device key;
        // otherwise it is a DefaultSocket.
        transport = !secure ? new DeviceSocket<>(new DefaultSocket(),
                this.host, this.port) : new DeviceSocket<>(
                new KeyExchangeSocket(key), this.host, this.port);
        transport.setListener(transportListener);
        // Must be set before the task is queued, because onConnectResult ignores the attempt while
        // it is false.
        connecting = true;
        // The task captures this new transport, so a later connect or close makes it stale and
        // onConnectResult discards it.
        ThreadPools.getCachePool().execute(new ChannelStopTask(this));
    }

    /**
     * Runs on the monitor, so it cannot interleave with connect. Emptying pending keeps a partial
     * frame from leaking into the next connection.
     */
    public final synchronized void close() {
        SdkLogger.logInfo("close channel");
        connecting = false;
        if (heartbeat != null) {
            heartbeat.release();
            heartbeat = null;
        }

        if (transport != null) {
            transport.disconnect();
            transport = null;
        }

        pending = new byte[0];
    }

    @Override
    public void onClose() {
        // A socket close is handled like a heartbeat timeout: the channel is closed first, then
        // each listener receives onDisconnected.
        notifyDisconnected(this);
    }

    @Override
    public void onData(byte[] data) {
        // Any incoming data pauses the heartbeat sender before the bytes are parsed.
        if (heartbeat != null) {
            heartbeat.pause();
        }

        // Leftovers come first: for example, 10 pending bytes plus a 50-byte chunk form one
        // 60-byte stream. pending is emptied beforehand because parseFrames writes it only when
        // bytes remain unconsumed.
        int fullLength = pending.length + data.length;
        byte[] fullData = new byte[fullLength];
        System.arraycopy(pending, 0, fullData, 0, pending.length);
        System.arraycopy(data, 0, fullData, pending.length, data.length);
        pending = new byte[0];
        parseFrames(fullData);
    }

    public final synchronized boolean isConnected() {
        return transport != null && transport.isConnected();
    }

    public final int getSourceType() {
        return sourceType;
    }

    /**
     * Also pushes the new SN into a running sender through setKey.
     */
    public final void setSn(String sn) {
        this.sn = sn;
        if (heartbeat != null) {
            heartbeat.setKey(sn);
        }

    }

    public final void disableHeartbeat(boolean disabled) {
        heartbeatEnabled = false;
    }

    /**
     * Requires a transport; with none, the call throws NullPointerException.
     */
    public final byte[] getTransportKey() {
        return transport.getSessionKey();
    }

    @Override
    public final void setCode(int code) {
        protocolVersion = code;
    }

    /**
     * Returns msg.getDeviceType() after a successful send. It returns -1 when not connected, when
     * msg or its packet is null, or when send fails. A successful send also reschedules the
     * heartbeat.
     */
    public final int sendMessage(WifiDatagram msg) {
        if (isConnected() && msg != null) {
            byte[] packet = msg.getPacket();
            if (packet != null) {
                if (transport.send(packet)) {
                    if (heartbeat != null) {
                        heartbeat.scheduleHeartbeat();
                    }
                    SdkLogger.logInfo("Send device data: " + ByteUtils.toHexString(packet) + "  msg id: " + msg.getDeviceType() + " to:" + transport.getHost() + " isconnect?" + transport.isConnected());
                    return msg.getDeviceType();
                } else {
                    return -1;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Joins pending and data in the same way as onData; SocketListenerAdapter routes socket data
     * here.
     */
    public final void receiveBytes(byte[] data) {
        if (heartbeat != null) {
            heartbeat.pause();
        }

        int index_next = pending.length + data.length;
        byte[] buf = new byte[index_next];
        System.arraycopy(pending, 0, buf, 0, pending.length);
        System.arraycopy(data, 0, buf, pending.length, data.length);
        pending = new byte[0];
        parseFrames(buf);
    }

    @Override
    public final short getCode() {
        // Starting from -1, the first call returns 0. After 32767, the short cast wraps the value
        // to -32768 and counting continues upward from there.
        sequence = sequence + 1 > 0xFFFF ? 0 : (short) (sequence + 1);
        return (short) sequence;
    }

    public final String getKey() {
        return key;
    }

    public final String getHost() {
        return host;
    }

    @Override
    public final int getLength() {
        return protocolVersion;
    }

    /**
     * Returns false when there is no transport.
     */
    private synchronized boolean write(byte[] data) {
        return transport != null && transport.send(data);
    }

    /**
     * Returns true only if the set changed, so adding a listener that is already present returns
     * false.
     */
    public final boolean addMessageListener(MessageListener2 l) {
        if (messageListeners.add(l)) {
            return true;
        }

        return false;
    }

    /**
     * Returns false when the listener was not registered.
     */
    public final boolean removeMessageListener(MessageListener2 l) {
        if (messageListeners.remove(l)) {
            return true;
        }

        return false;
    }

    public final boolean addStateListener(StateListener l) {
        if (stateListeners.add(l)) {
            return true;
        }

        return false;
    }

    public final boolean removeStateListener(StateListener l) {
        if (stateListeners.remove(l)) {
            return true;
        }

        return false;
    }

    /**
     * Heartbeat timeout: the sender is released and cleared, then the channel is closed and
     * listeners are told it disconnected.
     */
    @Override
    public void onTimeout() {
        HeartbeatSender hb = heartbeat;
        if (hb != null) {
            hb.release();
            heartbeat = null;
        }

        notifyDisconnected(this);
    }

    /**
     * close completes before any notifier is queued, and each state listener gets its own
     * DisconnectedNotifier on the task pool.
     */
    public static void notifyDisconnected(DeviceChannel channel) {
        channel.close();
        for (DeviceChannel.StateListener l : channel.stateListeners) {
            ThreadPools.getTaskPool().execute(
                    new DisconnectedNotifier(channel,
                            l));
        }

    }

    /**
     * Instance form of notifyDisconnected.
     */
    private void notifyDisconnectedListeners() {
        close();
        for (DeviceChannel.StateListener l : stateListeners) {
            ThreadPools.getTaskPool().execute(
                    new DisconnectedNotifier(this, l));
        }

    }

    /**
     * Follows the same path as a failed connect: removes the session entry, closes, then posts
     * onFailed with error to each listener.
     */
    private void notifyFailed(int error) {
        WifiDatagram.sessions.remove(key);

        close();
        for (StateListener l : stateListeners) {
            ThreadPools.getTaskPool().execute(
                    new FailedNotifier(this, l,
                            error));
        }

    }

    /**
     * Repeats the success steps of onConnectResult without touching the connecting flag.
     */
    private void restartHeartbeat() {
        if (heartbeat != null) {
            heartbeat.release();
            heartbeat = null;
        }

        if (heartbeatEnabled) {
            if (isConnected()) {
                heartbeat = new HeartbeatSender(transport, key, sn, secure);
                heartbeat.setListener(heartbeatListener);
                heartbeat.sendHeartbeat();
            }
        }

        for (StateListener l : stateListeners) {
            ThreadPools.getTaskPool().execute(
                    new ConnectedNotifier(this, l));
        }

    }

    private DeviceSocket getTransport() {
        return transport;
    }

    private String getSn() {
        return sn;
    }

    private int getPort() {
        return port;
    }

    private boolean isSecure() {
        return secure;
    }

    private int getTimeout() {
        return timeout;
    }

    /**
     * Cuts a byte stream into frames, stores any incomplete tail in pending, and recurses on
     * whatever follows each complete frame.
     */
    private void parseFrames(byte[] input) {
        // 查找 0x5A 0x5A 帧头
        int length = input.length;
        // Everything before the first 90 that is followed by another 90, or that is the last byte,
        // is discarded. With no match, length stays input.length and the whole input is dropped.
        for (int i = 0; i < input.length; i++) {
            if (input[i] == 90
                    && (i == length - 1 || input[i + 1] == 90)) {
                length = i;
                break;
            }
        }

        int remainingLength = input.length - length;
        byte[] remainingBytes = new byte[remainingLength];
        if (remainingLength > 0) {
            System.arraycopy(input, length, remainingBytes, 0, remainingLength);
            // Fewer than 40 bytes from the header onward are kept in pending; for example, a lone
            // trailing 0x5A waits for the next chunk.
            if (remainingLength < 40) {
                pending = remainingBytes;
                return;
            }
            // Bytes 4 and 5 after the header, read through ByteUtils.toShort, give the frame
            // length.
            int len = ByteUtils.toShort(new byte[]{remainingBytes[4],
                    remainingBytes[5]});
            // A length under 40 empties pending and drops the rest of this buffer, including any
            // frames after it.
            if (len < 40) {
                SdkLogger.logError(
                        "Found invalid wifi datagram length: " + len);
                pending = new byte[0];
                return;
            }
            // 帧尚未收全，留待下次数据到达
            if (len > remainingLength) {
                pending = remainingBytes;
                return;
            }
            len = ByteUtils.toShort(new byte[]{remainingBytes[4],
                    remainingBytes[5]});
            byte[] instruction = new byte[len];
            System.arraycopy(input, length, instruction, 0, len);
            // The frame is parsed with the socket's session key and the device key; a null result
            // is logged and skipped.
            WifiDatagram msg = WifiDatagram.parse(instruction, transport
                    .getSessionKey(), key);
            if (msg == null) {
                SdkLogger.logError(
                        "Found invalid wifi datagram: "
                                + ByteUtils.toHexString(instruction));
            } else {
                // Frames with frame ID -32645 are only logged and never reach the message
                // listeners.
                if (msg.getFrameId() == -32645) {
                    SdkLogger.logInfo("Heartbeat data!");
                } else {
                    SdkLogger.logInfo("Receive device data: " + ByteUtils.toHexString(instruction) + "  msg data" + msg.getDeviceType());
                    // Each listener gets its own MessageDispatchTask, run on the task pool rather
                    // than on this thread.
                    for (MessageListener2 l : messageListeners) {
                        ThreadPools.getTaskPool().execute(new MessageDispatchTask(this, l, msg));
                    }
                }
            }

            // For example, 100 bytes from the header with length 60 yield one frame. The remaining
            // 40 bytes are parsed recursively, and the header scan runs again on them.
            remainingLength -= len;
            byte[] nextBytes = new byte[remainingLength];
            if (remainingLength <= 0)
                return;
            System.arraycopy(remainingBytes, len, nextBytes, 0,
                    remainingLength);
            parseFrames(nextBytes);
            return;
        }

    }

    /**
     * 设备状态监听
     */
    public interface StateListener {
        void onConnected(DeviceChannel c);

        void onDisconnected(DeviceChannel c);

        /**
         * error is the non-zero result of DeviceSocket.connect, or the code passed to
         * notifyFailed.
         */
        void onFailed(DeviceChannel c, int error);
    }

    /**
     * 设备消息监听
     */
    public interface MessageListener2 {
        void onMessage(WifiDatagram msg);
    }
}
