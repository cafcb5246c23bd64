/*
 * Configures a device for a wired network connection over BLE in four ordered steps: connect,
 * query the serial number with command 99, send a configuration payload with command 105, then
 * search for the device through a WanDeviceFinder session until it is found or times out. Device
 * replies come in through onDataReceived and are dispatched by command type; success replies
 * advance to the next step, and failures go through handleFailure, which can restart from the
 * connect step. Once wifiInfoSent is set, later BLE-side steps are replaced by a reset command.
 * During the search, lastErrorCode collects the code reported if the search fails, and a watchdog
 * restarts a search that stops responding. A module report of an unplugged cable fails the send
 * step, and resumeConfig resends the payload once the cable is reported as plugged in.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.BleDeviceManager;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.http.params.ErrorReporter;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config3.RandomCodeManager;
import com.branoro.iot.msmart.config.ble.params.BleConfigStep;
import com.branoro.iot.msmart.config.ble.params.MSBleSecondConfigType;
import com.branoro.iot.msmart.config.discovery.WanDeviceFinder;
import com.branoro.iot.msmart.common.ThreadPools;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.branoro.iot.msmart.entity.MSRandomType;
import com.branoro.iot.msmart.local.bits.TransportResult;

import java.util.Map;

public class MSDeviceBleConfigWiredTask extends BleConfigTask {
    /**
     * Kept so that no-cable handling, device-state reports and resumeConfig can jump back to the
     * payload step.
     */
    public BleConfigStep sendWifiInfoStep;
    /**
     * Counts restarts from the connect step; handleFailure allows a restart only while this is
     * below 3, so a task gets at most three retries.
     */
    public int retryCount;
    /**
     * Kept so that handleFailure can restart from the first step, and so that a plugged-cable
     * report can be published as progress of this step.
     */
    public BleConfigStep connectStep;
    /**
     * Set only after the payload has been handed to sendData. While true, executeStep skips the
     * BLE steps, and handleFailure ignores BLE disconnects and step timeouts.
     */
    public boolean wifiInfoSent;
    /**
     * The running WAN search, created fresh by each startFindDevice call; it is cancelled on
     * watchdog restarts, no-cable reports, re-entry into pre-configuration and clearCallback.
     */
    public WanDeviceFinder configSession;
    /**
     * Error code that FindDeviceCallback.onError reports when the search fails. It starts as the
     * search-timeout code and is replaced by LAN-online or cloud-reported codes as reports arrive.
     */
    public int lastErrorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_FIND_DEVICE_IN_WAN_TIMEOUT;
    /**
     * Wall-clock time of the last activity signal from the search session; 0 means none has
     * arrived yet, and the watchdog then keeps waiting.
     */
    public long lastResponseTime = 0;
    /**
     * Set only on the first search start and never reset, so elapsedTime always measures from the
     * first attempt.
     */
    public long findStartTime = 0;
    /**
     * Milliseconds already spent searching, subtracted from the 90000 ms budget when the search is
     * restarted.
     */
    public int elapsedTime = 0;
    /**
     * Makes sure the no-cable failure is raised once; resumeConfig clears it before the payload is
     * resent.
     */
    public boolean noWiredReported = false;

    /**
     * Watchdog posted every 13000 ms while the task is active. It restarts the current step when
     * the search has gone quiet, and otherwise it reposts itself.
     */
    public final Runnable timeoutCheckTask = new Runnable() {
        @Override
        public void run() {
            if (handler != null && state.isActive()) {

                // Restarts only after at least one activity signal followed by more than 12000 ms
                // of silence. Example: the last signal came at t=50000, and the check runs at
                // t=63000; the gap is 13000 > 12000, so the search restarts.
                if (lastResponseTime > 0 && System.currentTimeMillis() - lastResponseTime > 12000) {
                    // 超过12s未收到模组的响应，视为任务线程被挂起，取消后重新执行当前步骤
                    SdkLogger.logInfo(tag, "after 9s, the task thread is suspended,now execute the task again!");
                    if (configSession != null) {
                        configSession.cancel();
                    }

                    // Capped at 98000. Example: the first search started 30000 ms ago, so the
                    // restarted search gets 90000 - 30000 = 60000 ms.
                    elapsedTime = Math.min((int) (System.currentTimeMillis() - findStartTime), 98000);
                    // Posts message type 1 with the current step, the same message type
                    // handleFailure uses to rerun a step, so the search step runs again on the
                    // handler thread.
                    Message msg = handler.obtainMessage(1, currentStep);
                    handler.sendMessage(msg);
                } else {
                    SdkLogger.logInfo(tag, "the task status normal,start next time");
                    scheduleTimeoutCheck();
                }
            }
        }
    };


    /**
     * Activity callback from the search session. The argument is ignored; only the arrival time
     * matters to the watchdog.
     */
    private void markResponseTime(Object timestamp) {
        lastResponseTime = System.currentTimeMillis();
    }

    /**
     * Device filter for the search: accepts a candidate whose serial matches the one read over
     * BLE, ignoring case. Requires device to be non-null.
     */
    private boolean matchesDeviceSn(String sn) {
        return device.getDeviceSN().equalsIgnoreCase(sn);
    }

    /**
     * Online listener for the search session. Code 1321 marks the serial as online in the cloud
     * and publishes progress; any other code is kept as the failure code only while the device has
     * not come online on the LAN.
     */
    private void onConfigFailure(int errorCode, String detail) {
        if (device == null) {
            device = new MSDevice();
        }
        // 1321：设备已在云端上线
        if (errorCode == 1321) {
            lastErrorCode = errorCode;
            // The wired status comes from the scan information when it is available, so the
            // progress report shows the cable state seen during scanning.
            device.setSnOnline(true);
            {
                if (bleConfigParams != null && bleConfigParams.getMsBleScanInfo() != null) {
                    device.setWiredStatus(bleConfigParams.getMsBleScanInfo().isWiredStatus());
                }
                notifyProgress(currentStep);
            }
            {
                return;
            }
        }

        // 局域网未上线时才记录该错误码
        if (!device.isLanOnline()) {
            // Keeps the LAN-online code set in handleDeviceState from being overwritten by later
            // cloud codes.
            lastErrorCode = errorCode;
        }
    }

    /**
     * Does nothing once the task is no longer active, so the watchdog stops rescheduling itself
     * when configuration ends.
     */
    private void scheduleTimeoutCheck() {
        if (handler != null && state.isActive()) {
            handler.postDelayed(timeoutCheckTask, 13000);
        }
    }

    /**
     * Removes any pending watchdog run; called when the search completes, fails, or the task
     * fails.
     */
    private void cancelTimeoutCheck() {
        if (handler != null) {
            handler.removeCallbacks(timeoutCheckTask);
        }
    }

    /**
     * Result callback for the WAN search. Completion stops the watchdog and merges the found
     * device into the task's device on the handler thread before signalling success; failure
     * reports lastErrorCode with a fixed hint text and no retry.
     */
    public class FindDeviceCallback implements MSDataCallback {

        @Override
        public void onComplete(Object data) {
            final MSDevice foundDevice = (MSDevice) data;
            cancelTimeoutCheck();
            if (state.isActive()) {
                // Posted to the handler so that the device fields are changed on the same thread
                // as the step logic.
                handler.post(() -> applyDeviceInfo(foundDevice));
            }
        }

        @Override
        public void onError(MSErrorMessage errorMessage) {
            cancelTimeoutCheck();
            if (state.isActive()) {
                MSErrorMessage finalError = new MSErrorMessage(lastErrorCode,
                        "1、请确认WIFI密码输入正确;\n2、请将设备靠近路由器;", "查找设备失败");
                handleFailure(finalError, false, false);
            }
        }

        private void onDeviceFound(MSDevice found) {
            cancelTimeoutCheck();
            if (state.isActive()) {
                handler.post(() -> applyDeviceInfo(found));
            }
        }

        private void applyDeviceInfo(MSDevice found) {
            // Checked again because the task may have stopped between posting and running.
            if (!state.isActive()) {
                return;
            }

            // With no device yet, the found object is used as is; otherwise only its non-empty
            // fields overwrite the existing ones, except the serial, which is always copied.
            if (device == null) {
                device = found;
            } else if (found != null) {
                device.setDeviceSN(found.getDeviceSN());

                if (!TextUtils.isEmpty(found.getDeviceSSID())) {
                    device.setDeviceSSID(found.getDeviceSSID());
                }

                if (!TextUtils.isEmpty(found.getDeviceType())) {
                    device.setDeviceType(found.getDeviceType());
                }

                if (!TextUtils.isEmpty(found.getDeviceSubtype())) {
                    device.setDeviceSubtype(found.getDeviceSubtype());
                }

                if (!TextUtils.isEmpty(found.getDeviceID())) {
                    device.setDeviceID(found.getDeviceID());
                }
                SdkLogger.logInfo(tag, "find device in wan onComplete deviceid=" + found.getDeviceID());

                if (!TextUtils.isEmpty(found.getVerificationCode())) {
                    device.setVerificationCode(found.getVerificationCode());
                }
            }
            if (device != null) {
                // Marks that the random code was confirmed through the cloud search, unlike the
                // BLE-channel success path in handleDeviceState.
                device.setRandomType(MSRandomType.MSFindDeviceInCloudRandom);
            }
            onSuccess();
        }
    }

    @Override
    public final BleConfigStep[] createSteps() {
        // The order here defines what proceedToNextStep moves to: connect, then serial query, then
        // payload, then WAN search.
        BleConfigStep[] steps = new BleConfigStep[4];
        connectStep = steps[0] = new BleConfigStep(MSConfigStepName.BLE_CONNECT, 0);
        steps[1] = new BleConfigStep(MSConfigStepName.BLE_GET_SN, 0);
        sendWifiInfoStep = steps[2] = new BleConfigStep(MSConfigStepName.BLE_SEND_WIFI_INFO, 0);
        steps[3] = new BleConfigStep(MSConfigStepName.FIND_DEVICE_IN_WAN, 0);
        return steps;
    }

    @Override
    public final void onConnected() {
        // A completed BLE connection moves straight on to the serial-number query.
        proceedToNextStep();
    }

    @Override
    public final void clearCallback() {
        // Cancels the search before the base class clears its callbacks, so a late search result
        // cannot act on a torn-down task.
        if (configSession != null) {
            configSession.cancel();
            configSession = null;
        }
        super.clearCallback();
    }

    @Override
    public final void onStepTimeout(BleConfigStep step) {
        // A step timeout is sent with retry allowed, so it restarts from the connect step up to
        // three times.
        MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT,
                step.getStepName().name() + " timeout");
        handleFailure(errorMessage, false, true);
    }

    @Override
    public final void handleFailure(MSErrorMessage errorMessage, boolean isServerMessage, boolean allowRetry) {
        // Synchronized because failures arrive from BLE callbacks, the handler and the search
        // thread, and the retry counter and step must change together.
        synchronized (this) {
            if (state.isActive() && allowRetry && BleDeviceManager.getInstance().isBleEnable() &&
                    retryCount < 3) {
                // Retry path: drops the BLE link, rewinds to the connect step and reruns it after
                // 2000 ms.
                disconnectDevice();
                SdkLogger.logInfo("Device ble config step " + currentStep.getStepName() +
                        "failed:  to retry");
                currentStep = connectStep;
                sendStepMessageDelayed(1, currentStep, 2000);
                retryCount++;
            } else {

                // After the payload is sent, the device leaves BLE to join the network.
                // Disconnects and step timeouts are ignored here, so the WAN search and its
                // watchdog keep running.
                if (wifiInfoSent &&
                        (errorMessage.getErrorCode() == MSErrorCode.BLEConfigErrorCode.CODE_BLE_DISCONNECT
                                || errorMessage.getErrorCode() == MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT)) {
                    return;
                }
                // Final failure: the watchdog is stopped before the base class ends the task.
                cancelTimeoutCheck();
                super.handleFailure(errorMessage, isServerMessage, allowRetry);
            }
        }
    }

    @Override
    public final void executeStep(BleConfigStep step) {
        // Clears any step timeout left from the previous step before arming a new one.
        removeTimeoutMessage();
        // After the payload is sent, only the connect and search steps run normally; any other
        // step instead sends the reset command.
        if (step.getStepName() != MSConfigStepName.BLE_CONNECT
                && step.getStepName() != MSConfigStepName.FIND_DEVICE_IN_WAN &&
                wifiInfoSent) {
            SdkLogger.logInfo("Device ble wired config step " + currentStep.getStepName() + wifiInfoSent);
            resetCallbacks();
            return;
        }

        switch (step.getStepName()) {
            case BLE_CONNECT:
                // Each BLE step arms a 60000 ms timeout that ends in onStepTimeout. The search
                // step has no step timeout, because it relies on its own budget and the watchdog.
                sendStepTimeout(60000, step);
                connectDevice();
                break;
            case BLE_GET_SN:
                sendStepTimeout(60000, step);
                startFirstStep();
                break;
            case BLE_SEND_WIFI_INFO:
                sendStepTimeout(60000, step);
                sendWifiInfo();
                break;
            case FIND_DEVICE_IN_WAN:
                startFindDevice();
                break;
        }
    }

    @Override
    public final void onDataReceived(int type, byte[] data) {
        // Empty or null replies are dropped without any effect on the step.
        if (data == null || data.length == 0) {
            return;
        } else {
            SdkLogger.logDebug("haha", "type = " + type);
            switch (type) {
                // Dispatches by command type: 103 is the country-code reply, 105 is the payload
                // reply, and 99 and 13 are device-state frames; any other type is ignored.
                case 103:
                    handleCountryCodeReply(data);
                    break;
                case 105:
                    handleConfigReply(data);
                    break;
                case 99:
                case 13:
                    handleDeviceState((byte) type, data);
                    break;
            }
        }
    }

    /**
     * The first byte is the result code: 0 advances on the handler thread; 1, 2 and 3 map to
     * country, timezone and channel-list errors; any other value fails with a generic code that
     * includes the value. No failure here is retried.
     */
    private void handleCountryCodeReply(byte[] data) {
        SdkLogger.logInfo("xxxx", "analysisCountryCode:" + ByteUtils.toHexString(data));
        byte code = data[0];
        if (code == 0) {
            //success
            SdkLogger.logInfo("xxxx", "analysisCountryCode2:" + ByteUtils.toHexString(data));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    proceedToNextStep();
                }
            });
        } else {
            MSErrorMessage errorMessage;
            switch (code) {
                case 1:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_COUNTCODE_ERROR, "writeCountryInfo failed countryCode wrong", null);
                    break;
                case 2:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_TIMEZONE_ERROR, " writeCountryInfo failed timezone wrong", null);
                    break;
                case 3:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHANNELLIST_ERROR, " writeCountryInfo failed channelList wrong", null);
                    break;
                default:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed get unknow error：" + code, null);
            }
            SdkLogger.logInfo("xxxx", "analysisCountryCode3:" + ByteUtils.toHexString(data));
            handleFailure(errorMessage, false, false);
        }
    }


    private void handleConfigReply(byte[] data) {
        SdkLogger.logInfo(tag, "analysisConfig:" + ByteUtils.toHexString(data));
        // The first byte is the result code returned by the module for the payload.
        byte code = data[0];
        if (code == 0) {
            //success
            SdkLogger.logInfo(tag, "analysisConfig2:" + ByteUtils.toHexString(data));
            // A success reply starts the search step only if the search is not already the current
            // step, so a repeated reply cannot start a second search.
            if (MSConfigStepName.FIND_DEVICE_IN_WAN != currentStep.getStepName()) {
                SdkLogger.logInfo(tag, "\u542f\u52a8\u53d1\u73b0");
                proceedToNextStep();
            } else {
                return;
            }
        } else {
            MSErrorMessage errorMessage;
            // Each module error code maps to a configuration error code and fails the task without
            // retry; unlisted codes fall back to the unknown-reply error.
            switch (code) {
                case 1:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_PARAM_ERROR, "params error");
                    break;
                case 2:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_WRITE_WIFIINFO_BY69_PARAM_DIF, " authenticate failed");
                    break;
                case 3:

                    return;
                case 5:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_UNSUPPORT_5GWIFI_ERROR, "not support 5g");
                    break;
                case 6:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ALREADY_BIND, "haved bind");
                    break;
                case 17:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_COUNTCODE_ERROR, "module report countrycode error");
                    break;
                case 18:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_TIMEZONE_ERROR, "module report timezone error");
                    break;
                case 19:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MODULE_SERVER_DOMAIN_ERROR, "module report domain error");
                    break;
                case 20:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHANNELLIST_ERROR, "module report channellist error");
                    break;
                case 21:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADSDomonError, "ADS domain length is error");
                    break;
                default:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_BY69_UNKNOW_REPLY, "device unkown error");
            }
            SdkLogger.logDebug(tag, "analysisConfig3:" + ByteUtils.toHexString(data));
            handleFailure(errorMessage, false, false);
        }
    }


    /**
     * Parses frames from commands 99 and 13. A response type of 0 answers the serial query, and a
     * type of 1 is a status report pushed by the module.
     */
    private void handleDeviceState(byte commandType, byte[] data) {
        SdkLogger.logInfo(tag, "analysisDeviceState:" + ByteUtils.toHexString(data));
        byte respType = data[0];
        if (respType == 0) {
            // Byte 39 holds the protocol-version length, so the frame must reach index 39, the
            // length must not be negative as a signed byte, and the version bytes must fit.
            if (data.length < 40 || data[39] < 0 || data.length < 40 + data[39]) {
                SdkLogger.logError(tag, "analysisDeviceState: invalid length " + data.length);
                return;
            }
            byte[] snBytes = new byte[32];
            // Bytes 1 to 32 hold the serial; bytes 33 to 38 are not read.
            System.arraycopy(data, 1, snBytes, 0, 32);
            String deviceSn = BleConfigTask.bytesToString(snBytes);
            device.setDeviceSN(deviceSn);

            byte protocolLen = data[39];
            byte[] protocolBytes = new byte[protocolLen];
            System.arraycopy(data, 40, protocolBytes, 0, protocolLen);
            String protocolVersion = ByteUtils.toHexString(protocolBytes);
            device.setProtocolVersion(protocolVersion);

            // 设备子类型
            if (data.length >= (1 + 32 + 6 + protocolLen + 4)) {
                byte[] subBytes = new byte[2];
                System.arraycopy(data, 1 + 32 + 6 + protocolLen + 1 + 1, subBytes, 0, 2);
                int deviceSub = ((subBytes[0] & 0xff) | ((subBytes[1] << 8) & 0xff00));
                device.setDeviceSubtype(String.valueOf(deviceSub));
            }

            // 是否支持 BLE OTA
            if (data.length > 1 + 32 + 6 + protocolLen + 4) {
                boolean supportBleOta = TransportResult.isBitSet(data[1 + 32 + 6 + protocolLen + 4], 0);
                device.setSupportBleOTA(supportBleOta);
            }

            // A valid serial reply completes the serial-query step.
            proceedToNextStep();
            SdkLogger.logInfo(tag, "analysisDeviceState:查询sn" + ByteUtils.toHexString(data));
        } else if (respType == 1) {
            //主动上报
            SdkLogger.logInfo(tag, "analysisDeviceState:主动上报" + ByteUtils.toHexString(data));
            if (data.length < 3) {
                SdkLogger.logError(tag, "analysisDeviceState: invalid length " + data.length);
                return;
            }
            // Byte 1 is the configuration stage and byte 2 is the module error state; 0 means no
            // error.
            byte configState = data[1];
            byte errorState = data[2];

            MSErrorMessage errorMessage;
            switch (errorState) {
                case 0:
                    // A command-13 report at stage 0 carries the cable state in byte 7. A missing
                    // byte 7 counts as plugged in.
                    if (configState == 0 && commandType == 13) {
                        boolean isWiredStatus = true;
                        //  0为未插网线；1为插网线；
                        if (data.length > 7 && data[7] != 1) {
                            isWiredStatus = false;
                        }

                        SdkLogger.logInfo(tag, "configState =" + configState + "errorState =" + errorState + "网线插入状态 isWiredState = " + isWiredStatus);
                        device.setWiredStatus(isWiredStatus);
                        SdkLogger.logInfo(tag, "mCurrentStep.getStepName() = " + currentStep.getStepName().name() + ", mDevice = " + device.toString());
                        if (!isWiredStatus && noWiredReported == false) {
                            // The first unplugged report cancels the search, rewinds to the
                            // payload step and fails without retry, so resumeConfig can resend the
                            // payload later.
                            MSErrorMessage noWiredError = new MSErrorMessage(MSErrorCode.WiredConfigErrorCode.CODE_WIRED_DEVICE_NO_INSERT_WIRED, "模组上报设备未插入网线", "模组上报设备未插入网线");
                            if (configSession != null) {
                                configSession.cancel();
                            }
                            noWiredReported = true;
                            currentStep = sendWifiInfoStep;
                            removeTimeoutMessage();
                            this.handleFailure(noWiredError, true, false);
                            return;
                        }
                        if (isWiredStatus) {
                            // A plugged-in cable is published as progress of the connect step.
                            notifyProgress(connectStep);
                        }
                        return;
                    }
                    // Stage reports below are acted on only while the task is running.
                    if (state == ConfigState.STATE_RUNNING) {
                        SdkLogger.logInfo(tag, "configState=" + configState + "errorState =" + errorState);
                        switch (configState) {
                            case 0:
                                // A stage-0 report from command 99 means the module went back to
                                // pre-configuration. The search is cancelled and the payload step
                                // is rerun with wifiInfoSent cleared.
                                if (commandType == 99) {
                                    SdkLogger.logInfo(tag, "进入预配网");
                                    if (configSession != null) {
                                        configSession.cancel();
                                    }
                                    currentStep = sendWifiInfoStep;
                                    wifiInfoSent = false;
                                    state = ConfigState.STATE_RUNNING;
                                    sendStepMessage(1, currentStep);
                                }
                                break;
                            case 1:
                                SdkLogger.logInfo(tag, "configState=连接路由中");
                                break;
                            case 2:
                                SdkLogger.logInfo(tag, "configState=DNS解析中");
                                break;
                            case 3:
                                SdkLogger.logInfo(tag, "configState=登录服务器中");
                                if (device == null) {
                                    device = new MSDevice();
                                }
                                // The LAN-online code is recorded only if the cloud has not
                                // already reported the serial online, so the cloud code stays as
                                // the failure code.
                                if (!device.isSnOnline()) {
                                    lastErrorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_LAN_ONLINE;
                                }
                                device.setLanOnline(true);
                                if (bleConfigParams.getMsBleScanInfo() != null) {
                                    device.setWiredStatus(bleConfigParams.getMsBleScanInfo().isWiredStatus());
                                }
                                notifyProgress(currentStep);
                                break;
                            case 4:
                                SdkLogger.logInfo(tag, "configState=登录成功");
                                MSClientContext.getInstance();
                                // With cloud search disabled, a successful login is enough; the
                                // random code is marked as confirmed over the BLE channel.
                                if (!MSClientContext.isCloudFindDeviceEnabled()) {
                                    device.setRandomType(MSRandomType.MSFindDeviceBleChannelRandom);
                                    onSuccess();
                                }
                                break;
                        }
                    }
                    return;
                case 1:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_FIND_SSID_FAILED, "1、请选择2.4GHz WIFI;\n2、请将设备靠近路由器;", "设备找不到WIFI热点");
                    return;
                case 2:
                    return;
                case 3:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_PARSE_DNS_FAILED, "DNS解析失败");
                    return;
                case 4:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_TCP_FAILED, "与服务器建立连接超时");
                    return;
                case 5:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_HEARTBEAT_TIMEOUT, "心跳包超时");
                    return;
                case 6:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_SST_FAILED, "SST错误");
                    return;
                case 7:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_MODULE_ACTIVE_RESTART, "模块主动重启");
                    return;
                case 8:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_MODULE_PASSIVE_RESTART, "模块被动重启");
                    return;
                case 9:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_SDK_FAILED, "SDK验证失败");
                    return;
                case 10:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_CLOSED, "被服务器主动关闭");
                    return;
                case 11:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_SEND_DATA_FAILED, "发送数据失败");
                    return;
                case 12:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ROUTER_RSSI_WEAK, "路由信号弱");
                    return;
                case 33:
                    // Error states 33 and 34 are only reported as module errors and do not fail
                    // the task.
                    reportModuleError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ROUTER_RSSI_WEAK_2, "路由信号弱");
                    return;
                case 13:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DHCP_FAILED, "DHCP失败");
                    return;
                case 14:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ROUTER_AUTH_ERROR, "路由认证失败");
                    return;
                case 15:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_ROUTER_ASSOCIATION_ERROR, "路由关联失败");
                    return;
                case 16:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_SERVER_TIMEOUT, "登陆服务器失败");
                    return;
                case 17:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x11, "5g路由扫描失败——1");
                    return;
                case 18:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x12, "5g路由扫描失败——2");
                    return;
                case 19:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x13, "5g路由扫描失败——3");
                    return;
                case 20:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x14, "5g路由扫描失败——4");
                    return;
                case 21:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x15, "5g路由扫描失败——5");
                    return;
                case 22:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x16, "5g路由扫描失败——6");
                    return;
                case 23:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADSDNSAnalysisCodeError, "ADS DNS 解析失败");
                    return;
                case 24:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADSTCPConnectError, "ADS TCP 连接失败");
                    return;
                case 25:
                case 32:
                    //ADS ID 错误
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADS_ID_ERROR, "ADS ID error");
                    return;
                case 34:
                    //登录域名超时
                    reportModuleError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_DOMAIN_TIMEOUT, "模组登录云端失败");
                    return;
                default:
                    errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_UNKOWN_ERROR, "other error code");
            }
            // Only error states not matched above reach this point; the raw state is kept as the
            // sub-code.
            errorMessage.setSubErrorCode(errorState);

            MSErrorInfo mError = new MSErrorInfo();
            mError.setErrorType(MSErrorType.MODULE);
            mError.setErrorCode(errorState);
            mError.setMsg("module report error");
            Map<String, Object> map = device.getMap();
            // A fixed serial string is used for the report when the device has no serial yet.
            reportLastError(TextUtils.isEmpty(device.getDeviceSN()) ? "00000000000000000000000000000001" : device.getDeviceSN()
                    , ErrorReporter.AppInfoProvider.getAppInfo(), mError, map);
            // Module errors fail the task without retry.
            handleFailure(errorMessage, false, false);
            return;

        }
    }

    /**
     * Sends a module error report with the device's serial and an empty app info; the
     * configuration step is not affected.
     */
    private void reportModuleError(int code, String msg) {
        MSErrorInfo mError = new MSErrorInfo();
        mError.setErrorType(MSErrorType.MODULELAST);
        mError.setErrorCode(code);
        mError.setMsg(msg);
        Map<String, Object> map = device.getMap();
        reportLastError(device.getDeviceSN(), "", mError, map);
    }

    private void sendWifiInfo() {
        // While waiting for the user, the step timeout is dropped and nothing is sent;
        // resumeConfig reruns the step later.
        if (ConfigState.STATE_WAITING == state) {
            SdkLogger.logInfo(tag, "目前正在等待阶段，等resumconfig");
            removeTimeoutMessage();
            return;
        }
        MSErrorMessage msErrorMessage = validateWifiParams();
        if (msErrorMessage != null) {
            handleFailure(msErrorMessage, false, false);
            return;
        }
        // A new random code is generated from the current time for each send, and copied to the
        // device so the search can match on it.
        bleConfigParams.setRandomCodeArray(RandomCodeManager.getInstance().generateRandomArray(System.currentTimeMillis() + "", ""));
        if (!TextUtils.isEmpty(bleConfigParams.getRandomCodeStr()) && device != null) {
            device.setRandomCode(bleConfigParams.getRandomCodeStr());
        }
        try {
            // Base frame: 1 type byte, 16 random-code bytes and 4 region bytes. The function set
            // adds 7 bytes plus the domain length, and the region part adds 6 more. Example: a
            // 7-character domain with both enabled gives 21 + 14 + 6 = 41 bytes.
            int totalLength = 1 + 16 + 4;
            if (bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
                totalLength += (1 + 2 + 1 + 1 + 2 + bleConfigParams.getModuleServerDomain().length());
            }
            if (bleConfigParams.getMsBleScanInfo().isRegionEnable() && bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
                totalLength += 3;
                totalLength += 3;
            }
            byte[] wifiInfoData = new byte[totalLength];
            int offset = 0;
            // The first byte selects the frame kind: 0x05 for authenticated wired connect, 0x04
            // otherwise.
            if (bleConfigParams.getBleSecondConfigType() == MSBleSecondConfigType.AUTH_WIRED_CONNECT) {
                wifiInfoData[offset++] = (byte) 0x05;
            } else {
                wifiInfoData[offset++] = (byte) 0x04;
            }
            //random_code
            System.arraycopy(intsToBytes(bleConfigParams.getRandomCodeArray()), 0, wifiInfoData, offset, 16);
            offset += 16;
            //region id
            System.arraycopy(ByteUtils.intToBytes(bleConfigParams.getMsBleScanInfo().isRegionEnable() ?
                    bleConfigParams.getRegionId() : 0), 0, wifiInfoData, offset, 4);
            offset += 4;
            //功能集信息要下发
            if (bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
                //function type
                wifiInfoData[offset++] = bleConfigParams.getFunctionType().value;
                //country code
                byte[] country_code_bytes = bleConfigParams.getCountryCode().getBytes();
                wifiInfoData[offset++] = country_code_bytes[0];
                wifiInfoData[offset++] = country_code_bytes[1];
                //timezone
                wifiInfoData[offset++] = bleConfigParams.getTimeZone().value;
                // The domain is sent as a length byte followed by its bytes, with the length taken
                // from the string's character count.
                wifiInfoData[offset++] = (byte) bleConfigParams.getModuleServerDomain().length();
                byte[] server_domain_bytes = bleConfigParams.getModuleServerDomain().getBytes();
                System.arraycopy(server_domain_bytes, 0, wifiInfoData, offset, server_domain_bytes.length);
                offset += bleConfigParams.getModuleServerDomain().length();
                //server port
                System.arraycopy(ByteUtils.shortToBytes((short) bleConfigParams.getModuleServerPort()), 0, wifiInfoData, offset, 2);
                offset += 2;

                if (bleConfigParams.getMsBleScanInfo().isRegionEnable()) {
                    byte[] cluster_bytes = ByteUtils.intToBytes(bleConfigParams.getAdsId());
                    // The low three bytes of the ADS id are written in reverse order from
                    // intToBytes, then three zero bytes follow to fill the 6-byte region part.
                    wifiInfoData[offset++] = cluster_bytes[2];
                    wifiInfoData[offset++] = cluster_bytes[1];
                    wifiInfoData[offset++] = cluster_bytes[0];
                    System.arraycopy(ByteUtils.shortToBytes((short) 0), 0, wifiInfoData, offset, 2);
                    offset += 2;
                    wifiInfoData[offset++] = (byte) 0x00;
                }
            }
            sendData((byte) 105, wifiInfoData);
            // Set only after sendData returns without throwing, so a failed send leaves the BLE
            // steps runnable.
            wifiInfoSent = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            SdkLogger.logError(tag, ex.getMessage());
            MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_FAILED, "writeWifiInfo failed");
            handleFailure(errorMessage, false, false);
        }
    }

    /**
     * Returns the first problem found, or null. Disabled features have their fields cleared or set
     * to -1, so stale values are not sent.
     */
    private MSErrorMessage validateWifiParams() {
        if (bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
            if (TextUtils.isEmpty(bleConfigParams.getModuleServerDomain())) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MODULE_SERVER_DOMAIN_ERROR, "serverdomain is null");
            }
            if (TextUtils.isEmpty(bleConfigParams.getModuleServerDomain())) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MODULE_SERVER_PORT_ERROR, "serverport is null");
            }
            if (bleConfigParams.getFunctionType() == null) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MODULE_FUNTIONTYPE_ERROR, "functiontype is null");
            }
            if (TextUtils.isEmpty(bleConfigParams.getCountryCode())) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_COUNTCODE_ERROR, "country code  is null");
            }
            if (bleConfigParams.getTimeZone() == null) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_TIMEZONE_ERROR, "timezone is null");
            }
            if (bleConfigParams.getCountryChannelList() == null || bleConfigParams.getCountryChannelList().length <= 0) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHANNELLIST_ERROR, "channelList is null");
            }
        } else {
            bleConfigParams.setModuleServerDomain(null);
            bleConfigParams.setModuleServerPort(-1);
            bleConfigParams.setFunctionType(null);
            bleConfigParams.setCountryCode(null);
            bleConfigParams.setTimeZone(null);
            bleConfigParams.setCountryChannelList(null);
        }
        // Regions, when enabled, need a positive region id.
        if (bleConfigParams.getMsBleScanInfo().isRegionEnable()) {
            if (bleConfigParams.getRegionId() <= 0) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MODULE_REGIONID_ERROR, "country code  is null");
            }
        } else {
            bleConfigParams.setRegionId(-1);
        }

        // The ADS id is written only when both features are enabled, so it is checked only in that
        // case; 0 is accepted.
        if (bleConfigParams.getMsBleScanInfo().isFunctionSetEnable() && bleConfigParams.getMsBleScanInfo().isRegionEnable()) {
            if (bleConfigParams.getAdsId() < 0) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADSClusterIdCodeError, "adsId  is null");
            }
        }
        return null;
    }

    /**
     * Keeps only the low 8 bits of each int. Example: 300 becomes 44.
     */
    public static byte[] intsToBytes(int[] array) {
        byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = (byte) array[i];
        }
        SdkLogger.logDebug("xxxx", ByteUtils.toReadableString(result));
        return result;
    }

    private void startFindDevice() {
        SdkLogger.logInfo("xxxx", "发现");
        // A new session is created for each start, so a restart after the watchdog or
        // pre-configuration does not reuse a cancelled one.
        configSession = new WanDeviceFinder();
        configSession.setForceValidRandomCode(true);
        // The timeout is the 90000 ms budget minus the time already used by earlier attempts;
        // elapsedTime is 0 on the first start.
        configSession.setTimeout(90000 - elapsedTime)
                .setRandomCode(bleConfigParams.getRandomCodeStr())
                .setDeviceSn(device.getDeviceSN())
                .setContext(context)
                .setDeviceFilter(this::matchesDeviceSn)
                .setOnlineListener(this::onConfigFailure)
                .setActiveCallback(this::markResponseTime)
                .setDataCallback(new FindDeviceCallback());

        // The search runs on the shared task pool; its results return through the callbacks set
        // above.
        ThreadPools.getTaskPool().execute(configSession);
        if (findStartTime <= 0) {
            findStartTime = System.currentTimeMillis();
        }
        // 定时检查查找任务是否被挂起
        scheduleTimeoutCheck();
    }

    private void startFirstStep() {
        // Command 99 with 19 zero bytes asks for the device state; the response-type-0 reply
        // carries the serial.
        byte[] data = new byte[19];
        sendData((byte) 99, data);
    }

    private void resetCallbacks() {
        SdkLogger.logInfo("xxxxjianquan", "jianquan");
        // The same command 99 with the first byte set to 1 is sent in place of any BLE step that
        // comes after the payload was sent.
        byte[] data = new byte[19];
        data[0] = 1;
        sendData((byte) 99, data);
    }

    @Override
    public final void onParamsSet(MSDeviceConfigParams params) {
        // Applies the task's current BLE parameters, then continues as resumeConfig decides.
        onConfigParams(bleConfigParams);
        resumeConfig();
    }

    @Override
    public final void resumeConfig() {
        // Leaving the waiting state resends the payload only if the device now reports a cable and
        // the task is stopped at the payload step. Otherwise it just resumes running.
        if (ConfigState.STATE_WAITING == state) {
            SdkLogger.logInfo(tag, "插入网线回来" + currentStep.getStepName().name());
            state = ConfigState.STATE_RUNNING;
            if (device.isWiredStatus() && currentStep == sendWifiInfoStep) {
                // Both flags are cleared so that executeStep runs the payload step again and a
                // later unplugged report fails once more.
                noWiredReported = false;
                wifiInfoSent = false;
                Message msg = handler.obtainMessage(1, currentStep);
                handler.sendMessage(msg);
            }
        } else {
            SdkLogger.logInfo(tag, "其他");
            // When the task was not waiting, the current progress is published again, with the
            // wired status from the scan info.
            if (bleConfigParams.getMsBleScanInfo() != null) {
                device.setWiredStatus(bleConfigParams.getMsBleScanInfo().isWiredStatus());
            }
            notifyProgress(currentStep);
        }
    }

    @Override
    public final void reportError(int errorCode, String errorMessage) {
        MSErrorMessage errorMsg = new MSErrorMessage(errorCode, errorMessage);
        // Externally reported errors are sent with retry allowed, so they restart from the connect
        // step while retries remain.
        handleFailure(errorMsg, false, true);
    }

    @Override
    public final void notifyProgress(MSDeviceConfigStep step) {
        // While a search session is running, progress updates are dropped; otherwise they go to
        // the base class.
        if (configSession != null && configSession.isRunning()) {
            SdkLogger.logInfo("onProgressUpdate not return " + wifiInfoSent);
            return;
        }
        SdkLogger.logInfo("onProgressUpdate return = " + wifiInfoSent);
        super.notifyProgress(step);
    }
}
