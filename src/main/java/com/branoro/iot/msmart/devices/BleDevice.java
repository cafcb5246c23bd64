/*
 * Manages four GATT channels (command, push, status and data) on the connection inherited from
 * GattConnectionManager, each with its own FIFO of ConfigRequest. A send call appends a request
 * and writes it at once only when the queue was empty and that channel's notification descriptor
 * is already enabled. Otherwise it starts the descriptor write, and onDescriptorWritten later
 * sends the queue head. Each write carries a NotifyQueueCallback or WriteQueueCallback that, on
 * success or error, removes the head and writes the next request, so queued requests go out one
 * after another. Subclasses supply encryption, key exchange and received-data handling, and the
 * notify* methods fan decoded frames out to listeners.
 */
package com.branoro.iot.msmart.devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.branoro.iot.msmart.MSBleInfoCallback;
import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSErrorCallback;
import com.branoro.iot.msmart.ble.ErrorCodes;
import com.branoro.iot.msmart.callback.PacketCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.model.ConfigRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BleDevice extends GattConnectionManager {

    public static int state = 1;
    public boolean closed = false;
    /**
     * 16-byte buffer; the send paths in this class pass getKey() to the encryption methods rather
     * than reading this field.
     */
    public byte[] key = new byte[16];
    public byte[] receiveBuffer = new byte[1024];
    public int packetIndex = 0;
    public static int maxRetries = 2;
    /**
     * Starts at -1; nextSequence sets it to 1 once the sequence counter wraps through 0.
     */
    public int sendFlag = -1;
    /**
     * Advanced only by nextSequence, which never returns 0.
     */
    public byte sequenceNumber = 0;
    /**
     * One FIFO per channel: initQueue feeds the command channel, transportQueue the push channel,
     * dataQueue the data channel and specialQueue the status channel. The head is the request
     * currently being written, and only its completion callback removes it.
     */
    public Queue<ConfigRequest> initQueue = new ConcurrentLinkedQueue<>();
    public Queue<ConfigRequest> transportQueue = new ConcurrentLinkedQueue<>();
    public Queue<ConfigRequest> dataQueue = new ConcurrentLinkedQueue<>();
    public Queue<ConfigRequest> specialQueue = new ConcurrentLinkedQueue<>();

    /**
     * CCCDs still to be written for the notification being enabled; enableNotification puts at
     * most one descriptor here and then immediately takes it out to write it.
     */
    public Queue<BluetoothGattDescriptor> descriptorQueue = new ConcurrentLinkedQueue<>();
    /**
     * Receives every frame event from the notify* methods; as a set, adding the same listener
     * twice has no effect.
     */
    public Set<PacketCallback> listeners = new HashSet<>();

    /**
     * Set by onServicesReady and completed at most once, guarded by callbackDone, either by the
     * command-channel descriptor write or by timeoutTask.
     */
    public MSCallback connectCallback;
    public MSBleInfoCallback bleInfoCallback; // 连接状态回调
    /**
     * Set by sendRestartCommand; notifyCommandComplete and notifyCommandError report to it.
     */
    public MSCallback commandCallback;
    public Runnable timeoutTask;
    public boolean callbackDone;
    /**
     * True once the data channel's notify descriptor write completes; until then sendData only
     * queues and starts that write.
     */
    public boolean cccdEnabled;
    /**
     * Same role as cccdEnabled for the push channel. disconnect also checks it to decide whether
     * to turn that notification off.
     */
    public boolean isSetTCCCD;
    /**
     * Same role as cccdEnabled for the status channel.
     */
    public boolean isSetSCCCD;

    public static int blockSize = 16;
    public static int status;

    /**
     * The adapter goes to the superclass through super.setInfoCallback because this class's own
     * setInfoCallback override only stores the app's callback in bleInfoCallback. Connection
     * events therefore pass through the adapter first.
     */
    public BleDevice(String address) {
        super(address);
        super.setInfoCallback(new BleInfoCallbackAdapter(this));
        timeoutTask = () -> onTimeout();
    }

    /**
     * Swaps in new, empty queues and a fresh listener set instead of clearing them, so queue
     * callbacks created earlier keep referring to the old queues.
     */
    private void reset() {
        initQueue = new ConcurrentLinkedQueue<>();
        transportQueue = new ConcurrentLinkedQueue<>();
        dataQueue = new ConcurrentLinkedQueue<>();
        specialQueue = new ConcurrentLinkedQueue<>();
        descriptorQueue = new ConcurrentLinkedQueue<>();
        listeners = new HashSet<>();

        super.setInfoCallback(new BleInfoCallbackAdapter(this));
        timeoutTask = () -> onTimeout();
    }

    @Override
    public final boolean isAvailable() {
        return !closed && !isReleased();
    }

    /**
     * Entry point after service discovery: it enables notifications on the command channel, and
     * completion of that CCCD write is what finishes the connect step.
     */
    @Override
    public final void onServicesReady(BluetoothGatt gatt, MSCallback callback) {
        connectCallback = callback;
        callbackDone = false;
        // The init channel uses getCommandServiceUuid() as service, getCommandWriteUuid() as write and
        // getCommandNotifyUuid() as notify characteristic; its CCCD write completion is what ends the
        // connect step.
        if (initNotifyByUuid(gatt, getCommandServiceUuid(), getCommandWriteUuid(), getCommandNotifyUuid())) {
            SdkLogger.logWarn("send cccd order success");
            // If the getCommandNotifyUuid() descriptor write never reports back, onComplete still fires
            // after 5000 ms; callbackDone keeps it from firing twice.
            handler.postDelayed(timeoutTask, 5000L);
        } else {
            // Reached when the service, the notify characteristic or its CCCD is missing. It
            // reports through bleInfoCallback, and connectCallback is never completed in this
            // case.
            notifyConnectFail(new MSErrorMessage(ErrorCodes.INIT_UUID_FAIL, "init UUid fail"));
        }
    }

    /**
     * Shares the callbackDone guard with onDescriptorWritten, so whichever runs first completes
     * connectCallback and the other does nothing.
     */
    private void onTimeout() {
        MSCallback c = connectCallback;
        if (c != null && !callbackDone) {
            callbackDone = true;
            c.onComplete();
        }

    }

    public final void notifyConnectSuccess(BluetoothGatt gatt) {
        if (bleInfoCallback != null) {
            SdkLogger.logInfo(logTag, "mMSCallback 蓝牙连接成功");
            bleInfoCallback.connectSuccess(gatt);
        }
    }

    public final void notifyConnectFail(MSErrorMessage msg) {
        if (bleInfoCallback != null) {
            SdkLogger.logInfo(logTag, "mMSCallback 连接失败了");
            bleInfoCallback.connectFail(msg);
        }
    }

    /**
     * Forwards the frame to every listener as onFrameFailed.
     */
    public final void notifyStatusChange(byte flags, byte[] data) {
        for (PacketCallback listener : listeners) {
            listener.onFrameFailed(flags, data);
        }
    }

    /**
     * 断开连接
     */
    @Override
    public final synchronized void disconnect() {
        // When the push channel's notification was enabled, this writes the disable value to its
        // CCCD before the superclass disconnect runs. The write is only handed to the stack and
        // its completion is not waited for.
        if (isSetTCCCD) {
            BluetoothGatt bluetoothGatt = gatt;
            String serviceUUID = getPushServiceUuid();
            getPushWriteUuid();
            String transportNotifyUuid = getPushNotifyUuid();
            SdkLogger.logDebug(logTag, "closeUuid");
            if (bluetoothGatt != null) {
                SdkLogger.logDebug(logTag, "initUuid" + serviceUUID);
                BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(serviceUUID));

                if (gattService != null) {
                    BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(transportNotifyUuid));
                    if (gattCharacteristic != null && gattCharacteristic != null) {
                        List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
                        SdkLogger.logDebug(logTag, "setCharacteristicNotification close" + descriptors.size());
                        for (int i = 0; i < descriptors.size(); i++) {
                            BluetoothGattDescriptor bluetoothGattDescriptor = descriptors.get(i);
                            // Picks the descriptor by the standard CCCD UUID prefix; only the
                            // first match is written.
                            if (bluetoothGattDescriptor.getUuid().toString().startsWith("00002902")) {
                                bluetoothGattDescriptor.setValue(
                                        BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                                bluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
                                break;
                            }
                        }
                    }
                } else {
                    SdkLogger.logDebug(logTag, "service  is null" + serviceUUID);
                }
            }
        }
        super.disconnect();
    }

    /**
     * Each enable method starts notifications for one channel and returns whether a CCCD write was
     * issued. onDescriptorWritten later marks the channel ready and sends its queue head.
     */
    private boolean enableDataChannel() {
        return initNotifyByUuid(gatt, getDataServiceUuid(), getDataWriteUuid(), getDataNotifyUuid());
    }

    private boolean enableSpecialChannel() {
        return initNotifyByUuid(gatt, getStatusServiceUuid(), getStatusWriteUuid(), getStatusNotifyUuid());
    }

    public final boolean enableTransportChannel() {
        return initNotifyByUuid(gatt, getPushServiceUuid(), getPushWriteUuid(), getPushNotifyUuid());
    }

    // 关闭指定特征的通知，始终返回false
    private boolean disableNotification(BluetoothGatt gatt, String serviceUUID, String charUUID) {
        SdkLogger.logDebug(logTag, "closeUuid");
        if (gatt == null) {
            return false;
        }
        SdkLogger.logDebug(logTag, "initUuid" + serviceUUID);
        BluetoothGattService gattService = gatt.getService(UUID.fromString(serviceUUID));
        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(charUUID));
            if (gattCharacteristic != null && gattCharacteristic != null) {
                List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
                SdkLogger.logDebug(logTag, "setCharacteristicNotification close" + descriptors.size());
                for (int i = 0; i < descriptors.size(); i++) {
                    BluetoothGattDescriptor bluetoothGattDescriptor = descriptors.get(i);
                    if (bluetoothGattDescriptor.getUuid().toString().startsWith("00002902")) {
                        bluetoothGattDescriptor.setValue(
                                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(bluetoothGattDescriptor);
                        return false;
                    }
                }
                return false;
            }
        } else {
            SdkLogger.logDebug(logTag, "service  is null" + serviceUUID);
        }
        return false;
    }

    /**
     * The last parameter is looked up as a characteristic of the service, and charUUID is used
     * only for the property log. Returns true once the notify characteristic's CCCD was found and
     * its write issued, and false when the service or characteristic is missing.
     */
    private boolean initNotifyByUuid(BluetoothGatt gatt, String serviceUUID, String charUUID, String descriptorUuid) {
        SdkLogger.logDebug(logTag, "initUuid" + serviceUUID);
        BluetoothGattService gattService = gatt.getService(UUID.fromString(serviceUUID));

        if (gattService != null) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(charUUID));
            if (gattCharacteristic != null) {
                SdkLogger.logDebug(logTag, "writechara = " + (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) + " //" + (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
            }
            BluetoothGattCharacteristic notifyCharacteristic = gattService.getCharacteristic(UUID.fromString(descriptorUuid));
            if (notifyCharacteristic != null) {
                SdkLogger.logDebug(logTag, "setCharacteristicNotification success" + serviceUUID);
                return enableNotification(gatt, notifyCharacteristic);
            }
        } else {
            SdkLogger.logDebug(logTag, "service  is null" + serviceUUID);
        }
        return false;
    }

    /**
     * The status argument is not examined. If descriptors remain queued, the next one is written;
     * otherwise the written descriptor's characteristic UUID decides which channel has become
     * ready. UUID.toString yields lowercase while the getters return uppercase, hence
     * equalsIgnoreCase.
     */
    @Override
    public final void onDescriptorWritten(int status, BluetoothGattDescriptor descriptor) {
        if (descriptorQueue.size() > 0) {
            writeNotificationDescriptor(gatt, descriptor.getCharacteristic(), descriptorQueue.poll());
        } else {
            String uuid = descriptor.getCharacteristic().getUuid().toString();
            if (uuid.equalsIgnoreCase(getCommandNotifyUuid())) {
                handler.removeCallbacks(timeoutTask);
                MSCallback c = connectCallback;
                if (c != null && !callbackDone) {
                    callbackDone = true;
                    c.onComplete();
                }
            } else if (uuid.equalsIgnoreCase(getPushNotifyUuid())) {
                isSetTCCCD = true;
                String transservice = getPushServiceUuid();
                String transchar = getPushWriteUuid();
                sendQueueHead(transservice, transchar, transportQueue, false);
            } else if (uuid.equalsIgnoreCase(getDataNotifyUuid())) {
                cccdEnabled = true;
                String scSerUuid = getDataServiceUuid();
                String scCharUuid = getDataWriteUuid();
                // The data channel head goes through sendWriteHead (encrypt, no flags, reliable
                // write). The push and status heads go through sendQueueHead (encryptPacket with
                // the stored flags, unreliable write).
                sendWriteHead(scSerUuid, scCharUuid, dataQueue, true);
            } else if (uuid.equalsIgnoreCase(getStatusNotifyUuid())) {
                isSetSCCCD = true;
                sendQueueHead(getStatusServiceUuid(), getStatusWriteUuid(), specialQueue, false);
            }
        }
    }

    /**
     * Clears any leftover descriptors first, so only this characteristic's CCCD is pending. Local
     * notification is switched on even when no CCCD is found; the false return then lets callers
     * report failure.
     */
    private boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic) {
        List<BluetoothGattDescriptor> gattDescriptors = gattCharacteristic.getDescriptors();
        descriptorQueue.clear();
        gatt.setCharacteristicNotification(gattCharacteristic, true);
        for (int i = 0; i < gattDescriptors.size(); i++) {
            BluetoothGattDescriptor gattDescriptor = gattDescriptors.get(i);
            if (gattDescriptor.getUuid().toString().startsWith("00002902")) {
                descriptorQueue.add(gattDescriptor);
                break;
            }
        }
        if (descriptorQueue.isEmpty()) {
            return false;
        }
        writeNotificationDescriptor(gatt, gattCharacteristic, descriptorQueue.poll());
        return true;
    }

    private boolean writeNotificationDescriptor(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic,
                                                BluetoothGattDescriptor bluetoothGattDescriptor) {
        // A characteristic without the NOTIFY property gets the indication value. For example,
        // properties 0x20 (indicate only) & 0x10 give 0, so ENABLE_INDICATION_VALUE is written.
        if (((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY)) == 0) {
            bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        } else {
            bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        // Reports only whether the stack accepted the write; completion arrives later in
        // onDescriptorWritten.
        boolean written = gatt.writeDescriptor(bluetoothGattDescriptor);
        SdkLogger.logDebug(logTag, "setDescriptorNotification " + written + " " + bluetoothGattDescriptor.getUuid());
        return written;
    }

    /***
     * 通过配置通道发送命令
     */
    public final synchronized void sendCommand(byte flags, byte[] data, MSCallback callback) {
        // callback must be non-null, since it receives onError directly when there is no connected
        // GATT. The command channel needs no CCCD check here because onServicesReady enabled it
        // during connect.
        if (gatt == null || !isConnected()) {
            callback.onError(new MSErrorMessage(-5, "device is not connect"));
            return;
        }
        ConfigRequest request = new ConfigRequest();
        request.callback = callback;
        request.payload = data;
        request.flags = flags;
        // A queued request means a write is pending; the new one waits until the head's
        // NotifyQueueCallback sends it.
        if (!initQueue.isEmpty()) {
            initQueue.add(request);
            return;
        }
        // The request is added before writing so it is the head that the completion callback
        // removes.
        initQueue.add(request);
        sendPacket(getCommandServiceUuid(), getCommandWriteUuid(), initQueue, true, flags, data, callback);
    }

    public final void addListener(PacketCallback listener) {
        listeners.add(listener);
    }

    public final void removeListener(PacketCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Frames the payload with flags and the current key through encryptPacket; the reliable-write
     * choice is passed to writeCharacteristic unchanged and kept in the callback for the follow-up
     * writes.
     */
    private void sendPacket(String serviceUuid, String charUuid, final Queue<ConfigRequest> requests, final boolean isReliableWrite, byte flags, byte[] data,
                            final MSCallback callback) {
        writeCharacteristic(serviceUuid, charUuid, encryptPacket(getKey(), flags, data), isReliableWrite,
                new NotifyQueueCallback(this, callback, requests, serviceUuid, charUuid, isReliableWrite));
    }

    /**
     * 描述：当前数据发送完毕后，继续发送队列中的下一条
     */
    public static void sendNextQueued(BleDevice mBleDevice, final String serviceUuid, String charUuid, final Queue<ConfigRequest> requests,
                                      final boolean isReliableWrite) {
        mBleDevice.sendQueueHead(serviceUuid, charUuid, requests, isReliableWrite);
    }

    /**
     * Uses peek, not poll, so the head stays queued while in flight; an empty queue sends nothing
     * and ends the chain.
     */
    private void sendQueueHead(final String serviceUuid, final String charUuid, final Queue<ConfigRequest> requests, final boolean isReliableWrite) {
        if (!requests.isEmpty()) {
            ConfigRequest request = requests.peek();
            sendPacket(serviceUuid, charUuid, requests, isReliableWrite, request.flags, request.payload, request.callback);
        }
    }

    /**
     * 加密后通过数据通道发送
     *
     * @param data 要发送的数据
     */
    public final synchronized void sendData(final byte[] data, MSCallback callback) {
        SdkLogger.logDebug("baseble,明文数据", "长度=" + data.length);
        // data must be non-null because its length is logged before any check; callback must be
        // non-null for the not-connected error.
        if (gatt == null || !isConnected()) {
            callback.onError(new MSErrorMessage(-5, "device is not connect"));
            return;
        }

        ConfigRequest request = new ConfigRequest();
        request.callback = callback;
        request.payload = data;
        // While the data channel is not ready, every call starts its CCCD write again; the queued
        // requests go out once onDescriptorWritten sets cccdEnabled.
        if (!dataQueue.isEmpty()) {
            dataQueue.add(request);
            if (!cccdEnabled) {
                enableDataChannel();
            }
            return;
        }
        dataQueue.add(request);
        if (!cccdEnabled) {
            enableDataChannel();
            return;
        }
        String scSerUuid = getDataServiceUuid();
        String scCharUuid = getDataWriteUuid();
        // Unlike the other channels, data is encrypted without flags and written reliably, with
        // WriteQueueCallback driving the queue.
        encryptAndSend(scSerUuid, scCharUuid, dataQueue, true, data, callback);
    }


    /**
     * 通过传输通道发送数据
     *
     * @param data 要发送的数据
     */
    public final synchronized void sendTransportCommand(byte flags, byte[] data, MSCallback callback) {
        // Each transport request is written with flags 2, both here and when replayed from
        // transportQueue by sendQueueHead.
        if (gatt == null || !isConnected()) {
            callback.onError(new MSErrorMessage(-5, "device is not connect"));
            return;
        }
        ConfigRequest request = new ConfigRequest();
        request.callback = callback;
        request.payload = data;
        request.flags = 2;
        if (!transportQueue.isEmpty()) {
            SdkLogger.logInfo(logTag, "mTransportQueue is not empty ");
            transportQueue.add(request);
            if (!isSetTCCCD) {
                SdkLogger.logInfo(logTag, "isSetTCCCD is false ");
                enableTransportChannel();
            }
            return;
        }
        transportQueue.add(request);
        if (!isSetTCCCD) {
            SdkLogger.logInfo(logTag, "isSetTCCCD is false 2");
            enableTransportChannel();
            return;
        }
        String transservice = getPushServiceUuid();
        String transchar = getPushWriteUuid();
        sendPacket(transservice, transchar, transportQueue, false, (byte) 2, data, callback);
    }

    /**
     * 描述：通过特殊通道发送数据
     *
     * @param data 要发送的数据
     */
    public final synchronized void sendSpecialData(byte flags, final byte[] data, final MSCallback callback) {
        // data must be non-null because its length is logged before the connection check.
        SdkLogger.logDebug("writeSpecialData" + ",明文数据", "长度=" + data.length);
        if (gatt == null || !isConnected()) {
            callback.onError(new MSErrorMessage(-5, "device is not connect"));
            return;
        }
        ConfigRequest request = new ConfigRequest();
        request.callback = callback;
        request.payload = data;
        request.flags = flags;
        // Same queue-then-enable pattern as sendTransportCommand, but the caller's flags are
        // stored and sent, and readiness is tracked by isSetSCCCD.
        if (!specialQueue.isEmpty()) {
            specialQueue.add(request);
            if (!isSetSCCCD) {
                enableSpecialChannel();
            }
            return;
        }
        specialQueue.add(request);
        if (!isSetSCCCD) {
            enableSpecialChannel();
            return;
        }
        sendPacket(getStatusServiceUuid(), getStatusWriteUuid(), specialQueue, false, flags, data, callback);
    }

    /**
     * A null result from encrypt is logged with length -1 and still passed to writeCharacteristic.
     */
    private void encryptAndSend(String serviceUuid, String charUuid, final Queue<ConfigRequest> requests, final boolean isReliableWrite,
                                byte[] data, final MSCallback callback) {
        byte[] packet = encrypt(getKey(), data);
        SdkLogger.logDebug("baseble,明文数据", ByteUtils.toHexString(data) + "加密长度=" + (packet != null ? packet.length : "-1"));
        writeCharacteristic(serviceUuid, charUuid, packet, isReliableWrite,
                new WriteQueueCallback(this, callback, requests, serviceUuid, charUuid, isReliableWrite));
    }

    /***
     * 描述：将模组返回的数据通知给监听者
     */
    public final void notifyResponse(byte flags, byte[] data) {
        SdkLogger.logInfo(logTag, ByteUtils.toHexString(data) + "模组返回数据");
        SdkLogger.logInfo(logTag, "notifyMSRevicerConfigData size = " + listeners.size());
        for (PacketCallback listener : listeners) {
            listener.onFrameReceived(flags, data);
        }
    }

    /**
     * Report the outcome of the command started by sendRestartCommand; they do nothing while
     * commandCallback is null.
     */
    public final void notifyCommandComplete() {
        MSCallback msc = commandCallback;
        if (msc != null) {
            msc.onComplete();
        }
    }

    public final void notifyCommandError(MSErrorMessage msg) {
        MSErrorCallback msc = commandCallback;
        if (msc != null) {
            msc.onError(msg);
        }
    }

    /*****
     * 描述：通知监听者已发送的数据
     */
    public final void notifyPushData(byte flags, byte[] data) {
        for (PacketCallback listener : listeners) {
            listener.onFrameSent(flags, data);
        }
    }

    /*****
     * 描述：通知监听者，首字节作为类型
     */
    public final void notifyListenersByData(byte[] data) {
        for (PacketCallback listener : listeners) {
            listener.onFrameAcked(data[0], data);
        }
    }

    /**
     * If the data channel is not ready, its CCCD write is started here and the one-byte request
     * waits in dataQueue until onDescriptorWritten sends it. RestartCallback only logs the write
     * result; the caller hears back through commandCallback.
     */
    public final void sendRestartCommand(final MSCallback callback) {
        if (gatt == null || !isConnected()) {
            callback.onError(new MSErrorMessage(-1, "unkonw error"));
            return;
        }
        if (!cccdEnabled) {
            String scSerUuid = getDataServiceUuid();
            String scCharUuid = getDataWriteUuid();
            String Serno = getDataNotifyUuid();
            initNotifyByUuid(gatt, scSerUuid, scCharUuid, Serno);
        }

        commandCallback = callback;
        byte[] data = new byte[1];
        data[0] = 0x07;
        sendData(data, new RestartCallback(this));
    }

    /**
     * True when no command request is pending or in flight, since the head leaves initQueue only
     * after its completion callback.
     */
    public final boolean isInitQueueEmpty() {
        return initQueue.isEmpty();
    }

    /**
     * These getters are not final, so a subclass can move any channel; every lookup and the
     * routing in onDescriptorWritten go through them.
     */
    public String getCommandServiceUuid() {
        return "0000FF80-0000-1000-8000-00805F9B34FB";
    }

    public String getCommandWriteUuid() {
        return "0000FF81-0000-1000-8000-00805F9B34FB";
    }


    public String getCommandNotifyUuid() {
        return "0000FF82-0000-1000-8000-00805F9B34FB";
    }

    public String getPushServiceUuid() {
        return "0000FF90-0000-1000-8000-00805F9B34FB";
    }

    public String getPushWriteUuid() {
        return "0000FF91-0000-1000-8000-00805F9B34FB";
    }

    public String getPushNotifyUuid() {
        return "0000FF92-0000-1000-8000-00805F9B34FB";
    }

    public String getStatusServiceUuid() {
        return "0000FF70-0000-1000-8000-00805F9B34FB";
    }

    public String getStatusWriteUuid() {
        return "0000FF71-0000-1000-8000-00805F9B34FB";
    }

    public String getDataServiceUuid() {
        return "0000FFC0-0000-1000-8000-00805F9B34FB";
    }

    public String getDataWriteUuid() {
        return "0000FFC1-0000-1000-8000-00805F9B34FB";
    }

    public String getDataNotifyUuid() {
        return "0000FFC2-0000-1000-8000-00805F9B34FB";
    }

    public String getStatusNotifyUuid() {
        return "0000FF72-0000-1000-8000-00805F9B34FB";
    }

    /**
     * Stores the app's callback locally instead of passing it to the superclass; the adapter
     * installed in the constructor forwards events to it.
     */
    @Override
    public final void setInfoCallback(MSBleInfoCallback msBleInfoCallback) {
        bleInfoCallback = msBleInfoCallback;
    }

    /**
     * encrypt serves the data channel and encryptPacket (which also takes flags) the command, push
     * and status channels; both receive getKey().
     */
    public abstract byte[] encrypt(byte[] key, byte[] packet);

    public abstract byte[] encryptPacket(byte[] key, byte flags, byte[] data);

    /**
     * Called by BleInfoCallbackAdapter for every received packet, after the app callback.
     */
    public abstract void onReceiveData(String uuid, byte[] data);

    public abstract int getProtocolVersion();

    /**
     * Called by BleInfoCallbackAdapter right after a successful connection has cleared the queues.
     */
    public abstract void startKeyExchange();

    public abstract byte[] getKey();

    /**
     * Static accessor that BleInfoCallbackAdapter uses to reach the app callback.
     */
    public static MSBleInfoCallback getBleInfoCallback(BleDevice blueScanner) {
        return blueScanner.bleInfoCallback;
    }

    // 序列号跳过0，回绕时将sendFlag置为1
    public final byte nextSequence() {
        // Byte arithmetic wraps: from 127 the next value is -128, and from -1 the increment gives
        // 0, which is bumped to 1.
        if (++sequenceNumber == 0) {
            ++sequenceNumber;
            sendFlag = 1;
        }
        return sequenceNumber;


    }

    /**
     * Static bridge that lets WriteQueueCallback reach the private sendWriteHead.
     */
    public static void sendNextWrite(BleDevice mBleDevice, final String serviceUuid, String charUuid, final Queue<ConfigRequest> requests,
                                     final boolean isReliableWrite) {
        mBleDevice.sendWriteHead(serviceUuid, charUuid, requests, isReliableWrite);
    }

    // 数据发送
    private void sendWriteHead(final String serviceUuid, final String charUuid, final Queue<ConfigRequest> requests, final boolean isReliableWrite) {
        // Peeks so the head stays queued until WriteQueueCallback removes it; an empty queue ends
        // the chain.
        if (!requests.isEmpty()) {
            ConfigRequest request = requests.peek();
            encryptAndSend(serviceUuid, charUuid, requests, isReliableWrite, request.payload, request.callback);
        }
    }

}
