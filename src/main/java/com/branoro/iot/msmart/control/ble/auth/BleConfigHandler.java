/*
 * Drives a BLE device through connection setup and exposes the device commands used once it is
 * connected. The commands cover authorization, fault queries, firmware and serial reads, OTA and
 * mode switching. startConfig stores the scan info and callback, sets running, and posts the
 * connect step to a private worker thread, where handleMessage runs each step under a 60-second
 * timeout and posts step changes to the main thread. stopConfig completes the session, while
 * failConfig reports an error and then calls cancel, which tears down the device, listeners and
 * worker thread. Request methods store their result callback in a field before or after writing a
 * command. Device replies come back through the static on* entry points into the handle* parsers,
 * which read those fields and usually post the result to the main thread.
 */
package com.branoro.iot.msmart.control.ble.auth;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.BleDeviceManager;
import com.branoro.iot.msmart.MSBleInfoCallback;
import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.control.ble.MSDeviceDirectConnectCallback;
import com.branoro.iot.msmart.control.ble.bean.FaultDataBean;
import com.branoro.iot.msmart.control.ble.bean.FaultStatusBean;
import com.branoro.iot.msmart.control.ble.bean.MSBleConnectStateType;
import com.branoro.iot.msmart.control.ble.bean.MSDirectConnectBean;
import com.branoro.iot.msmart.control.ble.callback.BleStatusTransportListener;
import com.branoro.iot.msmart.control.ble.callback.IOTACallback;
import com.branoro.iot.msmart.devices.BleDevice;
import com.branoro.iot.msmart.entity.MSDeviceAuthType;
import com.branoro.iot.msmart.entity.MSDeviceOtaMode;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.callback.PacketCallback;
import com.branoro.iot.msmart.model.MSBleScanInfo;

/**
 * Description 蓝牙配网基础类
 **/
public abstract class BleConfigHandler {
    /**
     * The step codes for the worker handler. handleMessage switches on the literals 1, 2 and 3,
     * which equal the initial values of MSG_CONNECT, MSG_STEP_CHECK and MSG_TIMEOUT.
     */
    public static int MSG_CONNECT = 1;
    public static int MSG_STEP_CHECK = 2;
    public static int MSG_TIMEOUT = 3;
    /**
     * Uses the simple name of the concrete subclass, so log lines show which handler wrote them.
     */
    public String TAG = this.getClass().getSimpleName();

    public Context context;

    public MSBleScanInfo scanInfo;

    /**
     * Bound to the HandlerThread made in the constructor, so steps and the timeout run one at a
     * time on that thread. cancel quits its looper.
     */
    public Handler workHandler;

    /**
     * Every user-facing step, completion, error and auth result is posted through this handler so
     * it arrives on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public MSDeviceDirectConnectCallback directConnectCallback;

    public BleStatusTransportListener transportListener;

    public MSDirectConnectBean directConnectBean = new MSDirectConnectBean();

    /**
     * Set by connectDevice and cleared by cancel or disconnectDevice. Every send path checks it
     * for null first.
     */
    public BleDevice device;
    public MSBleInfoCallback bleInfoListener;
    public PacketCallback dataListener;
    public String deviceAddress;

    public MSDataCallback<String> firmwareVersionCallback;
    public MSDataCallback<String> snCallback;
    /**
     * Created lazily by startOta and reused by later calls. It is destroyed and nulled by
     * sendStopCommand and by cancel.
     */
    public BleOtaTask iotaUpdater;

    public MSCallback authCallback;

    public MSDataCallback<Integer> modeSwitchCallback;

    public String firmwareVersion;
    /**
     * Filled by parseVersionResponse. Once it is non-empty, querySerialNumber answers from it
     * without writing to the device.
     */
    public String sn;
    public String extraData;
    public boolean isReady;
    /**
     * Set in startConfig and cleared in cancel. While false, handleMessage drops messages and the
     * send helpers queue nothing.
     */
    public boolean running;

    public abstract void onStepStart();

    public abstract void onStepFinish();

    public abstract void onStepFail();

    public abstract void onDataReceived(int type, byte[] params);

    /**
     * Each instance starts its own worker thread, which lives until cancel quits its looper. Both
     * listeners are built with a reference to this handler.
     */
    public BleConfigHandler() {
        HandlerThread handlerThread = new HandlerThread("BLEConfigThread");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper(), msg -> {
            return handleMessage(msg);
        });

        bleInfoListener = new BleConnectCallback(this);
        dataListener = new ConfigDataListener(this);
    }

    /**
     * Always returns true, so the message counts as handled. Any exception from a step is printed
     * and swallowed, which keeps the worker thread alive.
     */
    private boolean handleMessage(Message msg) {
        if (!isRunning()) {
            return true;
        }
        try {
            switch (msg.what) {
                case 1:
                    // Removing the pending timeout before scheduling a new one restarts the
                    // 60-second window for this step. Only one timeout is ever pending.
                    removeTimeoutMessage();
                    sendTimeoutMessage(60000);
                    notifyStepChange(new MSBleConnectStateType(0, 2));
                    SdkLogger.logInfo("Ble config step change connect");
                    connectDevice();
                    break;
                case 2:
                    SdkLogger.logInfo("Ble config step change check");
                    removeTimeoutMessage();
                    sendTimeoutMessage(60000);
                    // State (1, 2) marks the check step, where (0, 2) marked the connect step.
                    // After it is reported, the subclass does the step's work in onStepStart.
                    notifyStepChange(new MSBleConnectStateType(1, 2));
                    onStepStart();
                    break;
                case 3:
                    // Reached only when no later step removed the timeout within 60 seconds.
                    // failConfig then reports the error and cancels the session.
                    failConfig(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT, "timeout"));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * These static accessors reach into a given handler, so passing null throws
     * NullPointerException.
     */
    public static boolean isHandlerRunning(BleConfigHandler handler) {
        return handler.running;
    }

    public static PacketCallback getDataListener(BleConfigHandler handler) {
        return handler.dataListener;
    }

    public static void removeDataListener(BleConfigHandler handler) {
        handler.unregisterDataListener();
    }

    public static BleOtaTask getOtaTask(BleConfigHandler handler) {
        return handler.iotaUpdater;
    }

    /**
     * With no device, the command is only logged and msCallback is never called.
     */
    private void sendBleData(byte command, byte[] data, MSCallback msCallback) {
        if (device != null) {
            device.sendCommand(command, data, msCallback);
        } else {
            SdkLogger.logDebug(TAG, "msBleDevice is null ");
        }
    }

    /**
     * The write result goes to a WriteDataCallback bound to this handler, not to the caller.
     */
    public final void sendTransportCommand(byte command, byte[] data) {
        if (device != null) {
            device.sendCommand(command, data, new WriteDataCallback(this));
        } else {
            SdkLogger.logDebug(TAG, "msBleDevice is null ");
        }
    }

    // The AI fault channel always uses command 0xA5, whatever is passed in
    private void sendAiCommand(byte command, byte[] data, MSCallback callback) {
        if (device != null) {
            device.sendSpecialData((byte) -91, data, callback);
        } else {
            SdkLogger.logInfo(TAG, "msBleDevice is null ");
        }
    }

    /**
     * Does nothing before startConfig sets running or after cancel clears it.
     */
    public final void sendMessageWhat(int what) {
        if (!running) {
            return;
        }
        Message message = workHandler.obtainMessage(what);
        workHandler.sendMessage(message);
    }

    private void queueMessage(int what) {
        if (!running) {
            return;
        }
        Message message = workHandler.obtainMessage(what);
        workHandler.sendMessage(message);
    }

    /**
     * The delay is fixed at 60000 ms. Callers remove any earlier timeout first.
     */
    private void sendTimeoutMessage(int what) {
        if (!running) {
            return;
        }
        Message message = workHandler.obtainMessage(MSG_TIMEOUT);
        workHandler.sendMessageDelayed(message, 60000L);
    }

    private void notifyStepChange(MSBleConnectStateType newState) {
        if (mainHandler != null) {
            // directConnectCallback is read when the post runs, so if cancel runs first and nulls
            // it, the step change is dropped.
            mainHandler.post(() -> {
                if (directConnectCallback != null) {
                    directConnectCallback.onStepChange(newState);
                }
            });
        }
    }

    private void notifyDirectConnectComplete() {
        if (directConnectCallback != null) {
            directConnectCallback.onComplete(directConnectBean);
        }
    }

    public final void failConfig(MSErrorMessage error) {
        // Removing the timeout first stops a late MSG_TIMEOUT from reporting a second error.
        removeTimeoutMessage();
        if (mainHandler != null) {
            // onError runs before cancel in the same main-thread task, because cancel nulls
            // directConnectCallback.
            mainHandler.post(() -> {
                if (directConnectCallback != null) {
                    directConnectCallback.onError(error);
                }
                cancel();
            });
        }
    }

    private void finishConfig() {
        // The transport channel is enabled before completion is posted, so the client can send
        // transport data from onComplete.
        if (device != null) {
            device.enableTransportChannel();
        }
        if (mainHandler != null) {
            mainHandler.post(() -> {
                notifyDirectConnectComplete();
            });
        }
    }

    private void removeTimeoutMessage() {
        workHandler.removeMessages(MSG_TIMEOUT);
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void startConfig(MSBleScanInfo scanInfo, String address, MSDeviceDirectConnectCallback callback) {
        this.scanInfo = scanInfo;
        this.deviceAddress = address;
        this.directConnectCallback = callback;
        // running must be true before sendMessageWhat, which ignores calls while it is false.
        running = true;
        // The center-certificate check applies only when the protocol version is exactly 3. For
        // example, version 4 skips it. On failure, failConfig cancels the session and the connect
        // step is never queued.
        if (scanInfo.getProVersion() == 3) {
            // 判断证书是否初始化成功
            if (!CertVerifyManager.getInstance().hasCenterCert()) {
                SdkLogger.logError(TAG, "cert init fail!");
                failConfig(new MSErrorMessage(MSErrorCode.CommonConfigErrorCode.CODE_CONFIG_GET_CERT_ERROR, "程序出现异常"));
                return;
            }
        }
        sendMessageWhat(MSG_CONNECT);
    }

    public final void stopConfig() {
        removeTimeoutMessage();
        // If the device still has queued init work, completion is delayed once by 200 ms on the
        // worker thread. After that it finishes regardless of the queue.
        if (device != null && !device.isInitQueueEmpty()) {
            workHandler.postDelayed(() -> finishConfigDelayed(), 200L);
        } else {
            finishConfig();
        }
    }

    private void finishConfigDelayed() {
        finishConfig();
    }

    private void connectDevice() {
        // Connection results arrive through bleInfoListener. The connecting device object is
        // fetched right away, so commands have a target while the link comes up.
        BleDeviceManager.getInstance().connect(context, scanInfo, bleInfoListener);
        if (device == null) {
            device = (BleDevice) BleDeviceManager.getInstance().getConnectingDevice(scanInfo);
        }
    }

    private void disconnectDevice() {
        // The data listener is removed while the device reference is still available to remove it
        // from.
        unregisterDataListener();
        BleDeviceManager.getInstance().disconnect(scanInfo);
        if (device != null) {
            device.disconnect();
            device = null;
        }
    }

    private void unregisterDataListener() {
        if (device != null && dataListener != null) {
            SdkLogger.logInfo(TAG, "unRegisterReciverDataListener");
            device.removeListener(dataListener);
        }
    }

    /**
     * Builds fresh listener instances the same way the constructor does. cancel nulls both fields.
     */
    private void resetListeners() {
        bleInfoListener = new BleConnectCallback(this);
        dataListener = new ConfigDataListener(this);
    }

    private boolean isRunning() {
        return running;
    }

    /**
     * The listener is stored before the write, so the reply handled by parseVersionResponse can
     * find it. Command 99 with 19 zero bytes is the same request querySerialNumber sends.
     * msCallback reports the write, and listener reports the parsed version.
     */
    public final void queryFirmwareVersion(MSDataCallback<String> listener, MSCallback msCallback) {
        if (device != null) {
            firmwareVersionCallback = listener;
            device.sendCommand((byte) 99, new byte[19], msCallback);
        } else {
            msCallback.onError(new MSErrorMessage(-1, "device is not connect"));
        }
    }

    public final boolean startOta(String localFilePath, IOTACallback callback) {
        // The MTU check runs only for protocol version 3 or higher with a connected device. For
        // example, an MTU of 23 is below 48, so the call fails with -6 and returns false.
        if (scanInfo != null && scanInfo.getProVersion() >= 3) {
            if (device != null) {
                if (device.getMtuSize() < 48) {
                    callback.onError(new MSErrorMessage(-6, "the mobbile device not support version"));
                    return false;
                }
            }
        }
        // The task captures whatever device is set on first use. Later calls reuse that task.
        if (iotaUpdater == null) {
            iotaUpdater = new BleOtaTask(device, callback);
        }
        iotaUpdater.start(localFilePath);
        return true;
    }

    public final void sendStopCommand(MSCallback stopCallback) {
        if (device != null) {
            // The local OTA task is destroyed before the single byte 8 is written to the device.
            if (iotaUpdater != null) {
                iotaUpdater.destroy();
                iotaUpdater = null;
            }
            device.sendData(new byte[]{8}, stopCallback);
        } else {
            stopCallback.onError(new MSErrorMessage(-1, "device is not connect"));
        }
    }

    public final void switchModuleMode(String mode, String updateDate, MSDataCallback<Integer> listener) {
        SdkLogger.logInfo(TAG, "switchModuleMode mode : " + mode + " , time : " + updateDate);
        try {
            // Both strings must parse as decimal ints. For example, "abc" makes parseInt throw,
            // and listener receives error -1 with the exception message.
            MSDeviceOtaMode otaMode = MSDeviceOtaMode.getOtaMode(Integer.parseInt(mode));
            int time = Integer.parseInt(updateDate);
            sendBleData((byte) 0x0B, new byte[]{}, new SwitchModuleModeCallback(this, listener));
        } catch (Exception e) {
            listener.onError(new MSErrorMessage(-1, e.getMessage()));
        }
    }

    public final void queryAuthStatus(MSDataCallback<MSDeviceAuthType> authCallback) {
        SdkLogger.logInfo(TAG, "queryAuthStatus");
        // The device answers through onAuthResponse with a first byte of 0x01. The status callback
        // is stored for that reply.
        sendBleData((byte) 102, new byte[]{}, new QueryAuthStatusCallback(this, authCallback));
        this.authStatusCallback = authCallback;
    }

    /**
     * authStatusCallback receives type-0x01 auth replies. authStartCallback receives the type
     * reported through handleAuthTypeReport.
     */
    public MSDataCallback<MSDeviceAuthType> authStatusCallback;
    public MSDataCallback<MSDeviceAuthType> authStartCallback;

    public final void startAuthenticRight(MSDeviceAuthType type, MSCallback authCallback, MSDataCallback<MSDeviceAuthType> callback) {
        SdkLogger.logInfo(TAG, "startAuthenticRight");
        // Sends the same command 102 as queryAuthStatus. Its outcome comes back as a type-0x02
        // reply to authCallback.
        sendBleData((byte) 102, new byte[]{}, new StartAuthRightCallback(this, authCallback));
        this.authCallback = authCallback;
        this.authStartCallback = callback;
    }

    public static void onAuthResponse(BleConfigHandler handler, byte[] values) {
        handler.handleAuthResponse(values);
    }

    /**
     * Byte 0 selects the reply kind. For 0x01, byte 1 is the auth type and at least 2 bytes are
     * needed. For 0x02, byte 2 is the result and at least 3 bytes are needed. Shorter frames are
     * ignored.
     */
    private void handleAuthResponse(byte[] values) {
        if (values == null || values.length == 0) {
            return;
        }
        SdkLogger.logInfo("xxx", "analysisBleAuth========" + ByteUtils.toHexString(values));
        if (values[0] == 0x01) {
            if (values.length < 2) {
                return;
            }
            if (authStatusCallback != null && mainHandler != null) {
                mainHandler.post(() -> {
                    notifyAuthStatus(values);
                });
            }
        } else if (values[0] == 0x02) {
            if (values.length < 3) {
                return;
            }
            // Failure is reported on the calling thread, while success is posted to the main
            // thread. For example, {0x02, 0x00, 0x00} calls onError directly.
            if (values[2] != 0x01) {
                if (authCallback != null) {
                    authCallback.onError(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_REPORT_AUTH_FAILED, "module return error"));
                    return;
                }
            }
            if (values[2] == 0x01) {
                if (authCallback != null && mainHandler != null) {
                    mainHandler.post(() -> {
                        notifyAuthSuccess();
                    });
                }
            }
        }
    }

    private void notifyAuthSuccess() {
        // Runs on the main thread. authCallback was checked non-null before the post.
        authCallback.onComplete();
    }

    public static void onFaultReport(BleConfigHandler handler, byte[] params) {
        handler.handleFaultReport(params);
    }

    private void handleFaultReport(byte[] params) {
        if (params == null || params.length == 0) {
            return;
        }

        // A status reply carries the has-data flag in byte 2 and an optional status type in byte
        // 3. For example, {0x00, 0x01, 0x01, 0x05} gives hasData true and type 5. The callback
        // runs on the calling thread.
        if (params[0] == 0x00) {
            SdkLogger.logInfo(TAG, "" + ByteUtils.toHexString(params));
            if (params.length < 3) return;
            FaultStatusBean statusBean = new FaultStatusBean();
            if (params[2] == 0) {
                statusBean.setHasData(false);
            } else {
                statusBean.setHasData(true);
                if (params.length >= 4) statusBean.setFaultStatusType(params[3]);
            }

            if (faultStatusCallback != null) {
                faultStatusCallback.onComplete(statusBean);
            }
        } else if (params[0] == 0x01) {
            // A data reply holds the type in byte 2, the has-next flag in byte 3, the block number
            // in byte 4, the start packet in bytes 5 to 8 and the offset in bytes 9 and 10. The
            // payload follows from byte 11, so a 15-byte frame carries 4 data bytes. Frames
            // shorter than 11 bytes throw here, are logged, and reach no callback.
            try {
                FaultDataBean faultDataBean = new FaultDataBean();
                faultDataBean.setFaultDataType(params[2]);
                faultDataBean.setHasNext(params[3] == 0x01);
                faultDataBean.setBlockNum(params[4]);
                byte[] startPackNum = new byte[4];
                System.arraycopy(params, 5, startPackNum, 0, 4);
                faultDataBean.setStartPackNum(ByteUtils.bytesToInt(startPackNum));
                byte[] dataOffset = new byte[2];
                System.arraycopy(params, 9, dataOffset, 0, 2);
                faultDataBean.setDataOffset(ByteUtils.bytesToShort(dataOffset));
                byte[] data = new byte[params.length - 11];
                System.arraycopy(params, 11, data, 0, data.length);
                faultDataBean.setData(data);
                if (faultDataCallback != null) {
                    faultDataCallback.onComplete(faultDataBean);
                }
            } catch (Exception e) {
                SdkLogger.logError(TAG, "analysisAIErrorData error:" + e.getMessage());
            }
        }
    }

    public final void queryFaultStatus(MSDataCallback<FaultStatusBean> callback) {
        // Allowed only when the scan info reports AI fault support. Otherwise the callback gets
        // error -1 and nothing is sent.
        if (scanInfo == null || !scanInfo.isSupportAiError()) {
            callback.onError(new MSErrorMessage(-1, "do not support ai queryFault status"));
            return;
        }
        //status    0x00 - 故障状态, 0x01 - 故障数据
        byte[] data = new byte[]{0x00, 0x01};
        sendAiCommand((byte) -91, data, new QueryFaultStatusCallback(this, callback));
    }

    /**
     * 读取设备故障数据
     */
    public final void queryFaultData(int status, int type, int blockNum, int dataOffset, MSDataCallback<FaultDataBean> callback) {
        if (scanInfo == null || !scanInfo.isSupportAiError()) {
            callback.onError(new MSErrorMessage(-1, "do not support ai queryFault status"));
            return;
        }
        // The 10-byte request is marker 0x01, then 0x01, then status and type as their low 8 bits,
        // then a 4-byte block number and a 2-byte offset. For example, an offset of 70000 is cast
        // to a short and keeps its low 16 bits, which is 4464.
        byte[] data = new byte[10];
        data[0] = 0x01;
        data[1] = 0x01;
        data[2] = (byte) status;
        data[3] = (byte) type;
        byte[] numBytes = ByteUtils.intToBytes(blockNum);
        System.arraycopy(numBytes, 0, data, 4, 4);
        byte[] offsetBytes = ByteUtils.shortToBytes((short) dataOffset);
        System.arraycopy(offsetBytes, 0, data, 8, 2);
        sendAiCommand((byte) -91, data, new ReadFaultDataCallback(this, callback));
    }

    /**
     * These callbacks receive the results parsed in handleFaultReport. They are assigned through
     * the static setters below.
     */
    public MSDataCallback<FaultStatusBean> faultStatusCallback;
    public MSDataCallback<FaultDataBean> faultDataCallback;

    public final void setTransportListener(BleStatusTransportListener listener) {
        this.transportListener = listener;
    }

    public static BleStatusTransportListener getTransportListener(BleConfigHandler handler) {
        return handler.transportListener;
    }

    private void clearTransportListener() {
        this.transportListener = null;
    }

    /**
     * Casts each byte straight to a char and reads at most 32 bytes. Zero padding stays in the
     * string as NUL characters.
     */
    public String bytesToString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < 32 && i < b.length; i++) {
            sb.append(Character.toString((char) b[i]));
        }
        return sb.toString();
    }

    /**
     * A reply with byte 0 equal to 0x00 holds the serial number in bytes 1 to 32, a version length
     * in byte 39 and the version from byte 40 on. For example, a 45-byte frame with byte 39 set to
     * 5 yields 5 version bytes, because 40 + 5 ≤ 45. When a frame lacks these fields, values from
     * an earlier reply stay in place.
     */
    public final void parseVersionResponse(byte[] baseData) {
        if (baseData != null && baseData.length > 0 && baseData[0] == 0x00) {
            if (baseData.length >= 33) {
                byte[] snBy = new byte[32];
                System.arraycopy(baseData, 1, snBy, 0, snBy.length);
                sn = bytesToString(snBy);
            }
            if (baseData.length > 39) {
                byte[] versionLength = new byte[1];
                versionLength[0] = baseData[39];
                // The length byte is signed, so values of 0x80 and above are negative and skipped.
                // The bounds check keeps the copy inside the frame.
                if (versionLength[0] >= 0 && 40 + versionLength[0] <= baseData.length) {
                    byte[] versionBt = new byte[versionLength[0]];
                    System.arraycopy(baseData, 40, versionBt, 0, versionBt.length);
                    firmwareVersion = ByteUtils.bytesToString(versionBt);
                }
            }
        }

        // Each pending callback fires once and is then cleared. An empty value is reported as an
        // error.
        if (firmwareVersionCallback != null) {
            if (!TextUtils.isEmpty(firmwareVersion)) {
                firmwareVersionCallback.onComplete(firmwareVersion);
            } else {
                firmwareVersionCallback.onError(new MSErrorMessage(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_GET_MODULE_VERSION_FAILED, "read firmware error"));
            }
            firmwareVersionCallback = null;
        }

        if (snCallback != null) {
            if (!TextUtils.isEmpty(sn)) {
                snCallback.onComplete(sn);
            } else {
                snCallback.onError(new MSErrorMessage(MSErrorCode.OTAErrorCode.CODE_BLE_OTA_GET_MODULE_VERSION_FAILED, "read sn error"));
            }
            snCallback = null;
        }
    }

    public final void sendRawData(byte[] data, MSCallback callback) {
        if (device != null) {
            // Wraps the data as transport command 0x02. With no device, callback is never called.
            device.sendTransportCommand((byte) 0x02, data, callback);
        } else {
            SdkLogger.logInfo(TAG, "msBleDevice is null ");
        }
    }

    /**
     * Returns its argument so the caller can assign and use it in one expression.
     */
    public static MSDataCallback<Integer> setModeSwitchCallback(BleConfigHandler handler, MSDataCallback<Integer> modeSwitchCallback) {
        handler.modeSwitchCallback = modeSwitchCallback;
        return modeSwitchCallback;
    }

    private void notifyAuthStatus(byte[] params) {
        // Runs on the main thread. handleAuthResponse already ensured the frame has at least 2
        // bytes, so byte 1 is present.
        authStatusCallback.onComplete(MSDeviceAuthType.getAuthType(params[1]));
    }

    public static MSDataCallback<FaultStatusBean> setFaultStatusCallback(BleConfigHandler handler, MSDataCallback<FaultStatusBean> faultStatusCallback) {
        handler.faultStatusCallback = faultStatusCallback;
        return faultStatusCallback;
    }

    public static MSDataCallback<FaultDataBean> setFaultDataCallback(BleConfigHandler handler, MSDataCallback<FaultDataBean> faultDataCallback) {
        handler.faultDataCallback = faultDataCallback;
        return faultDataCallback;
    }

    public static void onAuthTypeReport(BleConfigHandler handler, byte[] params) {
        handler.handleAuthTypeReport(params);
    }

    private void handleAuthTypeReport(byte[] params) {
        // The auth type sits at index 4, so frames shorter than 5 bytes are dropped.
        if (params == null || params.length < 5) {
            return;
        }
        if (authStartCallback != null) {
            MSDeviceAuthType authType = MSDeviceAuthType.getAuthType(params[4]);
            if (mainHandler != null) {
                mainHandler.post(() -> notifyAuthType(authType));
            }
        }
    }

    private void notifyAuthType(MSDeviceAuthType authType) {
        authStartCallback.onComplete(authType);
    }

    public static void onModeSwitchResponse(BleConfigHandler handler, byte[] params) {
        handler.handleModeSwitchResponse(params);
    }

    private void handleModeSwitchResponse(byte[] params) {
        if (modeSwitchCallback == null) {
            return;
        }
        if (params == null || params.length < 2) {
            return;
        }
        // Only frames starting with 0x02 are handled. Byte 1 equal to 0x01 means no validation and
        // 0x02 means not supported. Any other value, such as 0x00, reports success as 0.
        if (params[0] == 0x02) {
            if ((params[1] == 0x01)) {
                if (mainHandler != null) {
                    mainHandler.post(() -> notifyModeNoValidation());
                }
            } else if ((params[1] == 0x02)) {
                if (mainHandler != null) {
                    mainHandler.post(() -> notifyModeNotSupported());
                }
            } else {
                if (mainHandler != null) {
                    mainHandler.post(() -> notifyModeSwitchSuccess());
                }
            }
        }
    }

    private void notifyModeSwitchSuccess() {
        modeSwitchCallback.onComplete(0);
    }

    private void notifyModeNotSupported() {
        modeSwitchCallback.onError(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SWITCH_MODE_DOES_NOT_SUPPORT));
    }

    private void notifyModeNoValidation() {
        modeSwitchCallback.onError(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SWITCH_MODE_NO_VALIDATION));
    }

    public final void queryDeviceStatus(MSCallback restartCallback) {
        if (device != null) {
            // With no device nothing is sent and restartCallback is never called.
            device.sendRestartCommand(new OtaRestartCallback(this, restartCallback));
        }
    }

    public final void querySerialNumber(MSDataCallback<String> listener, MSCallback msCallback) {
        // A cached serial number answers synchronously, with msCallback called before listener.
        if (!TextUtils.isEmpty(sn)) {
            msCallback.onComplete();
            listener.onComplete(sn);
        } else if (device != null) {
            snCallback = listener;
            device.sendCommand((byte) 99, new byte[19], msCallback);
        } else {
            msCallback.onError(new MSErrorMessage(-1, "device is not connect"));
        }
    }

    public final void queryAuthType(MSCallback msCallback, MSDataCallback<MSDeviceAuthType> listener) {
        // Both callbacks are wrapped in one SetAuthCallback, which goes through queryAuthStatus.
        queryAuthStatus(new SetAuthCallback(this, msCallback, listener));
    }

    public final boolean isReady() {
        return isReady;
    }

    public final MSDirectConnectBean getDirectConnectBean() {
        return directConnectBean;
    }

    public final void cancel() {
        SdkLogger.logInfo(TAG, "cancel");
        // The listener is removed before the device is disconnected and nulled, since removal
        // needs the device.
        unregisterDataListener();
        BleDeviceManager.getInstance().disconnect(scanInfo);
        if (device != null) {
            device.disconnect();
            device = null;
        }

        if (workHandler != null) {
            workHandler.removeMessages(MSG_CONNECT);
            workHandler.removeMessages(MSG_STEP_CHECK);
            workHandler.removeMessages(MSG_TIMEOUT);
            // This clears every pending message and runnable, including a delayed
            // finishConfigDelayed. Quitting the looper ends the constructor's thread, so messages
            // sent later are not delivered.
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
        }

        if (iotaUpdater != null) {
            iotaUpdater.destroy();
            iotaUpdater = null;
        }
        bleInfoListener = null;
        firmwareVersionCallback = null;
        snCallback = null;
        dataListener = null;
        transportListener = null;
        // With running false, sendMessageWhat and the timeout helper do nothing from here on.
        running = false;
        isReady = false;
        directConnectCallback = null;
    }

}
