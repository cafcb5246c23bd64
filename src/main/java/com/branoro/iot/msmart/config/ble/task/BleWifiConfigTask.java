/*
 * Drives Bluetooth provisioning of a device onto a Wi-Fi router as five ordered steps: connect
 * over BLE, read the serial number, send the token, send the router credentials, then wait for the
 * device to show up online. executeStep starts each step and arms its timeout, and onDataReceived
 * parses the device's replies by command byte, either calling proceedToNextStep or routing an
 * error into handleFailure. handleFailure restarts from the BLE connect step up to three times
 * when the failure came through reportError and Bluetooth is still on; otherwise it hands the
 * error to the parent task. Devices that were configured before get credentials as a 0x67 segment
 * list; all others get a fixed-layout 0x69 frame.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.BleDeviceManager;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.ThreadPools;
import com.branoro.iot.msmart.common.http.params.ErrorReporter.AppInfoProvider;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.common.utils.WifiUtils;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.config3.RandomCodeManager;
import com.branoro.iot.msmart.config.ble.params.BleConfigStep;
import com.branoro.iot.msmart.config.ble.params.MSBleRouterParams;
import com.branoro.iot.msmart.config.ble.params.MSBleSecondConfigType;
import com.branoro.iot.msmart.config.ble.security.SecurityTypeEncoder;
import com.branoro.iot.msmart.config.discovery.WanDeviceFinder;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.branoro.iot.msmart.local.bits.TransportResult;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Keeps bleConnectStep and sendWifiInfoStep as fixed step objects, so that retry and re-send paths
 * can set currentStep to them directly instead of searching the step array.
 */
public final class BleWifiConfigTask extends BleConfigTask {

    /**
     * 实际配网错误码
     */
    public int errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_FIND_DEVICE_IN_WAN_TIMEOUT;

    /**
     * 蓝牙连接步骤引用，为重连提供一个固定的currenStep对象
     */
    public BleConfigStep bleConnectStep;
    /**
     * 路由器配网参数
     */
    public MSBleRouterParams routerParams = null;

    /**
     * 步骤开始时间
     */
    public long stepStartTime = 0L;

    /**
     * 在WAN搜索时开始赋值
     */
    public long wanSearchStartTime = 0L;
    /**
     * 已耗时长，WAN搜索的时长等于90s减去该值
     */
    public int elapsedTime = 0;
    /**
     * Set by createSteps; used as the target whenever credentials must be sent again (pre-config
     * state report, wrong password, resume).
     */
    public BleConfigStep sendWifiInfoStep;
    /**
     * 标记是否已处理过密码错误
     */
    public boolean wrongPassword;
    /**
     * Created fresh by each startWanSearch call; cancelled on wrong password, on re-entering
     * pre-config and in clearCallback, which also clears it to null.
     */
    public WanDeviceFinder wanSearchTask;

    /**
     * 发送0x67后两秒内不处理0x0D上报
     */
    public boolean ignoreReports = false;

    /**
     * 失败重试次数，最多3次
     */
    public int retryCount;
    /**
     * Posted by scheduleTimeout 13 s after a WAN search starts and removed at the start of every
     * handleFailure call.
     */
    public final Runnable timeoutTask = new WatchdogRunnable(this);

    @Override
    public final void resumeConfig() {
        // Only a task in the waiting state is switched back to running; any other state just
        // re-notifies the current step's progress.
        if (ConfigState.STATE_WAITING == state) {
            SdkLogger.debug(tag, "密码错误回来" + currentStep.getStepName().name());
            state = ConfigState.STATE_RUNNING;
            // Clearing the flag lets the next wrong-password report from the device be handled
            // again instead of being dropped.
            wrongPassword = false;
            // Credentials are sent again only when the wait happened during the send-wifi step,
            // using message code 1, the same code sendStepMessage uses to run a step.
            if (currentStep == sendWifiInfoStep) {
                Message message = handler.obtainMessage(1, currentStep);
                handler.sendMessage(message);
            }
        } else {
            SdkLogger.debug(tag, "其他");
            notifyProgress((MSDeviceConfigStep) currentStep);
        }
    }

    @Override
    public final void reportError(int errorCode, String errorMsg) {
        // Passing shouldNotify as true is what makes this path eligible for the BLE reconnect
        // retry in handleFailure; the step-level failures in this class pass false and never
        // retry.
        this.handleFailure(new MSErrorMessage(errorCode, errorMsg), false, true);
    }

    @Override
    public final void onDataReceived(int seq, byte[] bodyDecode) {
        if (null != bodyDecode) {
            // Replies 0x63 and 0x0D share one parser, which receives the command byte because a
            // report with config state 0 only restarts the send-wifi step when it came as 0x63.
            switch (seq) {
                case 0x63:
                case 0x0D:
                    analysisDeviceState((byte) seq, bodyDecode);
                    break;
                case 0x04:
                    analysisBleToken(bodyDecode);
                    break;
                case 0x67:
                    analysisCountryCode(bodyDecode);
                    break;
                case 0x69:
                    analysisConfig(bodyDecode);
                    break;
                default:
                    SdkLogger.error(tag, "unknown type  : " + seq);
                    break;
            }
        } else {
            SdkLogger.error(tag, "analysisReadBuffer bodyDecode == null");
        }
    }

    /**
     * Body byte 0 selects the layout: 0 is the serial-number reply, 1 is a progress or error
     * report; other values are ignored.
     */
    private void analysisDeviceState(byte cmd, byte[] bodyDecode) {
        SdkLogger.debug(tag, "analysisDeviceState:" + ByteUtils.bytesToHexString(bodyDecode));
        if (bodyDecode.length < 1) {
            SdkLogger.error(tag, "analysisDeviceState invalid length: " + bodyDecode.length);
            return;
        }
        byte type = bodyDecode[0];
        if (type == 0) {
            // Layout for type 0: bytes 1..32 hold the serial number, byte 39 holds the protocol
            // version length L, and bytes 40..40+L-1 hold the version; bytes 33..38 are not read.
            if (bodyDecode.length < 40) {
                SdkLogger.error(tag, "analysisDeviceState invalid length: " + bodyDecode.length);
                return;
            }
            byte[] snBytes;
            byte[] protocolVersionBytes;
            snBytes = new byte[32];
            System.arraycopy(bodyDecode, 1, snBytes, 0, 32);
            String sn = BleConfigTask.parseSn(snBytes);
            device.setDeviceSN(sn);
            byte protocolVersionLength = bodyDecode[39];
            // A negative L (a length byte of 0x80 or more) or a body too short for L version bytes
            // stops parsing after the serial number is already stored.
            if (protocolVersionLength < 0 || bodyDecode.length < 40 + protocolVersionLength) {
                SdkLogger.error(tag, "analysisDeviceState invalid protocol version length: " + protocolVersionLength);
                return;
            }
            protocolVersionBytes = new byte[protocolVersionLength];
            System.arraycopy(bodyDecode, 40, protocolVersionBytes, 0, protocolVersionLength);
            String protocolVersion = ByteUtils.bytesToHexString(protocolVersionBytes);
            device.setProtocolVersion(protocolVersion);
            int deviceSubTypeLength = 2;
            // The subtype is read from offsets 41+L and 42+L, so the body needs at least 43+L
            // bytes. For example, with L = 2 the subtype sits at 43 and 44, and bytes 0x34, 0x12
            // give 0x1234, stored as the string "4660".
            if (bodyDecode.length >= 39 + protocolVersionLength + 4) {
                byte[] deviceSubTypeBytes = new byte[deviceSubTypeLength];
                System.arraycopy(bodyDecode, 39 + protocolVersionLength + 1 + 1, deviceSubTypeBytes, 0, deviceSubTypeLength);
                String deviceSubType = String.valueOf((((int) deviceSubTypeBytes[0] & 0xff) | (((int) deviceSubTypeBytes[1] << 8) & 0xff00)));
                device.setDeviceSubtype(deviceSubType);
            }
            // The OTA flag byte is at offset 43+L and is read only if the body is longer than
            // 43+L; if it is missing, the device's OTA setting is not changed.
            if (bodyDecode.length > (39 + protocolVersionLength + 4)) {
                boolean bleUpdate = TransportResult.isBitSet(bodyDecode[39 + protocolVersionLength + 4], 0);
                // bit0 ：是否支持蓝牙远程升级，1是已支持,0是不支持；
                device.setSupportBleOTA(bleUpdate);
            }
            // Moves past BLE_GET_SN even if the subtype and OTA bytes were absent, since only the
            // serial number and version are required.
            advanceStep(MSConfigStepName.BLE_GET_SN);
            SdkLogger.debug(tag, "analysisDeviceState:查询sn" + ByteUtils.bytesToHexString(bodyDecode));
            return;
        }
        if (type == 1) {
            SdkLogger.debug(tag, "analysisDeviceState:主动上报" + ByteUtils.bytesToHexString(bodyDecode));
            // Progress reports are dropped for as long as sendWifiInfo's 0x67 path leaves this
            // flag set.
            if (ignoreReports) {
                SdkLogger.debug(tag, "发送 67两秒内不处理0d上报的指令");
                return;
            }
            if (bodyDecode.length < 3) {
                SdkLogger.error(tag, "analysisDeviceState invalid length: " + bodyDecode.length);
                return;
            }
            // Byte 1 is the device's current config step and byte 2 its status; status 0 means
            // still in progress, and any other value is an error code.
            byte bodyStep = bodyDecode[1];
            byte bodyState = bodyDecode[2];
            if (bodyState == 0) {
                //当前配网进行中
                if (state != ConfigState.STATE_RUNNING) {
                    return;
                }
                SdkLogger.debug(tag, "configState=" + bodyStep);
                if (bodyStep == 0) {
                    SdkLogger.debug(tag, "configState=未有配网信息");
                    // Config step 0 is only acted on when it arrives as a 0x63 reply; as a 0x0D
                    // report it is ignored.
                    if (cmd != 0x63) {
                        return;
                    }
                    SdkLogger.debug(tag, "进入预配网");
                    // Any running WAN search is stopped before going back to the send-wifi step,
                    // so a stale search cannot complete the task.
                    if (null != wanSearchTask) {
                        wanSearchTask.cancel();
                    }

                    //重新执行发送wifi信息步骤
                    currentStep = sendWifiInfoStep;
                    state = ConfigState.STATE_RUNNING;
                    sendStepMessage(1, currentStep);

                } else if (bodyStep == 1) {
                    SdkLogger.debug(tag, "configState=连接路由中");
                } else if (bodyStep == 2) {
                    SdkLogger.debug(tag, "configState=DNS解析中");
                } else if (bodyStep == 3) {
                    SdkLogger.debug(tag, "configState=登录服务器中");
                    //此处发送设备的局域网在线手动设置为true
                    if (device == null) {
                        device = new MSDevice();
                    }
                    // Records the LAN-online code as the task's error code unless the WAN search
                    // has already seen the serial number online, so the recorded code reflects how
                    // far the device got.
                    if (!device.isSnOnline()) {
                        this.errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_LAN_ONLINE;
                    }
                    device.setLanOnline(true);
                    notifyProgress((MSDeviceConfigStep) currentStep);
                } else if (bodyStep == 4) {
                    SdkLogger.debug(tag, "configState=登录成功");
                    // In open mode, the login-success report does not finish the task here.
                    if (!MSClientContext.getInstance().isOpenMode()) {
                        onSuccess();
                    }
                }
                return;
            }
            MSErrorMessage error;
            if (bodyState == 1) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_FIND_SSID_FAILED,
                        "1、请选择2.4GHz WIFI;\n2、请将设备靠近路由器;", "设备找不到WIFI热点");
            } else if (bodyState == 2) {
                // Only the first wrong-password report is handled; later ones are dropped until
                // resumeConfig clears the flag. currentStep is pointed at the send-wifi step
                // before handleFailure so a resume re-sends the credentials.
                if (!wrongPassword) {
                    MSErrorMessage passwordError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_WRONG_PASSWORD, "密码错误", "连接路由失败");
                    if (null != wanSearchTask) {
                        wanSearchTask.cancel();
                    }
                    currentStep = sendWifiInfoStep;
                    wrongPassword = true;
                    removeTimeoutMessage();
                    handleFailure(passwordError, true, false);
                }
                return;
            } else if (BleConfigTask.isIgnoredErrorCode(bodyState)) {
                SdkLogger.debugMsg("模组错误码为：" + bodyState + ",忽略");
                return;
            } else if (bodyState == 5) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_HEARTBEAT_TIMEOUT, "心跳包超时");
            } else if (bodyState == 7) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_MODULE_ACTIVE_RESTART, "模块主动重启");
            } else if (bodyState == 8) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_MODULE_PASSIVE_RESTART, "模块被动重启");
            } else if (bodyState == 9) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_SDK_FAILED, "SDK验证失败");
            } else if (bodyState == 13) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DHCP_FAILED, "DHCP失败");
            } else if (bodyState == 14) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ROUTER_AUTH_ERROR, "路由认证失败");
            } else if (bodyState == 15) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_ROUTER_ASSOCIATION_ERROR, "路由关联失败");
            } else if (bodyState == 17) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x11, "5g路由扫描失败——1");
            } else if (bodyState == 18) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x12, "5g路由扫描失败——2");
            } else if (bodyState == 19) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x13, "5g路由扫描失败——3");
            } else if (bodyState == 20) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x14, "5g路由扫描失败——4");
            } else if (bodyState == 21) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x15, "5g路由扫描失败——5");
            } else if (bodyState == 22) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x16, "5g路由扫描失败——6");
            } else if (bodyState == 25) {//ADS ID error
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADS_ID_ERROR, "ADS ID error");
            } else if (bodyState == 32) {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DOMAIN_ERROR, "接入层域名错误");
            } else if (bodyState == 34) {//模组登录云端失败
                // A cloud-login failure is only logged to the error reporter with the MODULELAST
                // type; the task is not failed here.
                reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_DOMAIN_TIMEOUT, "模组登录云端失败");
                return;
            } else {
                error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_UNKOWN_ERROR, "other error code");
                error.setSubErrorCode(bodyState);
            }
            // For the remaining error codes the module's raw status is sent to the error reporter
            // along with the current Wi-Fi info, and then the task fails without retry.
            Map<String, Object> extraMap = device.getMap();
            extraMap.put("wifiinfo", WifiUtils.getWifiInfo());
            MSErrorInfo errorInfo = new MSErrorInfo();
            errorInfo.setErrorType(MSErrorType.MODULE);
            errorInfo.setErrorCode(bodyState);
            errorInfo.setMsg("module report error");
            // An empty serial number is replaced with a fixed fallback string so the report always
            // carries an SN value.
            String sn2 = TextUtils.isEmpty(device.getDeviceSN()) ? "00000000000000000000000000000001" : device.getDeviceSN();
            reportErrorWithRetry(sn2, AppInfoProvider.getAppInfo(), errorInfo, extraMap);
            SdkLogger.info(tag, "存储错误日志");
            handleFailure(error, false, false);
        }
    }

    /**
     * Handles the reply to the 0x69 credentials frame; byte 0 is the ack status.
     */
    private void analysisConfig(byte[] bodyDecode) {
        SdkLogger.debug(tag, "analysisConfig:" + ByteUtils.bytesToHexString(bodyDecode));
        if (bodyDecode.length < 1) {
            SdkLogger.error(tag, "analysisConfig invalid length: " + bodyDecode.length);
            return;
        }
        byte ack = bodyDecode[0];
        if (0 == ack) {
            //成功下发wifi信息
            SdkLogger.debug(tag, "analysisConfig2:" + ByteUtils.bytesToHexString(bodyDecode));
            // A successful ack only stops the step timeout when this is a pre-connect flow or the
            // WAN search is already the current step; otherwise it moves on to FIND_DEVICE_IN_WAN.
            if (bleConfigParams.getBleSecondConfigType() == MSBleSecondConfigType.PRE_CONNECT ||
                    MSConfigStepName.FIND_DEVICE_IN_WAN == currentStep.getStepName()) {
                SdkLogger.debug(tag, "预连接不做处理");
                removeTimeoutMessage();
            } else {
                SdkLogger.debug(tag, "启动发现");
                proceedToNextStep();
            }
            return;
        }
        MSErrorMessage error;
        if (ack == 0x01) {
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_PARAM_ERROR, "params error");
        } else if (ack == 0x02) {
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_WRITE_WIFIINFO_BY69_PARAM_DIF, " authenticate failed");
        } else if (ack == 0x03) {
            // Ack 0x03 is ignored, so the step timeout stays armed and is left to decide the
            // outcome.
            return;
        } else if (ack == 0x05) {
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_UNSUPPORT_5GWIFI_ERROR, "not support 5g");
        } else if (ack == 0x06) {
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ALREADY_BIND, "haved bind");
        } else if (ack == 0x11) {
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_COUNTCODE_ERROR, "module report countrycode error");
        } else if (ack == 0x12) {
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_TIMEZONE_ERROR, "module report timezone error");
        } else if (ack == 0x13) {
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MODULE_SERVER_DOMAIN_ERROR, "module report domain error");
        } else if (ack == 0x14) {
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHANNELLIST_ERROR, "module report channellist error");
        } else if (ack == 0x15) {
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADSDomonError, "ADS domain length is error");
        } else {
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_BY69_UNKNOW_REPLY, "device unkown error");
        }
        SdkLogger.debug(tag, "analysisConfig3:" + ByteUtils.bytesToHexString(bodyDecode));
        handleFailure(error, false, false);
    }

    /**
     * Handles the reply to the 0x67 segment frame sent by startFirstStep; status 0 continues by
     * posting ConfigPollRunnable on the handler.
     */
    private void analysisCountryCode(byte[] bodyDecode) {
        SdkLogger.debug("xxxx", "analysisCountryCode:" + ByteUtils.bytesToHexString(bodyDecode));
        if (bodyDecode.length < 1) {
            SdkLogger.error(tag, "analysisCountryCode invalid length: " + bodyDecode.length);
            return;
        }
        byte status = bodyDecode[0];
        if (status == 0x00) {
            //成功下发
            SdkLogger.debug("xxxx", "analysisCountryCode2:" + ByteUtils.bytesToHexString(bodyDecode));
            handler.post(new ConfigPollRunnable(this));
            return;
        }
        MSErrorMessage error;
        if (status == 0x01) {
            //参数错误
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_PARAM_ERROR, "params error", null);
        } else if (status == (byte) 0x14) {
            //信道表错误
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHANNELLIST_ERROR, "module report channellist error", null);
        } else if (status == (byte) 0xFF) {
            //失败
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_RECEIVE_DATA_ERROR, " module receive data failed", null);
        } else {
            error = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "write wifi info failed get unknow error：" + status, null);
        }
        SdkLogger.debug("xxxx", "analysisWifiInfo:" + ByteUtils.bytesToHexString(bodyDecode));
        handleFailure(error, false, false);
    }

    /**
     * The token reply needs at least four bytes, and only byte 3 decides the result: 1 advances to
     * the next step, and any other value fails without retry.
     */
    private void analysisBleToken(byte[] bodyDecode) {
        if (bodyDecode.length < 4) {
            SdkLogger.error(tag, "analysisBleToken invalid length: " + bodyDecode.length);
            return;
        }
        SdkLogger.debug("xxx", "analysisBleToken========" + "" + bodyDecode[0] + ":::");
        if (bodyDecode[3] == 1) {
            proceedToNextStep();
            return;
        }
        handleFailure(new MSErrorMessage(MSErrorCode.TransportErrorCode.CODE_BLE_CHECK_TOKEN_FAILED, "鉴权失败"), false, false);
    }

    /**
     * Unlike the generic module error path, this sends an empty app-info string and the device SN
     * as it is, with no fallback value for an empty SN.
     */
    private void reportLastError(int errorCode, String errorMsg) {
        Map<String, Object> extraMap = device.getMap();
        extraMap.put("wifiinfo", WifiUtils.getWifiInfo());
        MSErrorInfo errorInfo = new MSErrorInfo();
        errorInfo.setErrorType(MSErrorType.MODULELAST);
        errorInfo.setErrorCode(errorCode);
        errorInfo.setMsg(errorMsg);
        String sn2 = device.getDeviceSN();
        String appInfo = "";
        reportErrorWithRetry(sn2, appInfo, errorInfo, extraMap);
    }

    @Override
    public final void onParamsSet(MSDeviceConfigParams deviceParams) {
        // Parameters are applied before resuming, so a credential re-send from resumeConfig uses
        // the new values.
        onConfigParams(deviceParams);
        resumeConfig();
    }

    @Override
    public final void startConfig(MSDeviceConfigParams params,
                                  MSProgressCallback<MSDevice, MSDeviceConfigStep> progressCallback) {
        super.startConfig(params, progressCallback);
        // Requires routerParams to be set by the time super.startConfig returns, because the
        // device SN is copied from it right away.
        device.setDeviceSN(routerParams.getSn());
    }

    @Override
    public final void executeStep(BleConfigStep currentStep) {
        // The previous step's timeout is always removed first, so at most one step timeout is
        // armed when a new step starts.
        removeTimeoutMessage();
        switch (currentStep.getStepName()) {
            // Each BLE step arms a 60 s timeout before acting; onStepTimeout turns its expiry into
            // a non-retrying failure.
            case BLE_CONNECT:
                sendStepTimeout(60000, currentStep);
                connectDevice();
                break;
            case BLE_GET_SN:
                // When the router parameters already carry a serial number the pre-config query is
                // skipped, and the SN set in startConfig is used.
                if (TextUtils.isEmpty(routerParams.getSn())) {
                    sendStepTimeout(60000, currentStep);
                    //发送预配网指令获取sn
                    sendPreConfig();
                } else {
                    proceedToNextStep();
                }
                break;
            case BLE_SENDTOKEN:
                sendStepTimeout(60000, currentStep);
                sendToken();
                break;
            case BLE_SEND_WIFI_INFO:
                sendStepTimeout(60000, currentStep);
                sendWifiInfo();
                break;
            // The WAN search arms no step timeout here; startWanSearch schedules the watchdog and
            // gives the finder its own timeout.
            case FIND_DEVICE_IN_WAN:
                startWanSearch();
                break;
            default:
                break;
        }
    }

    private void sendWifiInfo() {
        // 已配过网的设备使用0x67指令下发，否则使用0x69
        if (routerParams.getMsBleScanInfo().getWifiConfiged() == 1) {
            startFirstStep();
            ignoreReports = true;
            handler.postDelayed(new ConfigStartRunnable(this), 2000L);
            return;
        }
        writeWifiInfo();
    }

    private void startWanSearch() {
        SdkLogger.debug("xxxx", "发现");
        wanSearchTask = new WanDeviceFinder();
        // A valid random code is required when the router supports random codes or the scanned
        // device is not yet configured.
        wanSearchTask.setForceValidRandomCode(
                routerParams.isSupportRandomCode() ||
                        !routerParams.getMsBleScanInfo().isConfiged());
        wanSearchTask.
                setTimeout(90000 - elapsedTime).
                setRandomCode(device.getDeviceSN()).
                setContext(context).
                setRandomCodeStr(bleConfigParams.getRandomCodeStr()).
                setDeviceFilter(BleWifiConfigTask.this::isSameDevice).
                setOnlineListener(BleWifiConfigTask.this::onDeviceResult).
                setActiveCallback(new ActiveTimeCallback(this)).
                setDataCallback(new DeviceLookupCallback(this));
        ThreadPools.getTaskPool().execute(wanSearchTask);
        // The start time is recorded only once, so a restarted search keeps the time of the first
        // search.
        if (wanSearchStartTime <= 0) {
            wanSearchStartTime = System.currentTimeMillis();
        }
        scheduleTimeout();
    }

    @Override
    public final synchronized void handleFailure(MSErrorMessage error, boolean spake2Error, boolean shouldNotify) {
        // The WAN watchdog is removed before deciding, so it cannot fire during a retry.
        removeTimeoutCallback();
        // 运行中且需要重试时，从蓝牙连接步骤重新开始，最多重试3次
        if (state.isActive()
                && (shouldNotify && BleDeviceManager.getInstance().isBleEnable()
                && (retryCount < 3))) {
            // Pending step messages are dropped, and the connect step is posted after 2 s. For
            // example, the fourth qualifying failure finds retryCount already at 3 and goes to
            // super.handleFailure.
            cancelPendingSteps();
            //重新连接
            currentStep = bleConnectStep;
            sendStepMessageDelayed(1, currentStep, 2000);
            retryCount++;
            SdkLogger.debugMsg("Device ble config step " + currentStep.getStepName() + "failed:  to retry");
        } else {
            super.handleFailure(error, spake2Error, shouldNotify);
        }
    }

    @Override
    public final void onConfigParams(MSDeviceConfigParams configParams) {
        super.onConfigParams(configParams);
        // Only router-type parameters replace routerParams; any other type leaves the earlier
        // value in place.
        if (configParams instanceof MSBleRouterParams) {
            this.routerParams = (MSBleRouterParams) configParams;
        }
    }


    @Override
    public final void onStepTimeout(BleConfigStep currentStep) {
        // The step name goes into the message, so a send-wifi timeout reads "BLE_SEND_WIFI_INFO
        // timeout"; shouldNotify is false, so timeouts never trigger a reconnect retry.
        MSErrorMessage failureError = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT, currentStep.getStepName().name() + " timeout");
        handleFailure(failureError, false, false);
    }

    @Override
    public final void clearCallback() {
        // The search is cancelled and cleared before the parent clears its callbacks, so a late
        // result from it cannot reach this task.
        if (null != wanSearchTask) {
            wanSearchTask.cancel();
            wanSearchTask = null;
        }
        super.clearCallback();
    }

    @Override
    public final void onConnected() {
        proceedToNextStep();
    }

    @Override
    public final synchronized void onSuccess() {
        super.onSuccess();
    }

    @Override
    public final BleConfigStep[] createSteps() {
        // Steps run in array order: connect, get SN, send token, send Wi-Fi info, find in WAN. The
        // step objects are held in fields so the same objects are reused when jumping back.
        bleConnectStep = new BleConfigStep(MSConfigStepName.BLE_CONNECT, 0);
        return new BleConfigStep[]{bleConnectStep, new BleConfigStep(MSConfigStepName.BLE_GET_SN, 0), new BleConfigStep(MSConfigStepName.BLE_SENDTOKEN, 0),
                sendWifiInfoStep = new BleConfigStep(MSConfigStepName.BLE_SEND_WIFI_INFO, 0), new BleConfigStep(MSConfigStepName.FIND_DEVICE_IN_WAN, 0)};
    }

    private void sendPreConfig() {
        // A 19-byte 0x63 payload whose first byte is 0 asks for the serial number; the other 18
        // bytes stay zero.
        byte[] data = new byte[19];
        data[0] = 0x00;
        sendData((byte) 0x63, data);
    }

    private void sendAuthCommand() {
        SdkLogger.debug("xxxxjianquan", "jianquan");

        byte[] data = new byte[19];
        // Same 19-byte 0x63 payload as the pre-config query, but with first byte 1.
        data[0] = 0x01;
        sendData((byte) 0x63, data);
    }

    private void sendToken() {
        byte[] tokenArray;
        try {
            // Any exception while parsing the hex token fails the step without retry; the step
            // timeout is removed after handleFailure.
            tokenArray = ByteUtils.hexStringToBytes(bleConfigParams.getToken());
        } catch (Throwable e) {
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_TOKEN_FAILED, "send token failed"), false, false);
            removeTimeoutMessage();
            return;
        }
        SdkLogger.debug("xxxxjianquan", "token length: " + tokenArray.length);
        // The payload is the bytes 3, 1, 3 followed by the raw token bytes, so a 16-byte token
        // gives a 19-byte payload.
        byte[] data = new byte[3 + tokenArray.length];
        data[0] = 3;
        data[1] = 1;
        data[2] = 3;
        System.arraycopy(tokenArray, 0, data, 3, tokenArray.length);
        sendData((byte) 0x04, data);
    }

    private MSErrorMessage checkChannelList() {
        //检查信道表是否为空
        if (null == bleConfigParams.getCountryChannelList()) {
            return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHANNELLIST_ERROR, "channelList is null");
        }
        return null;
    }

    private void writeWifiInfo() {
        // While the task waits for resumeConfig no credentials are written and the step timeout is
        // dropped; resumeConfig sends the step again.
        if (ConfigState.STATE_WAITING == state) {
            SdkLogger.debug(tag, "目前正在等待阶段，不写wifi数据，等resumconfig");
            removeTimeoutMessage();
            return;
        }
        MSErrorMessage error2 = checkChannelList();
        if (null != error2) {
            handleFailure(error2, false, false);
            return;
        }

        SdkLogger.debug(tag, "writeWifiInfo ssid:" + bleConfigParams.getRouterSSID() + " bssid:" + bleConfigParams.getRouterBSSID()
                + " channel:" + bleConfigParams.getFrequency());

        // An empty router BSSID is replaced by the device's scanned MAC before the random code
        // array is derived from the BSSID and the password.
        if (TextUtils.isEmpty(bleConfigParams.getRouterBSSID())) {
            bleConfigParams.setRouterBSSID(bleConfigParams.getMsBleScanInfo().getMac());
        }
        //生成随机码数组
        bleConfigParams.setRandomCodeArray(RandomCodeManager.getInstance().createRandomCodeArray(bleConfigParams.getRouterBSSID(), bleConfigParams.getRouterPassword()));
        if (!TextUtils.isEmpty(bleConfigParams.getRandomCodeStr()) && device != null) {
            //保存随机码
            device.setRandomCode(bleConfigParams.getRandomCodeStr());
        }
        // A null password is replaced by an empty string, so an open network is sent with a
        // password length of 0.
        if (bleConfigParams.getRouterPassword() == null) {
            bleConfigParams.setRouterPassword("");
        }

        //SSID不能为空
        if (bleConfigParams.getRouterSSID() == null) {
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEND__SECOND_WIFIINFO_FAILED, "routerSSID is null"), false, false);
            return;
        }

        // With an empty BSSID, even after the fallback to the scanned MAC, six zero bytes are
        // sent.
        byte[] bssidArray = new byte[6];
        if (!TextUtils.isEmpty(bleConfigParams.getRouterBSSID())) {
            bssidArray = ByteUtils.macToBytes(bleConfigParams.getRouterBSSID());
        }
        SdkLogger.debug(tag, "bssidArray = " + ByteUtils.bytesToHexString(bssidArray));
        try {
            byte[] ssidByes = bleConfigParams.getRouterSSID().getBytes("utf-8");

            byte[] passwordByes = bleConfigParams.getRouterPassword().getBytes("utf-8");

            // Base frame: 1 type byte, 6 BSSID, 1 security, 1 SSID length, 1 password length,
            // SSID, password, 16 random code and 1 frequency, plus 4 region bytes added below. For
            // example, SSID "Home" and an 8-byte password give 10+4+8+16+1+4 = 43 bytes.
            int dataLenght = 10 + ssidByes.length + passwordByes.length + 16 + 1;
            if (bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
                int countryCodeLength = 4;
                int countryChannelListHeadLength = 1;
                // The function-set block adds 4 bytes (function type, 2 country code bytes,
                // timezone), a domain length byte, the domain, a 2-byte port, a channel count byte
                // and 4 bytes per channel; for example, 3 channels add 12 channel bytes.
                int countryChannelListBytesLength = bleConfigParams.getCountryChannelCount() << 2;
                int countryModuleServerPort = 2;
                int countryModuleServerDomainLength = bleConfigParams.getModuleServerDomain().length();

                int countryCodeListLength = countryCodeLength + countryChannelListBytesLength + countryChannelListHeadLength + countryModuleServerDomainLength + 1 + countryModuleServerPort;
                dataLenght += countryCodeListLength;
            }
            dataLenght += 4;

            // ADS ID与域名
            if (bleConfigParams.getMsBleScanInfo().isRegionEnable() && bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
                // The ADS block is 3 ID bytes plus either a single 0 byte, or a length byte, the
                // domain and a 2-byte port.
                int region_flag_servcie_len = 3;
                dataLenght += region_flag_servcie_len;
                if (TextUtils.isEmpty(bleConfigParams.getAdsDomain()) || bleConfigParams.getAdsPort() < 0) {
                    dataLenght += 1;
                } else {
                    dataLenght += bleConfigParams.getAdsDomain().getBytes().length + 1 + 2;
                }
            }

            byte[] data = new byte[dataLenght];

            int pos = 0;
            data[pos++] = (byte) 0x01;

            System.arraycopy(bssidArray, 0, data, pos, 6);
            pos += 6;
            // The byte order from here on must match the length sum above, or the array copies run
            // past the end of data or leave trailing zero bytes.
            data[pos++] = (byte) SecurityTypeEncoder.encode(bleConfigParams.getRouterSecurityParams());
            data[pos++] = (byte) ssidByes.length;
            data[pos++] = (byte) passwordByes.length;

            System.arraycopy(ssidByes, 0, data, pos, ssidByes.length);
            pos += ssidByes.length;
            System.arraycopy(passwordByes, 0, data, pos, passwordByes.length);

            pos += passwordByes.length;

            // Exactly 16 random code bytes are copied, so the random code array must have at least
            // 16 entries.
            byte[] bytes = toByteArray(bleConfigParams.getRandomCodeArray());
            System.arraycopy(bytes, 0, data, pos, 16);
            pos += 16;
            //wifi 频段
            data[pos++] = (byte) WifiUtils.convertFrequency(bleConfigParams.getFrequency());
            //wifi 国家码标志
            int region_flag = bleConfigParams.getMsBleScanInfo().isRegionEnable() ? bleConfigParams.getRegionId() : 0x00;
            byte[] region_flagArry = ByteUtils.intToBytes(region_flag);
            System.arraycopy(region_flagArry, 0, data, pos, 4);
            pos += 4;

            //wifi 国家码列表
            if (bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
                data[pos++] = bleConfigParams.getFunctionType().value;
                byte[] countryCodeBytes = bleConfigParams.getCountryCode().getBytes();
                // Only the first two bytes of the country code are sent, so the code must be at
                // least two bytes long.
                data[pos++] = countryCodeBytes[0];
                data[pos++] = countryCodeBytes[1];
                data[pos++] = bleConfigParams.getTimeZone().value;
                data[pos++] = (byte) bleConfigParams.getModuleServerDomain().length();
                byte[] moduleServerDomainBytes = bleConfigParams.getModuleServerDomain().getBytes();
                System.arraycopy(moduleServerDomainBytes, 0, data, pos, moduleServerDomainBytes.length);
                pos += bleConfigParams.getModuleServerDomain().length();
                System.arraycopy(ByteUtils.shortToBytes((short) (bleConfigParams.getModuleServerPort())), 0, data, pos, 2);
                pos += 2;
                data[pos++] = (byte) bleConfigParams.getCountryChannelCount();
                System.arraycopy(bleConfigParams.getCountryChannelListBytes(), 0, data, pos, bleConfigParams.getCountryChannelListBytes().length);
                pos += bleConfigParams.getCountryChannelListBytes().length;
            }
            // ADS ID与域名
            if (bleConfigParams.getMsBleScanInfo().isRegionEnable() && bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
                byte[] AdsIdArray = ByteUtils.intToBytes(bleConfigParams.getAdsId());
                // Three bytes of the 4-byte ADS ID array are written, in the order element 2,
                // element 1, element 0.
                data[pos++] = AdsIdArray[2];
                data[pos++] = AdsIdArray[1];
                data[pos++] = AdsIdArray[0];
                // The same empty-domain or negative-port test as in the length sum decides between
                // a single 0 byte and the domain with its port.
                if (TextUtils.isEmpty(bleConfigParams.getAdsDomain()) || bleConfigParams.getAdsPort() < 0) {
                    data[pos++] = 0x00;
                } else {
                    byte[] adsDomain = bleConfigParams.getAdsDomain().getBytes();
                    data[pos++] = (byte) adsDomain.length;
                    System.arraycopy(adsDomain, 0, data, pos, adsDomain.length);
                    pos += adsDomain.length;
                    System.arraycopy(ByteUtils.shortToBytes((short) (bleConfigParams.getAdsPort())), 0, data, pos, 2);
                }
            }
            sendData((byte) 0x69, data);
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.error(tag, e.getMessage());
            // Any exception while building the frame fails the step without retry.
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_FAILED, "writeWifiInfo failed"), false, false);
        }
    }

    private void startFirstStep() {
        if (ConfigState.STATE_WAITING == state) {
            SdkLogger.debug(tag, "目前正在等待阶段，不写wifi数据，等resumconfig");
            removeTimeoutMessage();
            return;
        }
        MSErrorMessage error2 = checkChannelList();
        if (null != error2) {
            handleFailure(error2, false, false);
            return;
        }

        SdkLogger.debug(tag, "writeWifiInfo ssid:" + bleConfigParams.getRouterSSID() + " bssid:" + bleConfigParams.getRouterBSSID()
                + " channel:" + bleConfigParams.getFrequency());

        if (TextUtils.isEmpty(bleConfigParams.getRouterBSSID())) {
            bleConfigParams.setRouterBSSID(bleConfigParams.getMsBleScanInfo().getMac());
        }
        //生成随机码数组
        bleConfigParams.setRandomCodeArray(RandomCodeManager.getInstance().createRandomCodeArray(bleConfigParams.getRouterBSSID(), bleConfigParams.getRouterPassword()));
        // Unlike the 0x69 path, the random code is stored on the device here only when the router
        // supports random codes.
        if (!TextUtils.isEmpty(bleConfigParams.getRandomCodeStr()) && device != null && routerParams.isSupportRandomCode()) {
            //保存随机码
            device.setRandomCode(bleConfigParams.getRandomCodeStr());
        }

        if (TextUtils.isEmpty(bleConfigParams.getRouterBSSID())) {
            bleConfigParams.setRouterBSSID(bleConfigParams.getMsBleScanInfo().getMac());
        }

        if (bleConfigParams.getRouterPassword() == null) {
            bleConfigParams.setRouterPassword("");
        }

        //SSID不能为空
        if (bleConfigParams.getRouterSSID() == null) {
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEND__SECOND_WIFIINFO_FAILED, "routerSSID is null"), false, false);
            return;
        }

        try {
            byte[] ssidByes = bleConfigParams.getRouterSSID().getBytes("utf-8");
            byte[] passwordByes = bleConfigParams.getRouterPassword().getBytes("utf-8");

            if (TextUtils.isEmpty(bleConfigParams.getRouterBSSID())) {
                bleConfigParams.setRouterBSSID(bleConfigParams.getMsBleScanInfo().getMac());
            }
            byte[] bssidArray = ByteUtils.macToBytes(bleConfigParams.getRouterBSSID());
            byte frequency = (byte) WifiUtils.convertFrequency(bleConfigParams.getFrequency());
            // The channel segment length counts the count byte plus 4 bytes per channel; for
            // example, 3 channels give 4*3+1 = 13.
            byte channelListLength = (byte) ((bleConfigParams.getCountryChannelCount() << 2) + 1);
            SdkLogger.infoMsg("信道表个数N：" + bleConfigParams.getCountryChannelCount() + " , 4 * N + 1 = " + channelListLength);
            byte[] bytes = toByteArray(bleConfigParams.getRandomCodeArray());

            // 每段为 类型、0x02、长度、内容
            int dataLenght = 2 + (3 + ssidByes.length) + (3 + passwordByes.length) + 9 + 4
                    + (4 + bleConfigParams.getCountryChannelListBytes().length) + (3 + bytes.length);

            byte[] sendData = new byte[dataLenght];

            int pos = 0;

            // The two header bytes 0x02 and 0x06 come before the six type-0x02-length segments
            // that follow.
            sendData[pos++] = 0x02;
            sendData[pos++] = 0x06;

            sendData[pos++] = 0x0e;
            sendData[pos++] = 0x02;
            sendData[pos++] = (byte) ssidByes.length;
            System.arraycopy(ssidByes, 0, sendData, pos, ssidByes.length);
            pos += ssidByes.length;

            sendData[pos++] = 0x0f;
            sendData[pos++] = 0x02;
            sendData[pos++] = (byte) passwordByes.length;
            System.arraycopy(passwordByes, 0, sendData, pos, passwordByes.length);
            pos += passwordByes.length;

            //bssid
            sendData[pos++] = 0x10;
            sendData[pos++] = 0x02;
            sendData[pos++] = 0x06;
            System.arraycopy(bssidArray, 0, sendData, pos, 6);
            pos += 6;

            //wifi 频段
            sendData[pos++] = 0x11;
            sendData[pos++] = 0x02;
            sendData[pos++] = 0x01;
            sendData[pos++] = frequency;

            //信道表
            sendData[pos++] = 0x1d;
            sendData[pos++] = 0x02;
            sendData[pos++] = channelListLength;
            sendData[pos++] = (byte) bleConfigParams.getCountryChannelCount();
            System.arraycopy(bleConfigParams.getCountryChannelListBytes(), 0, sendData, pos, bleConfigParams.getCountryChannelListBytes().length);
            pos += bleConfigParams.getCountryChannelListBytes().length;

            // 随机码
            sendData[pos++] = 0x0d;
            sendData[pos++] = 0x02;
            sendData[pos++] = (byte) bytes.length;
            System.arraycopy(bytes, 0, sendData, pos, bytes.length);

            sendData((byte) 0x67, sendData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Unlike the other credential failures, an encoding failure here passes shouldNotify
            // as true, so it can trigger the reconnect retry.
            handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_FAILED, "writeWifiInfo failed"), false, true);
        }
    }

    private boolean isSameDevice(String deviceSN) {
        // The SN comparison ignores case; the device SN must be non-null when the finder calls
        // this filter.
        return device.getDeviceSN().equalsIgnoreCase(deviceSN);
    }

    private void onDeviceResult(int errorCode, String msg) {
        if (device == null) {
            device = new MSDevice();
        }
        // Only code 1321 marks the serial number online and pushes progress. Any other code
        // becomes the task's error code only while the LAN-online report has not yet been seen, so
        // an earlier LAN-online code is not replaced.
        if (errorCode == 1321) {
            this.errorCode = errorCode;
            device.setSnOnline(true);
            notifyProgress((MSDeviceConfigStep) currentStep);
        } else {
            if (!device.isLanOnline()) {
                this.errorCode = errorCode;
            }
        }
    }

    private void scheduleTimeout() {
        // The watchdog is scheduled only while the task is still active, so a search started after
        // a failure arms no timer.
        if (null != handler && state.isActive()) {
            handler.postDelayed(timeoutTask, 13000L);
        }
    }

    private void removeTimeoutCallback() {
        if (null != handler) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    public static byte[] hexToBytes(String hex) {
        return ByteUtils.hexStringToBytes(hex);
    }

    public static byte[] toByteArray(int[] values) {
        // Each int is cut down to its low 8 bits, so 0x1A5 becomes 0xA5; the output has the same
        // length as the input.
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        SdkLogger.info("xxxx", ByteUtils.bytesToHex(bytes));
        return bytes;
    }
}
