/*
 * Drives a three-step BLE setup of one device: connect, read its serial and version data, then
 * write a random 16-byte bind token. Afterwards it relays auth check and auth set exchanges to
 * caller callbacks. executeStep starts each step with a 60 second timeout. Replies arriving in
 * onDataReceived fill the shared device and advance the step. A failed or timed-out step goes
 * through handleFailure, which may restart from the connect step. Auth requests from
 * onStateChanged are accepted only after the bind reply has set bound, and their results are
 * posted to the handler.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigAdapter;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.config.auth.AuthTypeHolder;
import com.branoro.iot.msmart.config.auth.ConfigAction;
import com.branoro.iot.msmart.config.ble.params.BleConfigStep;
import com.branoro.iot.msmart.config.ble.params.MSBLEBindActionType;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSDeviceAuthType;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.event.MSEvent;
import com.branoro.iot.msmart.event.MSEventCenter;
import com.branoro.iot.msmart.local.bits.TransportResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * BLE config task that connects to the device, reads its SN, writes a bind token
 * and handles auth check / auth set requests afterwards.
 */
public final class BleComboConfigTask extends BleConfigTask {

    /**
     * Number of reconnect retries made so far; handleFailure stops retrying once it reaches 3.
     */
    public int retryCount;
    /**
     * The first step built by createSteps, kept so handleFailure can restart the sequence from it.
     */
    public BleConfigStep connectStep;
    /**
     * Set by onStateChanged; receives auth set outcomes and error reports, including the connect
     * failure sent from handleFailure.
     */
    public MSDataCallback<AuthTypeHolder> authCallback;
    /**
     * Set by onStateChanged; receives the auth type from query replies (type 102) and from type 13
     * reports.
     */
    public MSDataCallback<AuthTypeHolder> queryCallback;
    /**
     * Set only after a successful bind reply; onStateChanged refuses auth actions while it is
     * false.
     */
    public boolean bound = false;

    /**
     * Lets QueryAuthCallback and SetAuthCallback read authCallback when an error occurs, so they
     * reach a callback replaced by a later onStateChanged.
     */
    public static MSDataCallback getAuthCallback(BleComboConfigTask task) {
        return task.authCallback;
    }

    /**
     * Packs the UUID as 16 big-endian bytes with the high 64 bits first; a high half of
     * 0x0102030405060708 yields bytes 01 to 08, followed by the low half. Writing to an in-memory
     * stream does not fail in practice, so the catch only logs.
     */
    public static byte[] uuidToBytes(UUID uuid) {
        ByteArrayOutputStream bb = new ByteArrayOutputStream(16);
        DataOutputStream dos = new DataOutputStream(bb);

        try {
            dos.writeLong(uuid.getMostSignificantBits());
            dos.writeLong(uuid.getLeastSignificantBits());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bb.toByteArray();
    }

    /**
     * Runs on the handler thread; query replies and type 13 reports both end in queryCallback,
     * while the auth set acknowledgement uses authCallback.
     */
    private void notifyAuthStatus(final AuthTypeHolder holder) {
        queryCallback.onComplete(holder);
    }

    private void notifyAuthenticWait(final AuthTypeHolder holder) {
        authCallback.onComplete(holder);
    }

    private void notifyAuthResult(final AuthTypeHolder holder) {
        queryCallback.onComplete(holder);
    }

    /**
     * send query auth cmd to device
     */
    private void resetCallbacks() {
        SdkLogger.logInfo("xxx", "queryAuthStatus");
        // Sends command 0x66 (102) with sub-command 0x01; the device answers later in
        // onDataReceived as type 102 with data[0] == 1, while QueryAuthCallback reports only
        // whether the frame could be sent.
        sendDataWithCallback((byte) 0x66, new byte[]{0x01}, new QueryAuthCallback(this));
    }

    private void startFirstStep() {
        // The SN request is a type 99 frame of 19 zero bytes; the reply, also type 99, is parsed
        // in onDataReceived.
        byte[] data = new byte[19];
        sendData((byte) 99, data);
    }

    private void startAuthenticRight(final MSDeviceAuthType authType) {
        SdkLogger.logInfo("xxx", "startAuthenticRight");
        // Sub-command 0x02 followed by the auth type's value; the device answers as type 102 with
        // data[0] == 2 and the status in data[2].
        sendDataWithCallback((byte) 0x66, new byte[]{0x02, (byte) authType.value}, new SetAuthCallback(this));
    }

    private void markBound(final boolean bound) {
        this.bound = true;
    }

    private void sendBindToken() {
        byte[] token;
        try {
            // The token is 16 random bytes from a random UUID; the fallback uses the UUID's string
            // bytes, of which only the first 16 are copied below.
            token = uuidToBytes(UUID.randomUUID());
        } catch (Throwable throwable) {
            token = UUID.randomUUID().toString().getBytes();
        }

        // Frame layout, 19 bytes in all: byte 0 is 0x03, byte 1 is 0x01, byte 2 is 0x02 for
        // BIND_WITHOUT_AUTH or 0x01 otherwise, and bytes 3 to 18 hold the token.
        byte[] tmp = new byte[19];
        tmp[0] = 0x03;
        tmp[1] = 0x01;
        if (bleConfigParams.getBindActionType() == MSBLEBindActionType.BIND_WITHOUT_AUTH) {
            tmp[2] = 0x02;
        } else {
            tmp[2] = 0x01;
        }
        System.arraycopy(token, 0, tmp, 3, 16);
        // The hex form is kept in the params so the type 4 success reply can copy it onto the
        // device as its BLE token.
        bleConfigParams.setToken(ByteUtils.toHexString(token));
        SdkLogger.logInfo("xxxxbind", "token generated");
        sendData((byte) 4, tmp);
    }

    private boolean isBound() {
        return bound;
    }

    private void analysisDeviceBindState(byte[] data) {
        SdkLogger.logInfo("xxxx", "analysisDeviceBindState:绑定状态" + ByteUtils.bytesToHex(data));
        // Success needs at least four bytes with byte 3 equal to 0x01; anything else fails the
        // task without retry.
        if (data.length > 3 && data[3] == (byte) 0x01) {
            SdkLogger.logInfo("xxxx", "analysisDeviceBindState:bind device success.");
            device.setBleToken(bleConfigParams.getToken());
            bound = true;
            advanceStep(MSConfigStepName.BLE_SENDTOKEN);
            return;
        }
        SdkLogger.logInfo("xxxx", "analysisDeviceBindState:bind device failed.");
        handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_TOKEN_FAILED, "写绑定码失败"), false, false);
    }

    private void analysisDeviceState(byte[] data) {
        SdkLogger.logInfo("xxxx", "analysisDeviceState:" + ByteUtils.bytesToHex(data));
        // Expected reply: byte 0 is 0x00, bytes 1 to 32 are the SN, byte 39 is the version length
        // n, and the version starts at index 40. The two subtype bytes at 41+n are little-endian,
        // and the OTA flag is in byte 43+n. For n = 2 the frame needs at least 45 bytes, and
        // subtype bytes 0x34,0x12 give "4660".
        if (data.length > 39 && data[0] == 0x00) {
            byte[] sn = new byte[32];
            System.arraycopy(data, 1, sn, 0, sn.length);
            String deviceSN = bytesToString(sn);
            device.setDeviceSN(deviceSN);

            int versionSize = data[39];
            // A negative length byte skips the version, subtype and OTA parsing, yet the step
            // still advances with the SN set.
            if (versionSize >= 0 && data.length >= (39 + 1 + 1 + versionSize + 2)) {
                byte[] version = new byte[versionSize];
                System.arraycopy(data, 40, version, 0, version.length);
                String protocolVersion = ByteUtils.bytesToHex(version);
                device.setProtocolVersion(protocolVersion);

                byte[] subtypes = new byte[2];
                System.arraycopy(data, 39 + 1 + 1 + versionSize, subtypes, 0, 2);
                String deviceSubtype = String.valueOf(((subtypes[0] & 0xff) | (subtypes[1] << 8 & 0xff00)));
                device.setDeviceSubtype(deviceSubtype);

                if (data.length > (43 + versionSize)) {
                    device.setSupportBleOTA(TransportResult.isBitSet(data[43 + versionSize], 0));
                }
            }

            advanceStep(MSConfigStepName.BLE_GET_SN);

            SdkLogger.logInfo("xxxx", "analysisDeviceState:查询sn" + ByteUtils.bytesToHex(data));
        }
    }

    private void analysisBleAuth(byte[] data) {
        SdkLogger.logInfo("xxx", "analysisBleAuth========" + ByteUtils.bytesToHex(data));
        // Sub-command 0x01 is a query reply carrying the auth type in byte 1. Sub-command 0x02 is
        // an auth set reply whose byte 2 is 1 for the waiting state; any other value is reported
        // as an error.
        if (data.length > 1 && data[0] == (byte) 0x01) {
            if (queryCallback != null) {
                final AuthTypeHolder authTypeHolder = new AuthTypeHolder();
                authTypeHolder.setAuthType(MSDeviceAuthType.getAuthType(data[1]));

                if (handler != null) {
                    handler.post(() -> notifyAuthStatus(authTypeHolder));
                }
            }
        } else if (data.length > 2 && data[0] == (byte) 2) {
            // The error is delivered on the calling thread, while the waiting state is posted to
            // the handler.
            if (data[2] != 1 && authCallback != null) {
                authCallback.onError(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_REPORT_AUTH_FAILED, "module return error"));
            }

            if (data[2] == 1 && authCallback != null) {
                final AuthTypeHolder authTypeHolder = new AuthTypeHolder();
                authTypeHolder.setAuthType(MSDeviceAuthType.MSDeviceAuthenticWait);

                if (handler != null) {
                    handler.post(() -> notifyAuthenticWait(authTypeHolder));
                }
            }
        }
    }

    private void analysisAuthResult(byte[] data) {
        // The auth type sits in byte 4; frames of five bytes or fewer are ignored.
        if (queryCallback != null && data.length > 4) {
            final AuthTypeHolder authTypeHolder = new AuthTypeHolder();
            authTypeHolder.setAuthType(MSDeviceAuthType.getAuthType(data[4]));

            if (handler != null) {
                handler.post(() -> notifyAuthResult(authTypeHolder));
            }
        }
    }

    @Override
    public final void onDataReceived(int type, byte[] data) {
        // Dispatch by message type: 99 is the SN reply, 4 the bind reply, 102 the auth command
        // replies and 13 an auth type report. Other types, and SN replies that do not match, are
        // ignored, which leaves the step timeout to end the wait.
        SdkLogger.logInfo("xxxx", "reciverBleData msgType=" + type + "  data=" + Arrays.toString(data));

        if (data != null) {
            if (type == 99) {
                String deviceSN;
                SdkLogger.logInfo("xxxx", "analysisDeviceState:" + ByteUtils.bytesToHex(data));
                // Same layout, bounds checks and worked example as analysisDeviceState.
                if (data.length > 39 && data[0] == 0x00) {
                    byte[] sn = new byte[32];
                    System.arraycopy(data, 1, sn, 0, sn.length);
                    deviceSN = bytesToString(sn);
                    device.setDeviceSN(deviceSN);
                    byte[] version;

                    int versionSize = data[39];
                    if (versionSize >= 0 && data.length >= (39 + 1 + 1 + versionSize + 2)) {
                        version = new byte[versionSize];
                        System.arraycopy(data, 40, version, 0, version.length);
                        String protocolVersion = ByteUtils.bytesToHex(version);
                        device.setProtocolVersion(protocolVersion);

                        byte[] subtypes = new byte[2];
                        //截取2位，
                        System.arraycopy(data, 39 + 1 + 1 + versionSize, subtypes, 0, 2);
                        String deviceSubtype = String.valueOf(((subtypes[0] & 0xff) | (subtypes[1] << 8 & 0xff00)));

                        device.setDeviceSubtype(deviceSubtype);

                        if (data.length > (43 + versionSize)) {
                            device.setSupportBleOTA(TransportResult.isBitSet(data[43 + versionSize], 0));
                        }
                    }

                    advanceStep(MSConfigStepName.BLE_GET_SN);

                    SdkLogger.logInfo("xxxx", "analysisDeviceState:查询sn" + ByteUtils.bytesToHex(data));
                }

            } else if (type == 4) {
                SdkLogger.logInfo("xxxx", "analysisDeviceBindState:绑定状态" + ByteUtils.bytesToHex(data));
                // Success stores the token made by sendBindToken on the device and sets bound
                // before advancing, which unlocks onStateChanged.
                if (data.length > 3 && data[3] == (byte) 0x01) {
                    SdkLogger.logInfo("xxxx", "analysisDeviceBindState:bind device success.");
                    device.setBleToken(bleConfigParams.getToken());
                    markBound(true);
                    advanceStep(MSConfigStepName.BLE_SENDTOKEN);
                } else {
                    SdkLogger.logInfo("xxxx", "analysisDeviceBindState:bind device failed.");
                    handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_TOKEN_FAILED, "写绑定码失败"), false, false);
                }
            } else if (type == 102) {
                SdkLogger.logInfo("xxx", "analysisBleAuth========" + ByteUtils.bytesToHex(data));
                // Same sub-command handling as analysisBleAuth, including the error reported on
                // the calling thread.
                if (data.length > 1 && data[0] == (byte) 0x01) {

                    if (queryCallback != null) {
                        final AuthTypeHolder authTypeHolder = new AuthTypeHolder();
                        authTypeHolder.setAuthType(MSDeviceAuthType.getAuthType(data[1]));

                        if (handler != null) {
                            handler.post(() -> notifyAuthStatus(authTypeHolder));
                        }
                    }
                } else if (data.length > 2 && data[0] == (byte) 2) {
                    if (data[2] != 1 && authCallback != null) {
                        authCallback.onError(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_REPORT_AUTH_FAILED, "module return error"));
                    }

                    if (data[2] == 1 && authCallback != null) {
                        final AuthTypeHolder authTypeHolder = new AuthTypeHolder();
                        authTypeHolder.setAuthType(MSDeviceAuthType.MSDeviceAuthenticWait);

                        if (handler != null) {
                            handler.post(() -> notifyAuthenticWait(authTypeHolder));
                        }
                    }

                }
            } else if (type == 13) {
                if (queryCallback != null && data.length > 4) {

                    final AuthTypeHolder authTypeHolder = new AuthTypeHolder();
                    authTypeHolder.setAuthType(MSDeviceAuthType.getAuthType(data[4]));

                    if (handler != null) {
                        handler.post(() -> notifyAuthResult(authTypeHolder));
                    }
                }
            }

        } else {
            SdkLogger.logError("xxxx", "analysisReadBuffer bodyDecode == null");
        }
    }

    @Override
    public final synchronized void onStateChanged(final ConfigAction action, final MSDataCallback<AuthTypeHolder> authCallback, final MSDataCallback<AuthTypeHolder> queryCallback) {
        // A null action type fails here; each rejection reports through authCallback, which must
        // therefore not be null.
        if (!(action.getActionType() instanceof ConfigAction.ActionType)) {
            authCallback.onError(new MSErrorMessage(MSErrorCode.InternalErrorCode.CODE_CONFIG_ACTIONTYP_UNSUPPORT, "task is release"));
            return;
        }
        if (!isBound()) {
            authCallback.onError(new MSErrorMessage(MSErrorCode.InternalErrorCode.CODE_CONFIG_ACTIONTYP_UNSUPPORT, "task has not bind"));
            return;
        }

        // Each call replaces both callbacks, so replies to an earlier request go to the latest
        // callers.
        this.authCallback = authCallback;
        this.queryCallback = queryCallback;

        ConfigAction.ActionType actionType = action.getActionType();

        // Other action types store the callbacks but send nothing.
        if (actionType == ConfigAction.ActionType.BleComboAuthCheck) {
            resetCallbacks();
        } else if (actionType == ConfigAction.ActionType.BleComboAuthSet) {
            final MSDeviceAuthType authType = action.getAuthType();
            startAuthenticRight(authType);
        }
    }

    @Override
    public final void executeStep(final BleConfigStep step) {
        // Clears the previous step's timer first so that it cannot fail the step now starting.
        removeTimeoutMessage();
        switch (step.getStepName()) {
            case BLE_CONNECT:
                // Every step gets 60 seconds, and onStepTimeout reports expiry as a failure that
                // is not retried; this step proceeds when onConnected fires.
                sendStepTimeout(60000, step);
                connectDevice();
                break;
            case BLE_GET_SN:
                sendStepTimeout(60000, step);
                startFirstStep();
                break;

            case BLE_SENDTOKEN:
                sendStepTimeout(60000, step);
                sendBindToken();
                break;
            // Unknown step names start no timer and send nothing.
            default:
                break;
        }
    }

    @Override
    public final void notifyComplete(MSDevice device) {
        // The callback is read now but invoked on the handler; a ConfigTaskCallback is completed
        // through onCompleteWithOutRelease, and any other callback through onComplete.
        final MSProgressCallback callback = getCallback();
        handler.post(() -> {
            if (callback != null) {
                if (callback instanceof MSDeviceConfigAdapter.ConfigTaskCallback) {
                    ((MSDeviceConfigAdapter.ConfigTaskCallback) callback).onCompleteWithOutRelease(device);
                } else {
                    callback.onComplete(device);
                }
            }
        });
    }

    @Override
    public final synchronized void handleFailure(MSErrorMessage errorMessage, boolean allowRedirect, boolean retry) {
        //判断重试条件
        if (!state.isRetryable() || !retry || retryCount >= 3) {
            // authCallback hears of the failure before the base class handles it.
            if (authCallback != null) {
                authCallback.onError(new MSErrorMessage(MSErrorCode.InternalErrorCode.CODE_CONFIG_ACTIONTYP_UNSUPPORT, "ble connect fail"));
            }
            super.handleFailure(errorMessage, allowRedirect, retry);
        } else {  //如果重试的话，就恢复到初始状态，然后在开始执行。
            SdkLogger.logInfo("Device ble config step " + currentStep.getStepName() + "failed:  to retry");
            // Retry path: disconnect, make the connect step current again and rerun it after 2
            // seconds; the cap allows at most 3 restarts.
            disconnectDevice();
            sendStepMessageDelayed(1, currentStep = connectStep, 2000);
            retryCount++;
        }
    }

    /**
     * send last data but no response
     *
     * @param step the step that timed out
     */
    @Override
    public final void onStepTimeout(BleConfigStep step) {
        // Timeouts are reported without redirect or retry.
        handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT, step.getStepName().name() + " timeout"), false, false);
    }

    /**
     * 监听连接回调
     */
    @Override
    public final void onConnected() {
        // The connect step completes on the connection callback rather than on a data reply.
        proceedToNextStep();
    }

    @Override
    public final synchronized void onSuccess() {
        SdkLogger.logInfo(tag, "Device ble config step complete ");
        // Two tracker events mark completion; the device's SSID is attached, or a fixed marker
        // when there is no device.
        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1001, "LOGTRACKER", "transaction",
                "SLKNETCONFIG", "key", "BleConfigComplete", "value", device == null ? "deviceSSIDNull" : device.getDeviceSSID()));
        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1002, "LOGTRACKER", "transaction", "SLKNETCONFIG"));
        // The state is set to complete before the callback is posted.
        state = ConfigState.STATE_COMPLETE;
        notifyComplete(device);
    }

    @Override
    public final BleConfigStep[] createSteps() {
        // The array order fixes the flow: connect, read the SN, then write the token.
        BleConfigStep[] steps = new BleConfigStep[3];
        connectStep = new BleConfigStep(MSConfigStepName.BLE_CONNECT, 0);
        steps[0] = connectStep;
        steps[1] = new BleConfigStep(MSConfigStepName.BLE_GET_SN, 0);
        steps[2] = new BleConfigStep(MSConfigStepName.BLE_SENDTOKEN, 0);
        return steps;
    }
}
