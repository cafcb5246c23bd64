/*
 * Runs one after-sales BLE session on its own handler thread. start stores the scan info and
 * callback, sets running and posts a start message; the work thread then arms a 60-second timeout
 * and asks BleDeviceManager to connect. BleInfoListener reports back: on success it attaches
 * ConfigDataListener and calls finish, which clears the timeout and posts onComplete to the main
 * thread; on failure or timeout reportError posts onError and then cancel. Once connected,
 * factoryReset, readSn, readVersion and sendData write to the device, and replies come back
 * through ConfigDataListener into handleResult and handleVersionData.
 */
package com.branoro.iot.msmart.aftersales.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.BleDeviceManager;
import com.branoro.iot.msmart.MSBleAfterSalesConnectCallback;
import com.branoro.iot.msmart.MSBleAfterSalesTransportListener;
import com.branoro.iot.msmart.MSBleInfoCallback;
import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSErrorCallback;
import com.branoro.iot.msmart.aftersales.model.AfterSalesInfo;
import com.branoro.iot.msmart.callback.PacketCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.devices.BleDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.model.MSBleScanInfo;

/**
 * Subclasses supply release and onConfigMessage. onConfigMessage receives every incoming command
 * type that ConfigDataListener does not route itself, which means any type other than 99 and 11.
 */
public abstract class AfterSalesController {

    /**
     * handleMessage switches on the literals 1 and 3, so these values must stay equal to those
     * cases.
     */
    public static int MSG_START = 1;
    public static int MSG_TIMEOUT = 3;
    public String tag = getClass().getSimpleName();

    public MSBleAfterSalesConnectCallback connectCallback;
    public PacketCallback configListener;
    public MSBleInfoCallback bleInfoCallback;

    /**
     * workHandler runs on the HandlerThread started in the constructor. mainHandler posts the
     * caller-facing callbacks to the UI thread.
     */
    public Handler workHandler;
    public Handler mainHandler;
    public boolean connected;
    /**
     * running is true from start until cancel. sendMessageWhat, handleMessage, the timeout helpers
     * and BleInfoListener all check it, so work that arrives after cancel is dropped.
     */
    public boolean running;
    /**
     * Holds the caller's callback for a factory reset. FactoryResetCallback sets it once the
     * command is written, and handleResult reports to it.
     */
    public MSCallback callback;
    /**
     * versionCallback and snCallback are one-shot callbacks waiting for a type-99 reply.
     * handleVersionData answers both and then clears them.
     */
    public MSDataCallback<String> versionCallback;
    public MSDataCallback<String> snCallback;
    public BleDevice bleDevice;
    public MSBleScanInfo scanInfo;
    public MSBleAfterSalesTransportListener transportListener;
    /**
     * version and sn are cached by handleVersionData. readSn returns a cached sn without
     * contacting the device.
     */
    public String version;
    public String sn;
    public AfterSalesInfo info = new AfterSalesInfo();
    public Context context;

    /**
     * Each instance starts its own thread, and that thread lives until cancel quits its looper.
     */
    public AfterSalesController() {
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread ht = new HandlerThread("BLEConfigThread");
        ht.start();
        workHandler = new Handler(ht.getLooper(), msg -> handleMessage(msg));

        bleInfoCallback = new BleInfoListener(this);
        configListener = new ConfigDataListener(this);
    }

    public static MSCallback setCallback(AfterSalesController controller, MSCallback callback) {
        controller.callback = callback;
        return callback;
    }

    public static boolean isRunning(AfterSalesController controller) {
        return controller.running;
    }

    public static PacketCallback getConfigListener(AfterSalesController controller) {
        return controller.configListener;
    }

    public static MSBleAfterSalesTransportListener getTransportListener(AfterSalesController controller) {
        return controller.transportListener;
    }

    public static void unregisterListener(AfterSalesController controller) {
        controller.unregisterDataListener();
    }

    /**
     * Rebuilds both listeners, which cancel sets to null.
     */
    private void resetListeners() {
        bleInfoCallback = new BleInfoListener(this);
        configListener = new ConfigDataListener(this);
    }

    public abstract void release();

    private boolean checkRunning() {
        return running;
    }

    /**
     * Wraps the callback in OtaRestartCallback, so a failure reaches the caller with the
     * restart-failed error code.
     */
    private void restartDevice(MSCallback callback) {
        if (null != bleDevice) {
            bleDevice.sendRestartCommand(new OtaRestartCallback(this, callback));
        }
    }

    /**
     * Sends a command and only logs the write result.
     */
    private void sendCommand(byte cmdType, byte[] data) {
        if (null != bleDevice) {
            bleDevice.sendCommand(cmdType, data, new WriteCallback(this));
        } else {
            SdkLogger.logDebug(tag, "msBleDevice is null ");
        }
    }

    private void sendModuleCommand(byte cmdType, byte[] data, MSCallback callback) {
        if (null != bleDevice) {
            bleDevice.sendCommand((byte) 11, data, callback);
        } else {
            SdkLogger.logDebug(tag, "msBleDevice is null ");
        }
    }

    /**
     * If no device is held yet, takes the one BleDeviceManager lists as connecting. This means
     * bleDevice is set before connectSuccess arrives, and cancel can disconnect it.
     */
    private void connectDevice() {

        BleDeviceManager.getInstance().connect(context, scanInfo, bleInfoCallback);
        if (null == bleDevice) {
            bleDevice = (BleDevice) BleDeviceManager.getInstance().getConnectingDevice(scanInfo);
        }
    }

    /**
     * The listener is removed first, while bleDevice is still non-null, because
     * unregisterDataListener needs the device.
     */
    private void disconnectDevice() {
        unregisterDataListener();
        BleDeviceManager.getInstance().disconnect(scanInfo);
        if (null != bleDevice) {
            bleDevice.disconnect();
            bleDevice = null;
        }
    }

    /**
     * Does nothing when either the device or the listener is null, for example after cancel.
     */
    private void unregisterDataListener() {
        if ((null != bleDevice) && null != configListener) {
            SdkLogger.logInfo(tag, "unRegisterReciverDataListener");
            bleDevice.removeListener(configListener);
        }
    }

    /**
     * 抽象方法, 处理SDK发送的消息, 如果子类不需要特殊处理, 直接返回即可, 如果需要特殊处理, 继承后重写这个方法
     */
    public abstract void onConfigMessage(int what);

    private void sendMessageWhat(int what) {
        if (running) {
            Message message = workHandler.obtainMessage(what);
            workHandler.sendMessage(message);
        }
    }

    /**
     * Always returns true, so the Handler does not run its own handleMessage. Messages that arrive
     * after cancel are dropped. Exceptions are caught and printed, so the work thread keeps
     * running.
     */
    private boolean handleMessage(Message msg) {
        if (running == false) {
            return true;
        }
        try {
            switch (msg.what) {
                case 1:
                    // The pending timeout is removed before a new one is armed, so repeated start
                    // messages leave a single 60-second timer.
                    removeTimeoutMessage();
                    if (running) {
                        Message timeoutMsg = workHandler.obtainMessage(MSG_TIMEOUT);
                        workHandler.sendMessageDelayed(timeoutMsg, 60 * 1000);
                    }
                    SdkLogger.logInfo("Ble config step change connect");
                    BleDeviceManager.getInstance().connect(context, scanInfo, bleInfoCallback);
                    if (null == bleDevice) {
                        bleDevice = (BleDevice) BleDeviceManager.getInstance().getConnectingDevice(scanInfo);
                    }
                    break;
                // A timeout goes to reportError, which posts the error callback and then cancel to
                // the main thread.
                case 3:
                    reportError(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT, "timeout"));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs once, 200 ms after finish; it does not check the init queue again.
     */
    private void onDelayedComplete() {
        completeAfterSales();
    }


    private void sendTimeoutMessage(int stage) {
        if (running) {
            Message timeoutMsg = workHandler.obtainMessage(MSG_TIMEOUT);
            workHandler.sendMessageDelayed(timeoutMsg, 60 * 1000);
        }
    }

    public final boolean isConnected() {
        return connected;
    }

    private void sendStartMessage(int stage) {
        if (running) {
            Message startMsg = workHandler.obtainMessage(MSG_START);
            workHandler.sendMessage(startMsg);
        }
    }

    private void removeTimeoutMessage() {
        workHandler.removeMessages(MSG_TIMEOUT);
    }

    /**
     * Runs on the main thread through reportError. It reads connectCallback into a local and calls
     * it before cancel, because cancel sets the field to null.
     */
    private void dispatchError(MSErrorMessage msMessage) {
        MSErrorCallback connectCallback = this.connectCallback;
        if (null != connectCallback) {
            connectCallback.onError(msMessage);
        }
        cancel();
    }

    private void invokeOnComplete() {
        MSBleAfterSalesConnectCallback connectCallback = this.connectCallback;
        if (null != connectCallback) {
            connectCallback.onComplete();
        }
    }

    private AfterSalesInfo getAfterSalesInfo() {
        return info;
    }

    /**
     * Enables the transport channel on the device first, then posts onComplete to the main thread.
     */
    private void completeAfterSales() {

        if (null != bleDevice) {
            bleDevice.enableTransportChannel();
        }
        if (null != mainHandler) {
            mainHandler.post(() -> invokeOnComplete());
        }
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setTransportListener(MSBleAfterSalesTransportListener transportListener) {
        this.transportListener = transportListener;
    }

    private void clearTransportListener() {
        this.transportListener = null;
    }

    /**
     * A frame {0x01, 0x00} completes the callback, and {0x01, 0x05} reports an error with code 5.
     * Frames that are null, shorter than 2 bytes or start with another byte are ignored.
     */
    public final void handleResult(byte[] b) {
        if (null != b && b.length >= 2 && b[0] == 0x01) {
            if (b[1] == 0) {//成功
                MSCallback callback = this.callback;
                if (null != callback) {
                    callback.onComplete();
                }
            } else {//失败
                MSErrorCallback callback = this.callback;
                if (null != callback) {
                    callback.onError(new MSErrorMessage(b[1], "module report error"));
                }
            }
        }
    }

    /**
     * Reply layout: byte 0 is 0, bytes 1–32 are the SN characters, byte 39 is the version length,
     * and the version bytes start at 40. For example, a 45-byte frame with data[39] = 5 yields a
     * version from bytes 40–44. Bytes 33–38 are not read.
     */
    public final void handleVersionData(byte[] data) {
        if (null != data && data.length >= 40 && data[0] == 0x00) {//SN码和版本号都是在返回的数据data[0]==0时才有
            byte[] snByte = new byte[32];
            System.arraycopy(data, 1, snByte, 0, 32);
            StringBuilder sb = new StringBuilder("");
            // Each byte is cast straight to a char with no charset decoding, and all 32 bytes are
            // appended, including any zero bytes.
            for (int i = 0; i < 32; i++) {
                sb.append(Character.toString((char) snByte[i]));
            }
            sn = sb.toString();
            byte versionLength = data[39];
            // The length check keeps arraycopy inside data. For a 45-byte frame the limit is 5; a
            // negative or larger length leaves version unchanged.
            if (versionLength >= 0 && versionLength <= data.length - 40) {
                byte[] versionByte = new byte[versionLength];
                System.arraycopy(data, 40, versionByte, 0, versionLength);
                version = ByteUtils.bytesToString(versionByte);
            }
        }
        // The callbacks are answered even when the frame was unusable, using whatever sn and
        // version are cached. An empty value is reported as an error.
        if (null != versionCallback) {
            if (!TextUtils.isEmpty(version)) {
                versionCallback.onComplete(version);
            } else {
                versionCallback.onError(new MSErrorMessage(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_GET_MODULE_VERSION_FAILED, "read firmware error"));
            }
            versionCallback = null;
        }
        if (null != snCallback) {
            if (!TextUtils.isEmpty(sn)) {
                snCallback.onComplete(sn);
            } else {
                snCallback.onError(new MSErrorMessage(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_GET_MODULE_VERSION_FAILED, "read sn error"));
            }
            snCallback = null;
        }
    }

    /**
     * Called from connectSuccess. If the device's init queue still holds entries, completion is
     * deferred once by 200 ms on the work thread; otherwise it completes at once.
     */
    public final void finish() {
        removeTimeoutMessage();
        if (null != bleDevice && !bleDevice.isInitQueueEmpty()) {
            workHandler.postDelayed(() -> onDelayedComplete(), 200);
        } else {
            completeAfterSales();
        }
    }

    /**
     * Can be called from any thread. It clears the pending timeout, so the timeout does not report
     * a second error.
     */
    public final void reportError(MSErrorMessage msErrorMessage) {
        removeTimeoutMessage();
        if (null != mainHandler) {
            mainHandler.post(() -> dispatchError(msErrorMessage));
        }
    }

    /**
     * Sends type 11 with payload {0x01, 0x00}, and the result comes in two stages. If the write
     * fails, FactoryResetCallback reports the error. If it succeeds, the caller's callback is
     * stored and handleResult reports the device's reply.
     */
    public final void factoryReset(MSCallback callback) {
        SdkLogger.logInfo(tag, "factoryReset");
        try {
            byte[] data = {0x01, 0x00};
            MSCallback innerCallback = new FactoryResetCallback(this, callback);
            if (null != bleDevice) {
                bleDevice.sendCommand((byte) 11, data, innerCallback);
            } else {
                SdkLogger.logDebug(tag, "msBleDevice is null ");
                if (null != callback) {
                    callback.onError(new MSErrorMessage(-1, "device is not connect"));
                }
            }
        } catch (Exception e) {
            callback.onError(new MSErrorMessage(-1, e.getMessage()));
        }
    }

    /**
     * A cached sn answers both callbacks at once, commandCallback first. Otherwise a type-99
     * command with 19 zero bytes is sent, and snCallback waits for handleVersionData. Both
     * arguments must be non-null.
     */
    public final void readSn(MSDataCallback<String> callback, MSCallback commandCallback) {
        if (!TextUtils.isEmpty(sn)) {
            commandCallback.onComplete();
            callback.onComplete(sn);
        } else {
            if (null != bleDevice) {
                this.snCallback = callback;
                bleDevice.sendCommand((byte) 99, new byte[19], commandCallback);
            } else {
                commandCallback.onError(new MSErrorMessage(-1, "device is not connect"));
            }
        }
    }

    /**
     * Always queries the device, unlike readSn. The same reply also answers a pending snCallback.
     */
    public final void readVersion(MSDataCallback<String> callback, MSCallback commandCallback) {
        if (null != bleDevice) {
            this.versionCallback = callback;
            bleDevice.sendCommand((byte) 99, new byte[19], commandCallback);
        } else {
            commandCallback.onError(new MSErrorMessage(-1, "device is not connect"));
        }
    }

    /**
     * setContext should come first, because the work thread passes the context field to connect.
     */
    public final void start(MSBleScanInfo scanInfo, MSBleAfterSalesConnectCallback callback) {
        this.scanInfo = scanInfo;
        this.connectCallback = callback;
        this.running = true;
        boolean connected = true;
        if (connected) {
            Message startMsg = workHandler.obtainMessage(MSG_START);
            workHandler.sendMessage(startMsg);
        }
    }

    /**
     * Also reached through dispatchError. Quitting the looper ends the work thread, so a later
     * start on this instance queues nothing. Late connection events see running as false and
     * return.
     */
    public final void cancel() {
        SdkLogger.logInfo(tag, "cancel");
        unregisterDataListener();
        BleDeviceManager.getInstance().disconnect(scanInfo);
        if (null != bleDevice) {
            bleDevice.disconnect();
            bleDevice = null;
        }
        if (null != workHandler) {
            workHandler.removeMessages(MSG_START);
            workHandler.removeMessages(MSG_TIMEOUT);
            // This also drops the delayed completion that finish may have posted.
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
        }
        bleInfoCallback = null;
        versionCallback = null;
        snCallback = null;
        transportListener = null;
        configListener = null;
        running = false;
        connected = false;
        connectCallback = null;
    }

    /**
     * Sends type 2 on the transport channel. Without a device, only a non-null callback hears the
     * error.
     */
    public final void sendData(byte[] data, MSCallback callback) {
        if (null != bleDevice) {
            bleDevice.sendTransportCommand((byte) 2, data, callback);
        } else {
            SdkLogger.logInfo(tag, "msBleDevice is null ");
            if (null != callback) {
                callback.onError(new MSErrorMessage(-1, "device is not connect"));
            }
        }
    }

    /**
     * Reads exactly the first 32 bytes, each cast to a char, so b must hold at least 32 bytes.
     */
    public static String bytesToString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < 32; i++) {
            sb.append(Character.toString((char) b[i]));
        }
        return sb.toString();
    }
}
