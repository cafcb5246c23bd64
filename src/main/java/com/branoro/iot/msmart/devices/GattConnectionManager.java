/*
 * Manages one Bluetooth LE GATT link to the address given at construction; subclasses supply
 * onServicesReady and onDescriptorWritten. connect opens the link with gattCallback, and
 * connection changes come back through handleConnectionChange, which either reconnects with the
 * stored parameters or tears the link down and reports connectFail. A write goes
 * writeCharacteristic, then writeChunked, then writeData, and each later chunk is sent only after
 * onCharacteristicWritten confirms the previous one. pendingWriteData, writeOffset, retryCount and
 * lastWriteData therefore describe a single write in progress. A delayed handler message 17 marks
 * an unconfirmed write, and a write that cannot even be started ends in scheduleReconnect.
 */
package com.branoro.iot.msmart.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.branoro.iot.msmart.BleDeviceManager;
import com.branoro.iot.msmart.MSBleInfoCallback;
import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.ble.ErrorCodes;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class GattConnectionManager {
    /**
     * mtuSize starts from this value and is the chunk length writeChunked cuts data into.
     */
    public static final int DEFAULT_MTU = 23;
    public static final int GATT_PRIORITY_LEVEL = 3;
    public static final int MAX_CONNECT_RETRY = 1;
    public static final int MAX_SEND_RETRY = 1;

    public String mac;
    public int mMsgWriteTimeout = 17;
    /**
     * 0 is set by disconnect and 2 is what isConnected accepts; disconnect only asks the gatt to
     * disconnect while this is non-zero.
     */
    public int mConnectionState = 0;
    /**
     * Keyed by lowercase characteristic UUID, so a second write or read on the same characteristic
     * replaces the callback of the first.
     */
    public Map<String, MSCallback> writeCallbacks;
    public Map<String, MSCallback> readCallbacks;
    public BluetoothGatt gatt;
    public BluetoothGattService gattService = null;
    public BluetoothGattCharacteristic writeCharacteristic = null;

    public BluetoothGattCallback gattCallback;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGattCharacteristic readCharacteristic = null;
    public MSBleInfoCallback infoCallback;
    public Context context;
    public Handler handler;
    public final String logTag = getClass().getSimpleName();
    public int mtuSize;
    public int mMsgSendRetry = 16;
    public boolean autoConnect;
    public boolean isDiscovered;
    public boolean isWriteInitSuccess;
    public boolean isConnecting;
    public boolean needRequestMtu = false;
    public boolean isWriteNoResponse;
    public boolean reconnectPending;
    public boolean isMtuResponded;
    public int reconnectCount = 0;
    /**
     * Start of the next chunk in pendingWriteData; 0 means no further chunk is pending.
     */
    public int writeOffset = 0;
    public byte[] pendingWriteData;
    /**
     * Copy of the whole message, reported to infoCallback once its last chunk is confirmed.
     */
    public byte[] lastWriteData;
    /**
     * Reset only by writeCharacteristic, so it counts failed confirmations across all chunks of
     * one message.
     */
    public int retryCount = 0;
    public int sendCount = 0;
    public int receiveCount = 0;
    public Runnable delayedTask;

    public GattConnectionManager(String mac) {
        this.mac = mac;
        this.mtuSize = DEFAULT_MTU;
        this.writeCallbacks = new HashMap<String, MSCallback>();
        this.readCallbacks = new HashMap<String, MSCallback>();
        // Delayed write timeouts and reconnect posts run on the looper of the thread that built
        // this object.
        this.handler = new BleTimeoutHandler(this, Looper.myLooper());
        this.gattCallback = new BleGattCallback(this);
    }

    /**
     * Stops any pending reconnect, then disconnects and drops the platform references; afterwards
     * isReleased is true because context and bluetoothAdapter are null.
     */
    public void release() {
        SdkLogger.logDebug(this.logTag, "xxxxrelease");
        this.reconnectPending = false;
        this.reconnectCount = 0;
        boolean connected = isConnected();
        disconnect();
        // A connected gatt is closed by the disconnect callback; one still connecting gets none.
        if (!connected) {
            closeGatt();
        }
        this.context = null;
        this.gattCallback = null;
        this.bluetoothAdapter = null;
        this.handler = null;
    }

    /**
     * reconnectPending becomes true because MAX_CONNECT_RETRY is 1; the new attempt itself is made
     * in reconnectOrRelease once the disconnect is reported.
     */
    void scheduleReconnect() {
        this.reconnectPending = MAX_CONNECT_RETRY == 1;
        refreshGatt();
        disconnect();
    }

    public final boolean isReleased() {
        return this.context == null && this.bluetoothAdapter == null;
    }

    public boolean isAvailable() {
        return !isReleased();
    }

    private void refreshGatt() {
        SdkLogger.logInfo(this.logTag, "refreshGatt");
        BluetoothGatt currentGatt = this.gatt;
        if (currentGatt == null) {
            return;
        }

        try {
            // BluetoothGatt.refresh() is hidden, so it is called by reflection to clear the service cache
            Method refreshMethod = currentGatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                boolean result = (boolean) refreshMethod.invoke(this.gatt);
                SdkLogger.logInfo(this.logTag, " refreshGatt: " + result);
            }
        } catch (Exception e) {
            SdkLogger.logError(this.logTag, "refreshGatt failed");
        }
    }

    private void removeHandlerCallbacks() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.delayedTask);
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    private void resetGattCallback() {
        this.gattCallback = new BleGattCallback(this);
    }

    /**
     * Returns null while isConnecting is set or when getRemoteDevice rejects the address; the
     * stored context, adapter and flags let reconnectWithLastParams repeat the same call later.
     */
    public final synchronized BluetoothGatt connect(Context ctx, BluetoothAdapter adapter, boolean autoConn, boolean reqMtu) {
        SdkLogger.logDebug(this.logTag, "connect mMac:" + this.mac + "  connectting:" + this.isConnecting + " needRequestMTU:" + reqMtu);
        if (this.isConnecting) {
            return null;
        }
        this.isConnecting = true;
        this.context = ctx;
        this.autoConnect = autoConn;
        this.bluetoothAdapter = adapter;
        BluetoothDevice device;
        try {
            device = adapter.getRemoteDevice(this.mac);
        } catch (Exception error) {
            return null;
        }
        this.needRequestMtu = reqMtu;
        // From API 23 the transport argument is available: LE is forced for LE-only and
        // dual-mode devices, otherwise auto.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.gatt = device.getType() == BluetoothDevice.DEVICE_TYPE_LE ?
                    device.connectGatt(ctx, autoConn, this.gattCallback, BluetoothDevice.TRANSPORT_LE) :
                    (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL ?
                            device.connectGatt(ctx, autoConn, this.gattCallback, BluetoothDevice.TRANSPORT_LE) :
                            device.connectGatt(ctx, autoConn, this.gattCallback, BluetoothDevice.TRANSPORT_AUTO));
        } else {
            this.gatt = device.connectGatt(ctx, autoConn, this.gattCallback);
        }
        return this.gatt;
    }

    /** The connection dropped or failed (BleGattCallback): reconnect while pending, else release. */
    void handleConnectionChange(BluetoothGatt gatt, int status, int newState) {
        reconnectOrRelease();
    }

    /**
     * With MAX_CONNECT_RETRY at 1 the limit is 3, so counts 0 to 3 pass and at most four
     * reconnects happen; each one clears reconnectPending, so another needs a fresh
     * scheduleReconnect.
     */
    private void reconnectOrRelease() {
        SdkLogger.logInfo(this.logTag, "try to reconnect" + this.reconnectCount + ":" + this.reconnectPending);
        if (this.reconnectCount <= MAX_CONNECT_RETRY * 3 && this.reconnectPending && BleDeviceManager.getInstance().isBleEnable()) {
            this.reconnectPending = false;
            refreshGatt();
            disconnect();
            closeGatt();
            Handler currentHandler = this.handler;
            if (currentHandler != null) {
                // The post is made after disconnect, which clears all handler messages, so it
                // survives; the gatt is reopened 2000 ms after being closed.
                currentHandler.postDelayed(() -> reconnectWithLastParams(), 2000);
            } else {
                connect(this.context, this.bluetoothAdapter, this.autoConnect, this.needRequestMtu);
            }
            this.reconnectCount++;
            return;
        }

        // Retry budget spent, nothing pending or Bluetooth off: close everything and report
        // GATT_ERROR through connectFail.
        refreshGatt();
        disconnect();
        closeGatt();
        if (isReleased()) {
            SdkLogger.logInfo(this.logTag, "release 已释放资源");
        }
        if (this.infoCallback != null) {
            SdkLogger.logInfo(this.logTag, "回调连接断开");
            this.infoCallback.connectFail(new MSErrorMessage(ErrorCodes.GATT_ERROR, "gatt error"));
            // After release no further failures are reported, because infoCallback is dropped.
            if (isReleased()) {
                this.infoCallback = null;
            }
        }
    }

    private void reconnectWithLastParams() {
        connect(this.context, this.bluetoothAdapter, this.autoConnect, this.needRequestMtu);
    }

    private synchronized void closeGatt() {
        if (this.gatt != null) {
            SdkLogger.logInfo(this.logTag, "close gatt");
            this.gatt.close();
            this.gatt = null;
        }
    }

    /**
     * Clears the discovered flag, the cached service and characteristics, write progress and every
     * pending handler message, so a timeout from the old link cannot fire on a new one.
     */
    public synchronized void disconnect() {
        SdkLogger.logInfo(this.logTag, "disconnect");
        this.isDiscovered = false;
        if (!(this.gatt == null || this.mConnectionState == 0)) {
            this.gatt.disconnect();
        }
        this.writeOffset = 0;
        this.sendCount = 0;
        this.mConnectionState = 0;
        this.gattService = null;
        this.readCharacteristic = null;
        this.writeCharacteristic = null;
        if (this.handler != null) {
            this.handler.removeCallbacks(this.delayedTask);
            this.handler.removeCallbacksAndMessages(null);
        }
        this.delayedTask = null;
    }

    public final int getMtuSize() {
        return this.mtuSize;
    }

    public final boolean isConnected() {
        return this.mConnectionState == 2;
    }

    public final BluetoothGatt getGatt() {
        return this.gatt;
    }

    /**
     * Reports -1 with no gatt, -2 or -3 when the service or characteristic is missing, and -4 when
     * the read cannot be started; a successful start leaves the result to the gatt callback.
     */
    public final synchronized void readCharacteristic(String serviceUuid, String characteristicUuid, MSCallback callback) {
        if (this.gatt == null) {
            if (callback != null) {
                callback.onError(new MSErrorMessage(-1, "gatt is null"));
            }
        } else {
            // A new operation cancels the pending write-timeout message.
            if (this.handler != null && this.handler.hasMessages(17)) {
                this.handler.removeMessages(17);
            }
            this.gattService = this.gatt.getService(UUID.fromString(serviceUuid));
            if (this.gattService == null) {
                if (callback != null) {
                    callback.onError(new MSErrorMessage(-2, "gattService is null"));
                }
            } else {
                this.readCharacteristic = this.gattService.getCharacteristic(UUID.fromString(characteristicUuid));
                if (this.readCharacteristic == null) {
                    if (callback != null) {
                        callback.onError(new MSErrorMessage(-3, "readcharc is null"));
                    }
                } else {
                    // The callback is registered before the read starts so a quick result finds
                    // it; it is removed again if the read never starts.
                    this.readCallbacks.put(characteristicUuid.toLowerCase(), callback);
                    if (!this.gatt.readCharacteristic(this.readCharacteristic)) {
                        this.readCallbacks.remove(characteristicUuid.toLowerCase());
                        if (callback != null) {
                            callback.onError(new MSErrorMessage(-4, "unkown error"));
                        }
                    }
                }
            }
        }
    }

    public final synchronized void writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] data, MSCallback callback) {
        writeCharacteristic(serviceUuid, characteristicUuid, data, false, callback);
    }

    /**
     * Resets chunk offset, retry and send counters, so starting a new write abandons any message
     * still being chunked.
     */
    public final synchronized void writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] data, boolean isWriteWithNoResponse, MSCallback callback) {
        if (data == null || this.gatt == null) {
            if (callback != null) {
                callback.onError(new MSErrorMessage(-1, "gatt or data is null"));
            }
        } else {
            if (!(this.handler == null || !this.handler.hasMessages(17))) {
                this.handler.removeMessages(17);
            }
            this.isWriteNoResponse = isWriteWithNoResponse;
            this.writeOffset = 0;
            this.retryCount = 0;
            this.sendCount = 0;
            this.gattService = this.gatt.getService(UUID.fromString(serviceUuid));
            if (this.gattService == null) {
                if (callback != null) {
                    callback.onError(new MSErrorMessage(-2, "gattService is null"));
                }
            } else {
                this.writeCharacteristic = this.gattService.getCharacteristic(UUID.fromString(characteristicUuid));
                if (this.writeCharacteristic == null) {
                    if (callback != null) {
                        callback.onError(new MSErrorMessage(-3, "writeChara is null"));
                    }
                } else {
                    this.gatt.setCharacteristicNotification(this.writeCharacteristic, true);
                    int offset = 0;
                    // Kept apart from pendingWriteData so the success report carries the full
                    // message the caller passed.
                    this.lastWriteData = new byte[data.length];
                    int length = data.length;
                    System.arraycopy(data, offset, this.lastWriteData, offset, length);
                    this.writeCallbacks.put(characteristicUuid.toLowerCase(), callback);
                    if (!writeChunked(this.writeCharacteristic, data)) {
                        this.writeCallbacks.remove(characteristicUuid.toLowerCase());
                        if (callback != null) {
                            callback.onError(new MSErrorMessage(-4, "unkown error"));
                        }
                    }
                }
            }
        }
    }

    public void setInfoCallback(MSBleInfoCallback callback) {
        this.infoCallback = callback;
    }

    public abstract void onServicesReady(BluetoothGatt gatt, MSCallback callback);

    public final String getMac() {
        return this.mac;
    }

    // Sends the data in MTU-sized chunks; the next chunk goes out from the write callback
    synchronized boolean writeChunked(BluetoothGattCharacteristic characteristic, byte[] data) {
        SdkLogger.logInfo(this.logTag, "source data " + ByteUtils.bytesToHex(data) + " data.length:" + data.length);
        // Reference comparison: the continuation call from onCharacteristicWritten passes
        // pendingWriteData itself, so the buffer and offset are kept rather than copied again.
        if (data != this.pendingWriteData) {
            this.pendingWriteData = new byte[data.length];
            int dataLength = data.length;
            System.arraycopy(data, 0, this.pendingWriteData, 0, dataLength);
        }
        if (this.pendingWriteData.length - this.writeOffset > this.mtuSize) {
            byte[] chunk = Arrays.copyOfRange(this.pendingWriteData, this.writeOffset, this.writeOffset + this.mtuSize);
            this.writeOffset += this.mtuSize;
            return writeData(characteristic, chunk);
        } else {
            byte[] chunk = Arrays.copyOfRange(this.pendingWriteData, this.writeOffset, this.pendingWriteData.length);
            this.writeOffset = 0;
            return writeData(characteristic, chunk);
        }
    }

    /**
     * Returns true whenever a write was attempted, even if it failed to start and was handed to
     * the retry thread; false only for a null gatt, characteristic or data.
     */
    private synchronized boolean writeData(BluetoothGattCharacteristic characteristic, byte[] data) {
        if (this.gatt != null && characteristic != null && data != null) {
            SdkLogger.logInfo(this.logTag, "writeData len:" + data.length + " data:" + ByteUtils.bytesToHex(data));
            characteristic.setValue(data);
            SdkLogger.logDebug(this.logTag, "writechara properties = " + (characteristic.getProperties() & 8) + " //" + (characteristic.getProperties() & 4));
            // Bit 4 is PROPERTY_WRITE_NO_RESPONSE; no confirmation will come, so success is
            // signalled at once; otherwise message 17 is posted 7000 ms out and removed on
            // confirmation.
            boolean isWriteWithNoResponse = (characteristic.getProperties() & 4) == 4;
            this.isWriteInitSuccess = this.gatt.writeCharacteristic(characteristic);
            if (!this.isWriteInitSuccess) {
                SdkLogger.logErrorValue(this.logTag, "Data segemtn Send failed，The data:", data);
                // Retrying sleeps, so it runs off the calling thread.
                new Thread(() -> writeSegmentWithRetry(characteristic, data, isWriteWithNoResponse)).start();
            } else if (isWriteWithNoResponse) {
                SdkLogger.logDebug(this.logTag, "isWriteWithNoResponse");
                onCharacteristicWritten(characteristic, BluetoothGatt.GATT_SUCCESS);
            } else if (this.handler != null) {
                this.handler.sendEmptyMessageDelayed(17, 7000);
            }
            return true;
        }
        return false;
    }

    /**
     * Rewrites the value already set on the characteristic every 200 ms, for up to 30 failed
     * attempts (about 6 s) or until the gatt is gone.
     */
    private void writeSegmentWithRetry(BluetoothGattCharacteristic characteristic, byte[] data, boolean isWriteWithNoResponse) {
        int attempt = 0;
        do {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                BluetoothGatt currentGatt = this.gatt;
                if (currentGatt != null && characteristic != null) {
                    this.isWriteInitSuccess = currentGatt.writeCharacteristic(characteristic);
                    SdkLogger.logErrorValue(this.logTag, "Data segemtn Send ，count:" + attempt + "The data:", data);
                    if (this.isWriteInitSuccess) {
                        if (isWriteWithNoResponse) {
                            SdkLogger.logDebug(this.logTag, "isWriteWithNoResponse");
                            onCharacteristicWritten(characteristic, BluetoothGatt.GATT_SUCCESS);
                            break;
                        }
                        Handler currentHandler = this.handler;
                        if (currentHandler != null) {
                            currentHandler.sendEmptyMessageDelayed(17, 7000);
                        }
                        break;
                    }
                    attempt++;
                }
            }
        } while (attempt < 30 && this.gatt != null);

        // Still unsent with an open gatt: give up on this link and reconnect.
        synchronized (this) {
            if (!this.isWriteInitSuccess && this.gatt != null) {
                SdkLogger.logError(this.logTag, "Data segemtn Send ，failed: to retry");
                scheduleReconnect();
            }
        }
    }

    /**
     * Services are handed over only after both discovery and the MTU response have happened,
     * whichever of the two arrives second.
     */
    synchronized void tryDiscoverServices(BluetoothGatt gatt) {
        SdkLogger.logInfo(this.logTag, "isDisCover = " + this.isDiscovered + " isMtuResponse = " + this.isMtuResponded);
        if (this.isDiscovered && this.isMtuResponded) {
            onServicesReady(gatt, new ConnectResultCallback(this));
        }
    }

    public final void onCharacteristicWritten(BluetoothGattCharacteristic characteristic, int status) {
        try {
            byte[] data = characteristic.getValue();
            // UUID.toString gives lowercase hex, so this matches the lowercase keys stored by
            // writeCharacteristic.
            MSCallback callback = this.writeCallbacks.get(characteristic.getUuid().toString());
            SdkLogger.logInfo(this.logTag, "写数据的回调是否为空" + (callback == null));
            // A confirmation counts only if the platform also accepted the last write start.
            if (status == BluetoothGatt.GATT_SUCCESS && this.isWriteInitSuccess) {
                if (!this.isWriteNoResponse && this.handler.hasMessages(17)) {
                    this.handler.removeMessages(17);
                }
                SdkLogger.logInfo(this.logTag, "onCharacteristicWrite success data:" + ByteUtils.bytesToHex(data) + " uuid:" + characteristic.getUuid() + " writelen:" + this.writeOffset);
                // A non-zero offset means more chunks remain, so the caller is only told once the
                // final chunk is confirmed.
                if (this.writeOffset > 0) {
                    writeChunked(characteristic, this.pendingWriteData);
                    return;
                }
                if (this.infoCallback != null) {
                    this.infoCallback.onWriteDataNotify(characteristic.getUuid().toString(), this.lastWriteData, true);
                }
                if (callback != null) {
                    callback.onComplete();
                    this.writeCallbacks.remove(characteristic.getUuid().toString());
                    return;
                }
                return;
            }
            SdkLogger.logInfo(this.logTag, "onCharacteristicWrite failed status:" + status + " mWriteInitSuccess=" + this.isWriteInitSuccess + "data:" + ByteUtils.bytesToHex(data) + " uuid:" + characteristic.getUuid());
            SdkLogger.logDebug(this.logTag, "retryWrite count = " + this.retryCount);
            // Counts 0 to 100 pass, so a message can have up to 101 rewrites of its failed chunks
            // before the failure is reported.
            if (this.retryCount <= 100) {
                SdkLogger.logDebug(this.logTag, "retryWrite count = " + this.retryCount);
                writeData(characteristic, data);
                this.retryCount++;
                return;
            }
            if (this.infoCallback != null) {
                this.infoCallback.onWriteDataNotify(characteristic.getUuid().toString(), data, false);
            }
            if (callback != null) {
                callback.onError(new MSErrorMessage(status, "unkown error"));
                this.writeCallbacks.remove(characteristic.getUuid().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onDescriptorWritten(int status, BluetoothGattDescriptor bluetoothGattDescriptor);
}
