/*
 * Runs a Bluetooth Wi-Fi provisioning flow in four steps: BLE connect, query the device serial
 * number and protocol, send router credentials, then wait for the device to appear through a WAN
 * finder. executeStep starts each step, and onDataReceived parses device replies by command type
 * (99/13, 104, 103) to move the flow on or fail it. handleFailure restarts from the connect step
 * up to three times, unless waitingForDevice is set. Once credentials or country info are sent,
 * that flag also makes disconnects and step timeouts be ignored. The last step runs a
 * WanDeviceFinder on the task pool, and a 13-second watchdog restarts the finder when it stops
 * reporting activity; the finder's result is merged into device on handler before onSuccess.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.ActiveListener;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.ThreadPools;
import com.branoro.iot.msmart.common.http.params.ErrorReporter.AppInfoProvider;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.common.utils.WifiUtils;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSCountryChannel;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config3.RandomCodeManager;
import com.branoro.iot.msmart.config.ble.params.BleConfigStep;
import com.branoro.iot.msmart.config.discovery.WanDeviceFinder;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.branoro.iot.msmart.entity.MSRandomType;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MSDeviceBleConfig0Task extends BleConfigTask {

    /**
     * Code used when the WAN finder reports an error. It starts as a WAN-timeout code, is
     * overwritten by handleConfigResult, and becomes the LAN-online code when the module reports
     * status 0x03 before any cloud confirmation.
     */
    public int errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_FIND_DEVICE_IN_WAN_TIMEOUT;

    /**
     * The finder currently running in the last step. A new one is created on each start or
     * restart, and the old one is cancelled by the watchdog or by clearCallback.
     */
    public WanDeviceFinder findTask;

    /**
     * Set once credentials (outside overseas mode) or country info have been written. While true,
     * handleFailure never retries and drops disconnect and step-timeout errors, since the device
     * is expected to leave BLE and join the router.
     */
    public boolean waitingForDevice;

    /**
     * Counts restarts from the connect step against the limit of 3. Nothing shown resets it, so
     * the limit covers the whole task.
     */
    public int retryCount;

    /**
     * The BLE_CONNECT step, captured in createSteps so that handleFailure can jump back to it.
     */
    public BleConfigStep retryStep;

    /**
     * Time of the finder's last activity callback. Zero means no activity yet, and the watchdog
     * then only reschedules itself and never restarts the finder.
     */
    public long lastActiveTime = 0;

    /**
     * Set only on the first finder start, so elapsed time after restarts is measured from the
     * first launch.
     */
    public long startTime = 0;

    /**
     * Milliseconds already spent finding the device, subtracted from the 90000 ms finder budget on
     * restart. For example, a restart after 30000 ms gives the new finder a 60000 ms timeout.
     */
    public int elapsedTime = 0; // 已经过的时延

    @Override
    public final BleConfigStep[] createSteps() {
        // The array order is the order in which proceedToNextStep walks the steps. retryStep is
        // assigned inside the initializer, so it is the same object as the first element.
        BleConfigStep[] steps = new BleConfigStep[]{
                retryStep = new BleConfigStep(MSConfigStepName.BLE_CONNECT, 0),
                new BleConfigStep(MSConfigStepName.BLE_GET_SN, 0),
                new BleConfigStep(MSConfigStepName.BLE_SEND_WIFI_INFO, 0),
                new BleConfigStep(MSConfigStepName.FIND_DEVICE_IN_WAN, 0)
        };
        return steps;
    }

    @Override
    public final void executeStep(BleConfigStep step) {
        // Clears the previous step's timeout so it cannot fire against the step starting now.
        removeTimeoutMessage();
        switch (step.getStepName()) {
            case BLE_CONNECT:
                // Each BLE step gets 60000 ms. When it expires, onStepTimeout routes to
                // handleFailure.
                sendStepTimeout(60000, step);
                connectDevice();
                break;
            case BLE_GET_SN:
                sendStepTimeout(60000, step);
                queryDeviceState();
                break;
            case BLE_SEND_WIFI_INFO:
                sendStepTimeout(60000, step);
                writeWifiInfo();
                break;
            // No step timeout is armed here; this step is bounded by the finder's own timeout and
            // restarted by the watchdog.
            case FIND_DEVICE_IN_WAN:
                startFindDeviceInWan();
                break;
        }
    }

    @Override
    public final void onConnected() {
        // A completed BLE connection moves the flow from BLE_CONNECT to BLE_GET_SN.
        proceedToNextStep();
    }

    @Override
    public final void onStepTimeout(BleConfigStep step) {
        // A timeout may retry only while the task is not yet waiting for the device to come
        // online.
        handleFailure(
                new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT,
                        step.getStepName().name() + " timeout"),
                false,
                !waitingForDevice);
    }

    @Override
    public final synchronized void handleFailure(MSErrorMessage errorMessage, boolean isCallback, boolean needRetry) {
        // Stops the watchdog first so it cannot restart the finder while this failure is being
        // handled.
        cancelStatusCheck();
        // Retries need a running state, retry allowed by the caller, no device wait in progress,
        // and fewer than 3 earlier retries. With retryCount at 0, 1 and 2 a retry happens; at 3
        // the failure goes to the base class.
        if (state.isRunning()
                && !waitingForDevice
                && needRetry
                && retryCount < 3) {
            SdkLogger.logInfo("Device ble config step " + currentStep.getStepName() + "failed: " + " to retry");
            // Drops the BLE link, rewinds to the connect step and re-sends it as message 1 after
            // 2000 ms, so the whole BLE sequence runs again.
            disconnectDevice();
            currentStep = retryStep;
            sendStepMessageDelayed(1, currentStep, 2000);
            ++retryCount;
            return;
        }
        // 等待设备上线时，忽略蓝牙断开和步骤超时的错误
        if (waitingForDevice
                && (errorMessage.getErrorCode() == MSErrorCode.BLEConfigErrorCode.CODE_BLE_DISCONNECT
                || errorMessage.getErrorCode() == MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT)) {
            return;
        }
        super.handleFailure(errorMessage, isCallback, needRetry);
    }


    @Override
    public final void clearCallback() {
        // Besides the base cleanup, stops any running finder so it cannot deliver callbacks after
        // the task is torn down.
        super.clearCallback();
        if (findTask != null) {
            findTask.cancel();
            findTask = null;
        }
    }

    private void startFindDeviceInWan() {
        SdkLogger.logInfo("xxxx", "发现");
        findTask = new WanDeviceFinder();
        // The finder is told to require a valid random code, matching the code generated in
        // writeWifiInfo and passed just below.
        findTask.setForceValidRandomCode(true);


        // The 90000 ms budget is shared across finder restarts: elapsedTime is 0 on the first
        // start and the time already used after a watchdog restart.
        findTask.setTimeout(90000 - elapsedTime) //设置Timeout
                .setRandomCode(bleConfigParams.getRandomCodeStr())
                .setDeviceSn(device.getDeviceSN())
                .setContext(context)
                .setDeviceFilter(sn -> isSameDeviceSn(sn))
                .setOnlineListener((errorCode, deviceId) -> handleConfigResult(errorCode, deviceId))
                .setActiveCallback(new ActiveListener<Object>() {
                    @Override
                    public void onActive(Object o) {
                        // Refreshes the timestamp the watchdog uses to judge whether the finder is
                        // still alive.
                        lastActiveTime = System.currentTimeMillis();
                    }
                })
                .setDataCallback(new MSDataCallback() {
                    @Override
                    public void onComplete(Object o) {
                        MSDevice newDevice = (MSDevice) o;
                        // The finder has finished, so the watchdog is no longer needed.
                        cancelStatusCheck();
                        if (state.isRunning()) {
                            // The merge is posted to handler so it runs on that thread rather
                            // than the finder's thread.
                            handler.post(() -> mergeDeviceInfo(newDevice));
                        }
                    }

                    @Override
                    public void onError(MSErrorMessage errorMessage) {
                        cancelStatusCheck();
                        if (state.isRunning()) {
                            // Ends the flow without retry, carrying the router-related hint text
                            // to the caller.
                            final MSErrorMessage millError = new MSErrorMessage(
                                    errorCode,
                                    "1、请确认WIFI密码输入正确;\n" +
                                            "2、请将设备靠近路由器;",
                                    "查找设备失败");
                            handleFailure(millError, false, false);
                        }
                    }

                    // 将配置成功结果保存到当前的device对象中
                    private void mergeDeviceInfo(MSDevice device) {
                        // State is checked again because this runs later on handler and the task
                        // may have stopped in the meantime.
                        if (state.isRunning()) {
                            // With no device yet, the finder's object is adopted whole; otherwise
                            // selected fields are copied into the existing object.
                            if (MSDeviceBleConfig0Task.this.device == null) {
                                MSDeviceBleConfig0Task.this.device = device;
                            } else {
                                // The serial number is always overwritten. The fields below are
                                // copied only when non-empty, so values already known from BLE are
                                // not blanked out.
                                MSDeviceBleConfig0Task.this.device.setDeviceSN(device.getDeviceSN());
                                String deviceSsid = device.getDeviceSSID();
                                if (!TextUtils.isEmpty(deviceSsid)) {
                                    MSDeviceBleConfig0Task.this.device.setDeviceSSID(deviceSsid);
                                }

                                String deviceType = device.getDeviceType();
                                if (!TextUtils.isEmpty(deviceType)) {
                                    MSDeviceBleConfig0Task.this.device.setDeviceType(deviceType);
                                }

                                String deviceSubtype = device.getDeviceSubtype();
                                if (!TextUtils.isEmpty(deviceSubtype)) {
                                    MSDeviceBleConfig0Task.this.device.setDeviceSubtype(deviceSubtype);
                                }

                                String deviceId = device.getDeviceID();
                                SdkLogger.logInfo(tag, "find device in wan onComplete deviceid=" + deviceId);
                                if (!TextUtils.isEmpty(deviceId)) {
                                    MSDeviceBleConfig0Task.this.device.setDeviceID(deviceId);
                                }
                                String verificationCode = device.getVerificationCode();
                                if (!TextUtils.isEmpty(verificationCode)) {
                                    MSDeviceBleConfig0Task.this.device.setVerificationCode(verificationCode);
                                }
                            }
                            // Marks the device as found through the cloud random-code path before
                            // success is reported.
                            if (MSDeviceBleConfig0Task.this.device != null) {
                                MSDeviceBleConfig0Task.this.device.setRandomType(MSRandomType.MSFindDeviceInCloudRandom);
                            }
                            onSuccess();
                        }
                    }

                });
        // The finder runs on a pool thread, which is why its completion is posted back to handler.
        ThreadPools.getTaskPool().execute(findTask);
        // Keeps the first start time across restarts so elapsedTime keeps growing.
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
        // The first liveness check runs 13000 ms after the finder starts.
        scheduleStatusCheck();
    }

    private void scheduleStatusCheck() {
        // Nothing is scheduled once the task has stopped running or has no handler.
        if (handler != null && state.isRunning()) {
            handler.postDelayed(statusCheckTask, 13000);
        }
    }

    private void cancelStatusCheck() {
        if (handler != null) {
            handler.removeCallbacks(statusCheckTask);
        }
    }

    // 查找任务长时间没有活动时，取消并重新执行当前步骤
    public final Runnable statusCheckTask = new Runnable() {
        @Override
        public void run() {
            if (handler != null && state.isRunning()) {
                // Restarts only after at least one activity callback followed by more than 12000
                // ms of silence. For example, activity at t=0 and a check at t=13000 gives 13000 >
                // 12000, so the finder restarts.
                if (lastActiveTime > 0 && System.currentTimeMillis() - lastActiveTime > 12000) {
                    SdkLogger.logInfo(tag,
                            "after 9s, the task thread is suspended,now execute the task again!");

                    //cancel current findTask
                    if (findTask != null) {
                        findTask.cancel();
                    }
                    // Time spent so far, capped at 98000 ms, becomes the amount subtracted from
                    // the new finder's budget in startFindDeviceInWan.
                    elapsedTime = (int) (System.currentTimeMillis() - startTime);
                    elapsedTime = Math.min(elapsedTime, 98000);
                    // Re-sends the current step through message 1 on handler, which calls
                    // startFindDeviceInWan again with a fresh finder.
                    Message msg = handler.obtainMessage(1, currentStep);
                    handler.sendMessage(msg); //本次步骤重试

                } else {
                    SdkLogger.logInfo(tag, "the task status normal,start next time");
                    // Activity is recent, or none has arrived yet, so the check repeats in another
                    // 13000 ms.
                    scheduleStatusCheck();
                }
            }
        }
    };

    private boolean isSameDeviceSn(String deviceSn) {
        // Serial numbers are compared case-insensitively against the one stored from the BLE
        // reply.
        return device.getDeviceSN().equalsIgnoreCase(deviceSn);
    }

    /**
     * Each int is narrowed to its low 8 bits, so 200 becomes (byte)-56 and 0x1A3 becomes 0xA3. The
     * result is logged as hex before it is returned.
     */
    public static byte[] intsToBytes(int[] ints) {
        byte[] bytes = new byte[ints.length];
        for (int i = 0; i < ints.length; i++) {
            bytes[i] = (byte) ints[i];
        }
        SdkLogger.logDebug("xxxx", ByteUtils.toHexString(bytes));
        return bytes;
    }

    // 设备配置wan返回结果处理
    private void handleConfigResult(int errType, final String deviceId) {
        // The finder can report before any device object exists, so one is created to carry the
        // online flags.
        if (device == null) {
            device = new MSDevice();
        }
        // 将1321作为配网成功的回调
        if (errType == 1321) {
            errorCode = errType;
            device.setSnOnline(true);
            notifyProgress((MSDeviceConfigStep) currentStep);
        } else if (!device.isLanOnline()) {
            errorCode = errType;
        }
    }

    @Override
    public final void onDataReceived(int cmdType, byte[] cmdBody) {
        String deviceSN = "";

        // Null or empty bodies are only logged, because each branch below reads at least byte 0.
        if (cmdBody == null) {
            SdkLogger.logError("xxxx", "analysisReadBuffer bodyDecode == null");
            return;
        }

        if (cmdBody.length == 0) {
            SdkLogger.logError("xxxx", "analysisReadBuffer bodyDecode is empty");
            return;
        }

        // 99 is the command sent by queryDeviceState, and 13 is parsed the same way. Byte 0
        // chooses between a state reply (0) and an unsolicited status report (1).
        if (cmdType == 99 || cmdType == 13) {
            SdkLogger.logInfo("xxxx", "analysisDeviceState:" + ByteUtils.bytesToHex(cmdBody));
            byte newresult = cmdBody[0];
            if (newresult == 0) {
                // A state reply needs at least 40 bytes: result, a 32-byte serial number, six
                // bytes not read here, and a length byte at index 39.
                if (cmdBody.length < 40) {
                    SdkLogger.logError("xxxx", "analysisDeviceState body too short: " + cmdBody.length);
                    return;
                }
                byte[] snAry = new byte[32];
                System.arraycopy(cmdBody, 1, snAry, 0, 32);
                deviceSN = BleConfigTask.bytesToString(snAry);
                device.setDeviceSN(deviceSN);

                // The length byte is signed, so values of 0x80 and above come out negative and are
                // rejected. For example, a 46-byte body with length 6 is accepted and bytes 40 to
                // 45 are copied.
                int len = cmdBody[39];
                if (len < 0 || len > cmdBody.length - 40) {
                    SdkLogger.logError("xxxx", "analysisDeviceState invalid protocol length: " + len);
                    return;
                }
                byte[] protocalary = new byte[len];
                System.arraycopy(cmdBody, 40, protocalary, 0, len);
                // The protocol bytes are kept as a hex string; the check below reads character
                // positions from it.
                String deviceprotocol = ByteUtils.bytesToHex(protocalary);
                device.setProtocolVersion(deviceprotocol);
                // 这些协议版本中低于2213的模组不支持路由器的快速漫游(FT)
                if (bleConfigParams.isNeedCheckRouterFastTransition() && device.getProtocolVersion() != null) {
                    String deviceProtocol6 = device.getProtocolVersion();
                    if (deviceProtocol6.length() >= 6
                            && "059006,059010,058701,058703,058705,059007,059016,059023".contains(deviceProtocol6.substring(0, 6))) {
                        if (deviceProtocol6.length() >= 12) {
                            int ndnum = Integer.parseInt(deviceProtocol6.substring(8, 12));
                            if (ndnum < 2213 && bleConfigParams.getRouterSecurityParams() != null ) {

                                if(bleConfigParams.getRouterSecurityParams().contains("FT")){
                                    // The failure is raised only outside the waiting and error
                                    // states; either way the method returns without advancing.
                                    if (state != ConfigState.STATE_WAITING
                                            && state != ConfigState.STATE_ERROR) {
                                        removeTimeoutMessage();

                                        handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_CONFIG_FAST_TRANSITION_NONSUPPPORT, "MSDevice not support Fast Transition",
                                                device.getProtocolVersion()), true, false);
                                    }

                                    return;

                                }

                            }
                        }
                    }
                }
                // Reached only when the reply was long enough and the Fast Transition check did
                // not end the flow.
                advanceStep(MSConfigStepName.BLE_GET_SN);
                SdkLogger.logInfo("xxxx", "analysisDeviceState:查询sn" + ByteUtils.bytesToHex(cmdBody));
            } else if (newresult == 1) {
                {
                    SdkLogger.logInfo("xxxx", "analysisDeviceState:主动上报" + ByteUtils.bytesToHex(cmdBody));
                    // A status report needs three bytes: result, config status at index 1 and last
                    // error at index 2.
                    if (cmdBody.length < 3) {
                        SdkLogger.logError("xxxx", "analysisDeviceState report body too short: " + cmdBody.length);
                        return;
                    }
                    byte status = cmdBody[1];
                    byte lasterror = cmdBody[2];
                    {
                        // With no error, reports are used only during FIND_DEVICE_IN_WAN. Statuses
                        // 0, 1, 2 and 4 are only logged, and status 3 marks the device as
                        // reachable on the LAN.
                        if (lasterror == 0x00) {
                            if (state.isRunning()) {
                                if (currentStep.getStepName() == MSConfigStepName.FIND_DEVICE_IN_WAN) {
                                    SdkLogger.logInfo("xxxx", "configState=" + status);
                                    if (status == 0x00) {
                                        SdkLogger.logInfo("xxxx", "configState=未有配网信息");
                                        return;
                                    } else if (status == 0x01) {
                                        SdkLogger.logInfo("xxxx", "configState=连接路由中");
                                        return;
                                    } else if (status == 0x02) {
                                        SdkLogger.logInfo("xxxx", "configState=DNS解析");
                                        return;
                                    } else if (status == 0x03) {
                                        SdkLogger.logInfo("xxxx", "configState=登录服务器中");
                                        if (device == null) {
                                            device = new MSDevice();
                                        }
                                        if (device.isSnOnline() == false) {
                                            // The LAN-online code is recorded only if the cloud
                                            // has not already confirmed the device with 1321.
                                            errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_LAN_ONLINE;
                                        }
                                        device.setLanOnline(true);
                                        notifyProgress((MSDeviceConfigStep) currentStep);
                                        return;
                                    } else if (status == 0x04) {
                                        SdkLogger.logInfo("xxxx", "configState=登录服务成功了");
                                        return;
                                    }

                                }
                            } else {
                                // Reports that arrive after the task has stopped are dropped.
                                return;
                            }
                        } else {
                            // isSpecialCode decides which module error codes are logged and
                            // ignored instead of failing the flow.
                            if (isSpecialCode(lasterror)) {
                                SdkLogger.logInfo("模组错误码为：" + lasterror + ",忽略");
                                return;
                            }

                            //查找设备的WIFI
                            MSErrorMessage deviceError = null;
                            // Known module error codes map to specific messages; any code not
                            // listed here falls through to the generic unknown-error message.
                            if (lasterror == 0x01) {
                                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_FIND_SSID_FAILED,
                                        "1、请选择2.4GHz WIFI;\n" +
                                                "2、请将设备靠近路由器;", "设备找不到WIFI热点");
                            }
                            //设备连接路由器WIFI失败
                            else if (lasterror == 0x02) {
                                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_WIFI_FAILED,
                                        "1、请确认WIFI密码输入正确;\n" +
                                                "2、请将设备靠近路由器;", "连接路由失败");
                            }
                            //云端心跳异常
                            else if (lasterror == 0x05) {
                                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_HEARTBEAT_TIMEOUT, "心跳包超时");
                            }
                            //设备端-模组主动重启
                            else if (lasterror == 0x07) {
                                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_MODULE_ACTIVE_RESTART, "模块主动重启");
                            }
                            //设备端-模组被动重启
                            else if (lasterror == 0x08) {
                                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_MODULE_PASSIVE_RESTART, "模块被动重启");
                            }

                            //云端验证sdk异常
                            else if (lasterror == 0x09) {
                                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_SDK_FAILED, "SDK验证失败");
                            } else {
                                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_UNKOWN_ERROR, "device unkown error");
                            }

                            // Current phone Wi-Fi details are added to the device map that goes
                            // with the error report.
                            Map<String, Object> map = device.getMap();
                            map.put("wifiinfo", WifiUtils.getWifiInfoJson());

                            MSErrorInfo msErrorInfo = new MSErrorInfo();
                            msErrorInfo.setErrorType(MSErrorType.MODULE);
                            msErrorInfo.setErrorCode(lasterror);

                            msErrorInfo.setMsg("module report error");
                            // A fixed placeholder serial is used when none has been read yet, so
                            // the report always has a serial value.
                            String deviceSn = TextUtils.isEmpty(device.getDeviceSN()) ? "00000000000000000000000000000001" : device.getDeviceSN();
                            reportLastError(deviceSn, AppInfoProvider.getAppInfo(), msErrorInfo, map);
                            SdkLogger.logDebug("xxxx", "存储错误日志");

                            // Module-reported errors end the flow without retry.
                            handleFailure(deviceError, false, false);

                        }
                    }
                }
            }
        } else if (cmdType == 104) {
            // 104 is the reply to the credentials written by writeWifiInfo. Byte 0 is the result
            // code.
            SdkLogger.logInfo("xxxx", "analysisConfig:" + ByteUtils.bytesToHex(cmdBody));

            byte resultCode = cmdBody[0];
            //00 代表成功 01 代表参数错误 02 代表认证失败
            MSErrorMessage deviceError;
            // On success, overseas mode advances right away. Otherwise the step is advanced by the
            // 3000 ms delayed post queued in writeWifiInfo, so returning here avoids advancing
            // twice.
            if (resultCode == 0) {
                SdkLogger.logInfo("xxxx", "analysisConfig2:" + ByteUtils.bytesToHex(cmdBody));
                if (MSClientContext.getInstance().isOverseasMode())
                {
                    proceedToNextStep();
                }
                return;
            } else if (resultCode == 1) {
                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_FAILED,
                        "params error");
            } else if (resultCode == 2) {
                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_FAILED,
                        " authenticate failed");
            } else if (resultCode == -32) {
                writeCountryInfo();
                return;
            } else {
                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_FAILED,
                        "device unkown error");
            }
            SdkLogger.logInfo("xxxx", "analysisConfig3:" + ByteUtils.bytesToHex(cmdBody));
            handleFailure(deviceError, false, false);
        } else if (cmdType == 103)
        {
            // 103 is the reply to writeCountryInfo. Byte 0 selects success or the specific field
            // that was rejected.
            SdkLogger.logInfo("xxxx", "analysisCountryCode:" + ByteUtils.bytesToHex(cmdBody));

            byte resultCode = cmdBody[0];
            MSErrorMessage deviceError;
            if (resultCode == 0) {
                SdkLogger.logInfo("xxxx", "analysisCountryCode2:" + ByteUtils.bytesToHex(cmdBody));
                // Advancing is posted to handler rather than called directly from the data
                // callback.
                handler.post(
                        () -> {
                            proceedToNextStep();
                        });
                return;
            } else if (resultCode == 0x01) {
                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_COUNTCODE_ERROR,
                        "writeCountryInfo failed countryCode wrong"
                        , null);
            } else if (resultCode == 0x02) {
                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_TIMEZONE_ERROR,
                        " writeCountryInfo failed timezone wrong"
                        , null);
            } else if (resultCode == 0x03) {
                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHANNELLIST_ERROR,
                        " writeCountryInfo failed channelList wrong"
                        , null);
            } else if (resultCode == (byte) 0xFF) {
                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_RECEIVE_DATA_ERROR,
                        " writeCountryInfo failed receive data error"
                        , null);
            } else {
                deviceError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED,
                        "writeCountryInfo failed get unknow error：" + resultCode
                        , null);
            }
            SdkLogger.logInfo("xxxx", "analysisCountryCode3:" + ByteUtils.bytesToHex(cmdBody));
            // Country-info errors end the flow without retry.
            handleFailure(deviceError, false, false);
        }
    }

    // 查询设备状态
    private void queryDeviceState() {
        // Sends command 99 with a 19-byte body of zeros. The reply is parsed in onDataReceived.
        byte[] b = new byte[19];
        sendData((byte) 99, b);
    }

    // 发送WIFI信息
    private void writeWifiInfo() {
        SdkLogger.logInfo("xxxx", "writeWifiInfo ssid:" + bleConfigParams.getRouterSSID() + " bssid:" + bleConfigParams.getRouterBSSID() + " channel:" + bleConfigParams.getFrequency());
        // Without a router BSSID, the scanned device MAC is used in its place.
        if (TextUtils.isEmpty(bleConfigParams.getRouterBSSID())) {
            bleConfigParams.setRouterBSSID(bleConfigParams.getMsBleScanInfo().getMac());
        }

        // The random code is derived from the BSSID and password. It is sent in the packet below
        // and later handed to the WAN finder.
        bleConfigParams.setRandomCodeArray(RandomCodeManager.getInstance().generateRandomArray(bleConfigParams.getRouterBSSID(), bleConfigParams.getRouterPassword()));
        if (!TextUtils.isEmpty(bleConfigParams.getRandomCodeStr())) {
            if (device != null) {
                device.setRandomCode(bleConfigParams.getRandomCodeStr());
            }
        }

        // A null password becomes empty, so the packet carries a zero-length password field.
        if (bleConfigParams.getRouterPassword() == null) {
            bleConfigParams.setRouterPassword("");
        }
        if (bleConfigParams.getRouterSSID() == null) {
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_FAILED,
                    "routerSSID is null"
                    ), false, false);
            return;
        }
        int channel;
        // Stays all zeros only when no BSSID is available from either source.
        byte[] bssidArray = new byte[6];

        if (!TextUtils.isEmpty(bleConfigParams.getRouterBSSID())) {
            bssidArray = ByteUtils.macToBytes(bleConfigParams.getRouterBSSID());
        }

        SdkLogger.logInfo("xxxx", "bssidArray = " + ByteUtils.bytesToHex(bssidArray));

        try {
            byte[] tempAry = bleConfigParams.getRouterSSID().getBytes("utf-8");

            byte[] pwdAry = bleConfigParams.getRouterPassword().getBytes("utf-8");

            // Layout: 6-byte BSSID, flag 0x01, SSID length, password length, SSID, password,
            // 16-byte random code, channel. For example, SSID "home" and an 8-byte password give
            // 38 bytes: SSID at 9 to 12, password at 13 to 20, random code at 21 to 36 and the
            // channel at 37.
            byte[] sendData = new byte[6 + 1 + 2 + tempAry.length + pwdAry.length + 16 + 1];

            System.arraycopy(bssidArray, 0, sendData, 0, 6);
            sendData[6] = 0x01;
            // Lengths are stored in single bytes, so each field is limited to what one byte can
            // encode.
            sendData[7] = (byte) tempAry.length;
            sendData[8] = (byte) pwdAry.length;
            System.arraycopy(tempAry, 0, sendData, 9, tempAry.length);
            System.arraycopy(pwdAry, 0, sendData, 6 + 3 + tempAry.length, pwdAry.length);

            //添加随机码部分
            {
                // Copies exactly 16 bytes, so the random array must hold at least 16 values.
                System.arraycopy(intsToBytes(bleConfigParams.getRandomCodeArray()), 0, sendData, 6 + 3 + tempAry.length + pwdAry.length, 16);
            }

            channel = WifiUtils.frequencyToChannel(bleConfigParams.getFrequency());
            // The channel is stored as a raw byte; values above 127 become negative in Java, but
            // the bit pattern is the unsigned channel number.
            sendData[tempAry.length + 9 + pwdAry.length + 16] = (byte) channel; /// 无符号

            {
                sendData((byte) 104, sendData);
                {
                    // Outside overseas mode the task does not wait for the 104 reply. It enters
                    // the device-wait state and advances to the WAN step after 3000 ms.
                    if (!MSClientContext.getInstance().isOverseasMode()) {
                        waitingForDevice = true;
                        SdkLogger.logInfo("call doNext delay 3s");
                        handler.postDelayed(
                                () -> {
                                    proceedToNextStep();
                                },
                                3000);
                    }

                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure is passed on with retry allowed.
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_FAILED,
                    "writeWifiInfo failed"), false, true);
        }
    }

    // 发送国家代码、时区、信道列表和regionId
    private void writeCountryInfo() {
        SdkLogger.logInfo("xxxx",
                "writeCountryInfo countryCode:" + bleConfigParams.getCountryCode() + " countryChannelsize:" + bleConfigParams.getCountryChannelCount());

        String countryCode = bleConfigParams.getCountryCode();
        // A missing timezone becomes Byte.MIN_VALUE, which fails the check below, so a missing
        // value and a negative value are both treated as unset.
        byte timeZone = bleConfigParams.getTimeZone() == null ? Byte.MIN_VALUE : bleConfigParams.getTimeZone().value;
        MSCountryChannel[] countrChannel = bleConfigParams.getCountryChannelList();

        // Any missing field fails the write with retry allowed, and the message names each field
        // that was missing.
        if (countryCode == null || timeZone < 0 || countrChannel == null || countrChannel.length == 0) {
            String errStr = "writeCountryInfo failed " +
                    (countryCode == null ? "countryCode unset" : "") +
                    " " +
                    (timeZone < 0 ? "timeZone unset" : "")
                    + " " +
                    (countrChannel == null || countrChannel.length == 0 ? "countryChannelList empty" : "");
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED,
                    errStr
                    ), false, true);
            return;
        }

        try {
            // Layout: flag, 2-byte country code, timezone, entry count, 4 bytes per channel entry,
            // then a 4-byte region id. With two entries the packet is 17 bytes: entries at 5 to 8
            // and 9 to 12, region at 13 to 16.
            byte[] sendData = new byte[1 + 2 + 1 + 1 + 4 * countrChannel.length + 4];

            sendData[0] = 0x01;
            byte[] ccArray = countryCode.getBytes();
            // Only the first two bytes of the country code are sent. getBytes here uses the
            // platform default charset.
            if (ccArray.length < 2) {
                handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed,countrycode error!"), false, true);
                return;
            }
            sendData[1] = ccArray[0];
            sendData[2] = ccArray[1];

            sendData[3] = timeZone;
            // The entry count is stored in one byte.
            sendData[4] = (byte) countrChannel.length;
            for (int i = 0; i < countrChannel.length; i++) {
                sendData[5 + i * 4] = countrChannel[i].first_channel;
                sendData[5 + i * 4 + 1] = countrChannel[i].num_of_channel;
                sendData[5 + i * 4 + 2] = countrChannel[i].max_tx_power;
                sendData[5 + i * 4 + 3] = (byte) (countrChannel[i].isDFS ? 0x01 : 0x00);
            }

            //添加regionId
            {
                byte[] regionIdArry = ByteUtils.intToBytes(bleConfigParams.getRegionId());
                // The region id fills the last four bytes, in the byte order produced by
                // ByteUtils.intToBytes.
                System.arraycopy(regionIdArry, 0, sendData, sendData.length - 4, 4);
            }

            sendData((byte) 103, sendData);
            // From here, disconnects and timeouts are ignored, and the 103 reply decides whether
            // the flow continues.
            waitingForDevice = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building or sending the packet fails with retry allowed.
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed", null), false, true);
        }

    }

    @Override
    public final void resume() {
        // Resumes only when the flow was paused at BLE_GET_SN. It marks the task running again and
        // moves to the next step.
        if (currentStep != null
                && MSConfigStepName.BLE_GET_SN.equals(currentStep.getStepName())) {
            state = ConfigState.STATE_RUNNING;
            proceedToNextStep();
        }
    }
}
