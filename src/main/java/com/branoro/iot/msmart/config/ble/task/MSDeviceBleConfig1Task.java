/*
 * Drives BLE Wi-Fi provisioning of a device as the six-step sequence built by createSteps: connect
 * over BLE, read expansion info, read combination sub-devices, query the serial number, write
 * router credentials with command 0x69, then look for the device on the WAN. executeStep sends the
 * request for each step and arms a per-step timeout. onDataReceived routes each reply by command
 * byte to a parser, which either calls proceedToNextStep, jumps back to an earlier step, or ends
 * the run through handleFailure or onSuccess. The flags wifiInfoSent and preConnectPending, the
 * WanDeviceFinder in waitTask and the retry counter are shared across these paths and change how
 * later steps and failures behave. During the WAN step, a 13-second check in timeoutRunnable
 * reconnects over BLE when the device goes quiet, within a 90-second overall budget.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.BleDeviceManager;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.ThreadPools;
import com.branoro.iot.msmart.common.http.params.ErrorReporter;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.common.utils.WifiUtils;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config3.RandomCodeManager;
import com.branoro.iot.msmart.config.ble.params.BleConfigStep;
import com.branoro.iot.msmart.config.ble.params.MSBleSecondConfigType;
import com.branoro.iot.msmart.config.ble.security.SecurityTypeEncoder;
import com.branoro.iot.msmart.config.discovery.WanDeviceFinder;
import com.branoro.iot.msmart.entity.MSCombinationInfo;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.branoro.iot.msmart.entity.MSRandomType;
import com.branoro.iot.msmart.local.bits.TransportResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 该流程 BLE连接->设备状态查询->配网->WAN回查
 */
public class MSDeviceBleConfig1Task extends BleConfigTask {
    /**
     * Overall budget in ms for the WAN lookup across reconnects. startFindDeviceInWan gives the
     * finder this value minus elapsedTime, so after a reconnect at elapsedTime 30000 the new
     * finder gets 60000 ms.
     */
    private final static int BLE_MAX_WAN_FIND_TIMEOUT = 90 * 1000;
    /**
     * Serves both as the delay between timeoutRunnable checks and as the silence threshold that
     * triggers a BLE reconnect.
     */
    private final static int BLE_WAN_TIME_OUT_CHECK = 13 * 1000;

    /**
     * Points at steps[4], set by createSteps. Password errors, "no config info" reports and start4
     * set currentStep back to it so the credentials are written again.
     */
    public BleConfigStep sendWifiStep;
    /**
     * Finder that is active during FIND_DEVICE_IN_WAN. It is cancelled whenever the flow rewinds
     * to sendWifiStep or clearCallback runs, and while it is running notifyProgress swallows
     * progress updates.
     */
    public WanDeviceFinder waitTask;
    /**
     * Set to true right after the 0x69 frame is sent. While it is true, executeStep turns every
     * step except BLE_CONNECT and FIND_DEVICE_IN_WAN into sendClearConfig, and handleFailure
     * ignores disconnect and step-timeout errors unless a pre-connect is pending. Code paths that
     * resend the credentials reset it to false first.
     */
    public boolean wifiInfoSent;
    /**
     * Ensures a wrong-password push ends the run only once. start4 clears it when the caller
     * resumes after the password error.
     */
    public boolean wrongPasswordReported;
    /**
     * Starts as the WAN-timeout code. A type-2 LAN report and handleDeviceCheck overwrite it with
     * the most advanced state seen.
     */
    public int lastErrorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_FIND_DEVICE_IN_WAN_TIMEOUT;

    /**
     * Counts the automatic reconnects made by handleFailure, which stops retrying once the count
     * reaches 3. This class never resets it.
     */
    public int retryCount;

    /**
     * Points at steps[0]. Retries and the WAN silence check both restart the flow from this step.
     */
    public BleConfigStep bleConnectStep;

    /**
     * True between writing credentials in PRE_CONNECT mode and the next resume or end of the run.
     * start4 uses it to decide whether to resend the credentials, and reportError and
     * handleFailure use it to decide whether to retry or to keep waiting after a disconnect.
     */
    public boolean preConnectPending;

    public List<MSCombinationInfo> combinationInfos;

    /**
     * Heartbeat hook for the WAN finder. The serial-number argument is ignored; only the time is
     * stored, and timeoutRunnable measures silence from it.
     */
    private void updateLastTime(Object deviceSn) {
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Filter handed to the WAN finder. It matches reported serial numbers against the one read
     * over BLE, ignoring case.
     */
    private boolean isSameDeviceSN(String sn) {
        return device.getDeviceSN().equalsIgnoreCase(sn);
    }

    /**
     * Last WAN activity time in ms. 0 means no activity has been seen, so timeoutRunnable falls
     * back to startTime.
     */
    public long lastUpdateTime = 0;
    /**
     * Set once, when the first WAN lookup starts; later reconnects keep the original value so the
     * 90-second budget covers every attempt.
     */
    public long startTime = 0;
    /**
     * Ms from startTime to the last WAN silence timeout. It is subtracted from the finder's budget
     * on the next attempt.
     */
    public int elapsedTime = 0;
    /**
     * Number of combined sub-devices read from the expansion reply. GET_DEVICE_COMBINATION_INFO
     * sends its 0x40 query only when this is above zero.
     */
    public int combinationCount = 0;

    /**
     * Walks records laid out as a 2-byte tag, a 1-byte length and the value. Example: data 01 02
     * 02 AA BB 05 06 01 CC searched for tag 05 06 skips the first record (pos 0 to 5) and returns
     * {CC}. A negative (signed) length, a record running past the end, or no matching tag all
     * return null.
     */
    public static byte[] findTlvValue(byte[] comminfoData, byte[] tvl) {
        int pos = 0;
        while (pos + 3 <= comminfoData.length) {
            int len = comminfoData[pos + 2];
            if (len < 0 || pos + 3 + len > comminfoData.length) {
                return null;
            }
            if (comminfoData[pos] == tvl[0] && comminfoData[pos + 1] == tvl[1]) {
                byte[] value = new byte[len];
                System.arraycopy(comminfoData, pos + 3, value, 0, len);
                return value;
            }
            pos = pos + 3 + len;
        }
        return null;
    }

    /**
     * @Description: 将int数组转byte数组
     */
    public static byte[] toByteArray(int[] array) {
        byte[] b = new byte[array.length];
        for (int i = 0, n = array.length; i < n; i++) {
            int bi = array[i];
            b[i] = (byte) bi;
        }
        return b;
    }

    /**
     * Parses replies to command 0x63. The first byte selects the kind: 0x00 is a state reply
     * carrying the serial number, 0x01 is a pushed config status or error, and 0x03 is expansion
     * info. Any other first byte, or a reply too short for its kind, is dropped without advancing.
     */
    private void analysisDeviceState(byte cmd, byte[] buffer) {
        //判断接收设备状态还是模组主动推送
        SdkLogger.logInfo(tag, "analysisDeviceState:" + ByteUtils.toHexString(buffer) + " mState:" + state);
        if (buffer[0] == (byte) 0x00) {
            // A state reply holds the serial number in bytes 1..32 and the version length at byte
            // 39, so at least 40 bytes are needed before reading them.
            if (buffer.length < 40) {
                SdkLogger.logError(tag, "analysisDeviceState: invalid device state length");
                return;
            }
            //设备状态
            byte[] snArray = new byte[32];
            System.arraycopy(buffer, 1, snArray, 0, 32);
            String deviceSN = bytesToString(snArray);
            device.setDeviceSN(deviceSN);
            //协议版本号
            byte protoLength = buffer[39];
            // The length byte is signed, so a value of 0x80 or more reads as negative and is
            // rejected, as is a version running past the end of the buffer.
            if (protoLength < 0 || buffer.length < 40 + protoLength) {
                SdkLogger.logError(tag, "analysisDeviceState: invalid protocol version length");
                return;
            }
            byte[] versionArray = new byte[protoLength];
            System.arraycopy(buffer, 40, versionArray, 0, protoLength);
            String protoVersion = ByteUtils.toHexString(versionArray);
            device.setProtocolVersion(protoVersion);

            //设备子类型
            if (buffer.length >= 39 + protoLength + 4) {
                byte[] typeArray = new byte[2];
                System.arraycopy(buffer, 39 + protoLength + 1 + 1, typeArray, 0, 2);
                int code = (typeArray[0] & 0xff) | (typeArray[1] << 8 & 0xff00);
                String subType = String.valueOf(code);
                device.setDeviceSubtype(subType);
            }
            // The OTA flag is bit 0 of the byte at 39+L+4, so it is read only when the buffer
            // extends past the subtype.
            if (buffer.length > 39 + protoLength + 4) {
                device.setSupportBleOTA(TransportResult.isBitSet(buffer[39 + protoLength + 4], 0));
            }

            // 如果配网时候检查路由器快速交迁的能力，且设备协议非最新，不支持设备快速交迁，且路由器开了快速交迁则上报不匹配
            if (bleConfigParams.isNeedCheckRouterFastTransition() && device.getProtocolVersion() != null) {
                String protocolVersion = device.getProtocolVersion();
                if ("".contains(protocolVersion.substring(0, 6))
                        && protocolVersion.length() >= 12 && Integer.parseInt(protocolVersion.substring(8, 12)) < 2213
                        && bleConfigParams.getRouterSecurityParams() != null && bleConfigParams.getRouterSecurityParams().contains("")) {
                    // A mismatch ends the run with isError true, but only when the flow is neither
                    // waiting nor already failed, so a repeated state reply does not report twice.
                    // In every mismatch case the step does not advance.
                    if (state != ConfigState.STATE_WAITING && state != ConfigState.STATE_ERROR) {
                        removeTimeoutMessage();
                        MSErrorMessage msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_CONFIG_FAST_TRANSITION_NONSUPPPORT, "MSDevice not support Fast Transition", device.getProtocolVersion());
                        handleFailure(msErrorMessage, true, false);
                    }
                    return;
                }
            }
            advanceStep(MSConfigStepName.BLE_GET_SN);
            SdkLogger.logInfo(tag, "analysisDeviceState:查询sn" + ByteUtils.toHexString(buffer));
        } else if (buffer[0] == (byte) 0x01 && buffer.length >= 3) {
            SdkLogger.logInfo(tag, "analysisDeviceState:主动上报" + ByteUtils.toHexString(buffer));
            //子命令
            byte type = buffer[1];
            byte errorCode = buffer[2];

            if (errorCode == 0) {
                // Status pushes are ignored unless the flow is running, for example while it waits
                // for the caller after a password error.
                if (state != ConfigState.STATE_RUNNING) {
                    return;
                }
                //配网状态
                SdkLogger.logInfo(tag, "configState=" + type);
                if (type == 0) {
                    SdkLogger.logInfo(tag, "configState=未有配网信息");
                    // cmd is 0x63 on this path, so a device that reports no config info gets the
                    // credentials again. The finder is cancelled and wifiInfoSent is cleared so
                    // that executeStep does not turn the resent step into sendClearConfig.
                    if (cmd != (byte) 0x63) {
                        return;
                    }
                    SdkLogger.logInfo(tag, "");
                    if (waitTask != null) {
                        waitTask.cancel();
                    }
                    currentStep = sendWifiStep;
                    state = ConfigState.STATE_RUNNING;
                    wifiInfoSent = false;
                    // Posts the step as message 1 to the task handler, the same way start4
                    // restarts a step.
                    sendStepMessage(1, currentStep);
                    return;
                }
                if (type == 1) {
                    SdkLogger.logInfo(tag, "");
                    return;
                }
                // Type 2 marks the device as online on the LAN. lastErrorCode is moved to the
                // LAN-online code only if the WAN finder has not already marked the serial number
                // online, so the later state is not overwritten.
                if (type == 2) {
                    SdkLogger.logInfo(tag, "configState=DNS解析中");
                    if (device == null) {
                        device = new MSDevice();
                    }
                    if (!device.isSnOnline()) {
                        lastErrorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_LAN_ONLINE;
                    }
                    device.setLanOnline(true);
                    notifyProgress((MSDeviceConfigStep) currentStep);
                } else if (type == 3) {
                    SdkLogger.logInfo(tag, "configState=登录服务器中");
                } else if (type == 4) {
                    // Type 4 completes the run through onSuccess, except in open mode, where this
                    // report is only logged.
                    SdkLogger.logInfo(tag, "");
                    MSClientContext.getInstance();
                    if (!MSClientContext.isOpenMode()) {
                        device.setRandomType(MSRandomType.MSFindDeviceBleChannelRandom);
                        //设备配网成功
                        onSuccess();
                    }
                }
            } else {
                // Maps the module error byte to an SDK error. Because the byte is signed, codes of
                // 0x80 and above fall to the unknown-error branch.
                MSErrorMessage msErrorMessage;
                if (errorCode == 1) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_FIND_SSID_FAILED, "", "设备找不到WIFI热点");
                } else if (errorCode == 2) {
                    // The first wrong-password push stops the finder, rewinds to sendWifiStep with
                    // wifiInfoSent cleared, and fails with isError true so the caller can supply a
                    // new password and resume through start4. Later pushes of the same code are
                    // ignored until start4 clears the flag.
                    if (!wrongPasswordReported) {
                        msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_WRONG_PASSWORD, "", "");
                        if (waitTask != null) {
                            waitTask.cancel();
                        }
                        currentStep = sendWifiStep;
                        wifiInfoSent = false;
                        wrongPasswordReported = true;

                        // The pending step timeout is removed first so that onStepTimeout cannot
                        // raise a second failure with a retry after this one.
                        removeTimeoutMessage();
                        handleFailure(msErrorMessage, true, false);
                    }
                    return;
                } else if (BleConfigTask.isRecoverableErrorCode(errorCode)) {
                    SdkLogger.logInfo("模组错误码为：" + errorCode + "");
                    return;
                } else if (errorCode == 5) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_HEARTBEAT_TIMEOUT, "");
                } else if (errorCode == 7) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_MODULE_ACTIVE_RESTART, "模块主动重启");
                } else if (errorCode == 8) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_MODULE_PASSIVE_RESTART, "模块被动重启");
                } else if (errorCode == 9) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_SDK_FAILED, "");
                } else if (errorCode == 13) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DHCP_FAILED, "");
                } else if (errorCode == 14) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ROUTER_AUTH_ERROR, "");
                } else if (errorCode == 15) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_ROUTER_ASSOCIATION_ERROR, "");
                } else if (errorCode == 17) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x11, "");
                } else if (errorCode == 18) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x12, "");
                } else if (errorCode == 19) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x13, "");
                } else if (errorCode == 20) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x14, "");
                } else if (errorCode == 21) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x15, "");
                } else if (errorCode == 22) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x16, "");
                } else if (errorCode == 25) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADS_ID_ERROR, "ADS ID error");
                } else if (errorCode == 32) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DOMAIN_ERROR, "");
                } else if (errorCode == 34) {
                    // A domain-login timeout is only recorded as a last error. The run continues.
                    reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_DOMAIN_TIMEOUT, "");
                    return;
                } else {
                    // For unmapped codes the raw byte is kept as a sub-code so the caller can
                    // still see it.
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_UNKOWN_ERROR, "other error code");
                    msErrorMessage.setSubErrorCode(errorCode);
                }
                // Every mapped module error is recorded with the device map plus current Wi-Fi
                // info. A missing serial number is replaced before recording. The run then fails
                // with autoRetry false, so no BLE reconnect is attempted.
                Map<String, Object> deviceInfo = device.getMap();
                deviceInfo.put("wifiinfo", WifiUtils.getWifiInfoJson());

                MSErrorInfo msErrorInfo = new MSErrorInfo();
                msErrorInfo.setErrorType(MSErrorType.MODULE);
                msErrorInfo.setErrorCode(errorCode);
                msErrorInfo.setMsg("module report error");
                reportLastError(TextUtils.isEmpty(device.getDeviceSN()) ? "" : device.getDeviceSN(), ErrorReporter.AppInfoProvider.getAppInfo(), msErrorInfo, deviceInfo);
                SdkLogger.logDebug(tag, "存储错误日志");
                handleFailure(msErrorMessage, false, false);
            }
        } else if (buffer[0] == (byte) 0x03 && buffer.length >= 2) {
            //设备扩展信息
            SdkLogger.logDebug("device expand info:" + ByteUtils.toHexString(buffer));
            // A positive byte 1 means TLV data follows from byte 2. The length is signed, so
            // values of 0x80 and above skip parsing, but the step still advances below.
            if (buffer[1] > 0) {
                byte[] expandData = new byte[buffer.length - 2];
                System.arraycopy(buffer, 2, expandData, 0, buffer.length - 2);
                byte[] combinationValue = findTlvValue(expandData, new byte[]{});
                // The sub-device count is the second byte of the matched value and is stored only
                // when positive.
                if (combinationValue != null && combinationValue.length > 1 && combinationValue[1] > 0) {
                    combinationCount = combinationValue[1];
                    SdkLogger.logDebug("combination number is :" + combinationCount);
                }
                byte[] abilityValue = TransportResult.reverseBytes(findTlvValue(expandData, new byte[]{}));
                if (abilityValue != null && abilityValue.length > 0) {
                    // Bit 2 of the first byte of the reversed value enables the multi-IP ADS block
                    // in writeWifiInfo.
                    supportAbility = TransportResult.isBitSet(abilityValue[0], 2);
                    SdkLogger.logDebug(tag, "supportAbilityValues" + supportAbility);
                }
            }
            // The flow advances to GET_DEVICE_COMBINATION_INFO whether or not any expansion data
            // was found.
            proceedToNextStep();
        }
    }

    /**
     * Records a module-side "last error" with type MODULELAST, without ending the run. It is used
     * for codes after which the device keeps retrying by itself.
     */
    private void reportLastError(int errorCode, String message) {
        Map<String, Object> deviceInfo = device.getMap();
        deviceInfo.put("wifiinfo", WifiUtils.getWifiInfoJson());

        MSErrorInfo msErrorInfo = new MSErrorInfo();
        msErrorInfo.setErrorType(MSErrorType.MODULELAST);
        msErrorInfo.setErrorCode(errorCode);
        msErrorInfo.setMsg(message);
        reportLastError(device.getDeviceSN(), "", msErrorInfo, deviceInfo);
    }

    /**
     * Parses the 0x40 reply. When byte 0 is 1, byte 5 holds the entry count, and entries start at
     * byte 6. Each entry is read as two records of type, status, length and value; type 0x06 with
     * status 0 carries the serial number, and type 0x07 with status 0 carries a little-endian
     * subtype. Example: 06 00 03 41 42 43 07 00 02 34 12 yields the serial from bytes 41 42 43 and
     * subtype 4660.
     */
    private void analysisCombinationInfo(byte[] data) {
        List<MSCombinationInfo> infoList = new ArrayList<>();
        List<String> subDevices = new ArrayList<>();
        if (data.length > 5 && data[0] == 1) {
            int combinationNumber = data[5];
            int addrIndex = 6;
            parse:
            for (int i = 0; i < combinationNumber; i++) {
                String combinationDeviceSn = null;
                String combinationDeviceSubType = null;
                byte deviceInfoType = 0;
                byte deviceInfoStatus = 0;
                byte deviceInfoLen = 0;
                MSCombinationInfo combinationInfo = new MSCombinationInfo();
                for (int j = 0; j < 2; j++) {
                    // Running out of data stops the whole parse. Entries already built are kept
                    // and still stored on the device.
                    if (addrIndex + 2 > data.length) {
                        break parse;
                    }
                    deviceInfoType = data[addrIndex];
                    deviceInfoStatus = data[addrIndex + 1];
                    // A record with another type or a non-zero status does not move addrIndex, so
                    // the next pass of j reads the same bytes again.
                    if (deviceInfoType == 0x06 && deviceInfoStatus == 0x00 || deviceInfoType == 0x07 && deviceInfoStatus == 0x00) {
                        if (addrIndex + 3 > data.length) {
                            break parse;
                        }
                        deviceInfoLen = data[addrIndex + 2];
                        if (deviceInfoLen < 0 || addrIndex + 3 + deviceInfoLen > data.length) {
                            break parse;
                        }
                        byte[] deviceInfoArr = new byte[deviceInfoLen];
                        addrIndex = addrIndex + 3;
                        System.arraycopy(data, addrIndex, deviceInfoArr, 0, deviceInfoLen);
                        addrIndex = addrIndex + deviceInfoLen;
                        if (deviceInfoType == 0x06) {
                            combinationDeviceSn = bytesToString(deviceInfoArr);
                            combinationInfo.setSn(combinationDeviceSn);
                        } else if (deviceInfoArr.length >= 2) {
                            int code = (deviceInfoArr[0] & 0xff) | (deviceInfoArr[1] << 8 & 0xff00);
                            combinationDeviceSubType = String.valueOf(code);
                            combinationInfo.setSubType(combinationDeviceSubType);
                        }
                    }
                }
                subDevices.add(combinationDeviceSn);
                infoList.add(combinationInfo);

            }
            SdkLogger.logDebug("SLK combiantion devices:", infoList.toString());
            // Sub-devices are stored only for a reply that starts with 1. The flow advances in
            // every case.
            device.setExtraDevices(infoList);
        }
        proceedToNextStep();
    }

    /**
     * Handles unsolicited 0x0d module reports, using the same status handling as the 0x01 branch
     * of analysisDeviceState but with an explicit error table. Reports whose first byte is not
     * 0x01 or that are shorter than 3 bytes are ignored.
     */
    private void analysisModuleReport(byte cmd, byte[] buffer) {
        SdkLogger.logInfo(tag, "analysisDeviceState:" + ByteUtils.toHexString(buffer) + " mState:" + state);
        if (buffer.length >= 3 && buffer[0] == (byte) 0x01) {
            SdkLogger.logInfo(tag, "analysisDeviceState:主动上报" + ByteUtils.toHexString(buffer));
            //子命令
            byte type = buffer[1];
            byte errorCode = buffer[2];

            if (errorCode == 0) {
                if (state != ConfigState.STATE_RUNNING) {
                    return;
                }
                //配网状态
                SdkLogger.logInfo(tag, "configState=" + type);
                if (type == 0) {
                    SdkLogger.logInfo(tag, "configState=未有配网信息");
                    // cmd is 0x0d on this path, so a "no config info" status is logged and ignored
                    // here instead of triggering a resend.
                    if (cmd != (byte) 0x63) {
                        return;
                    }
                    SdkLogger.logInfo(tag, "");
                    if (waitTask != null) {
                        waitTask.cancel();
                    }
                    currentStep = sendWifiStep;
                    state = ConfigState.STATE_RUNNING;
                    wifiInfoSent = false;
                    sendStepMessage(1, currentStep);
                    return;
                }
                if (type == 1) {
                    SdkLogger.logInfo(tag, "");
                    return;
                }
                if (type == 2) {
                    SdkLogger.logInfo(tag, "configState=DNS解析中");
                    if (device == null) {
                        device = new MSDevice();
                    }
                    if (!device.isSnOnline()) {
                        lastErrorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_LAN_ONLINE;
                    }
                    device.setLanOnline(true);
                    notifyProgress((MSDeviceConfigStep) currentStep);
                } else if (type == 3) {
                    SdkLogger.logInfo(tag, "configState=登录服务器中");
                } else if (type == 4) {
                    SdkLogger.logInfo(tag, "");
                    MSClientContext.getInstance();
                    if (!MSClientContext.isOpenMode()) {
                        device.setRandomType(MSRandomType.MSFindDeviceBleChannelRandom);
                        //设备配网成功
                        onSuccess();
                    }
                }
            } else {
                MSErrorMessage msErrorMessage;
                if (errorCode == 1) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_FIND_SSID_FAILED, "", "设备找不到WIFI热点");
                } else if (errorCode == 2) {
                    // The first wrong-password report rewinds to sendWifiStep and fails with
                    // isError true, so the caller can resume with a new password. Repeats are
                    // ignored until start4 clears wrongPasswordReported.
                    if (!wrongPasswordReported) {
                        msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_WRONG_PASSWORD, "", "");
                        if (waitTask != null) {
                            waitTask.cancel();
                        }
                        wifiInfoSent = false;
                        wrongPasswordReported = true;
                        currentStep = sendWifiStep;

                        removeTimeoutMessage();
                        handleFailure(msErrorMessage, true, false);
                    }
                    return;
                } else if (errorCode == 3) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_PARSE_DNS_FAILED, "");
                } else if (errorCode == 4) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_TCP_FAILED, "");
                } else if (errorCode == 5) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_HEARTBEAT_TIMEOUT, "");
                } else if (errorCode == 6) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_SST_FAILED, "");
                } else if (errorCode == 7) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_MODULE_ACTIVE_RESTART, "模块主动重启");
                } else if (errorCode == 8) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_MODULE_PASSIVE_RESTART, "模块被动重启");
                } else if (errorCode == 9) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_SDK_FAILED, "");
                } else if (errorCode == 10) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_CLOSED, "被服务器主动关闭");
                } else if (errorCode == 11) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_CONNECT_CLOUD_SEND_DATA_FAILED, "发送数据失败");
                } else if (errorCode == 12) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ROUTER_RSSI_WEAK, "");
                } else if (errorCode == 13) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DHCP_FAILED, "");
                } else if (errorCode == 14) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ROUTER_AUTH_ERROR, "");
                } else if (errorCode == 15) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_ROUTER_ASSOCIATION_ERROR, "");
                } else if (errorCode == 16) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_SERVER_TIMEOUT, "");
                } else if (errorCode == 17) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x11, "");
                } else if (errorCode == 18) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x12, "");
                } else if (errorCode == 19) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x13, "");
                } else if (errorCode == 20) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x14, "");
                } else if (errorCode == 21) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x15, "");
                } else if (errorCode == 22) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ERROR_0x16, "");
                } else if (errorCode == 23) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADSDNSAnalysisCodeError, "");
                } else if (errorCode == 24) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADSTCPConnectError, "");
                } else if (errorCode == 25) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADS_ID_ERROR, "ADS ID error");
                } else if (errorCode == 32) {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DOMAIN_ERROR, "");
                } else if (errorCode == 33) {
                    // Weak-signal code 33 and domain-login timeout 34 are only recorded as last
                    // errors, so the device is left to retry.
                    reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ROUTER_RSSI_WEAK_2, "");
                    return;
                } else if (errorCode == 34) {
                    reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_DOMAIN_TIMEOUT, "");
                    return;
                } else {
                    msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DEVICE_UNKOWN_ERROR, "other error code");
                    msErrorMessage.setSubErrorCode(errorCode);
                }
                // Any other mapped code is recorded with device and Wi-Fi info, then ends the run
                // without a BLE retry.
                Map<String, Object> deviceInfo = device.getMap();
                deviceInfo.put("wifiinfo", WifiUtils.getWifiInfoJson());

                MSErrorInfo msErrorInfo = new MSErrorInfo();
                msErrorInfo.setErrorType(MSErrorType.MODULE);
                msErrorInfo.setErrorCode(errorCode);
                msErrorInfo.setMsg("module report error");
                reportLastError(TextUtils.isEmpty(device.getDeviceSN()) ? "" : device.getDeviceSN(), ErrorReporter.AppInfoProvider.getAppInfo(), msErrorInfo, deviceInfo);
                SdkLogger.logDebug(tag, "存储错误日志");
                handleFailure(msErrorMessage, false, false);
            }
        }
    }

    /**
     * Callback for WAN and LAN online checks; msg is not used. Code 1321 marks the serial number
     * as online, stores the code and pushes progress. Any other code is stored only while the
     * device is not yet online on the LAN, so it cannot replace a more advanced state.
     */
    private void handleDeviceCheck(int code, String msg) {
        if (device == null) {
            device = new MSDevice();
        }
        if (code == 1321) {
            lastErrorCode = code;
            device.setSnOnline(true);
            notifyProgress((MSDeviceConfigStep) currentStep);
        } else {
            if (!device.isLanOnline()) {
                lastErrorCode = code;
            }
        }
    }

    /**
     * Parses the 0x69 reply to the credential write. A first byte of 0x00 advances to
     * FIND_DEVICE_IN_WAN, unless the mode is PRE_CONNECT or the flow is already in that step, in
     * which case only the step timeout is cleared. 0x03 is ignored. Every other value fails the
     * run without retry.
     */
    private void analysisConfigResult(byte[] buffer2) {
        SdkLogger.logInfo(tag, "analysisConfig:" + ByteUtils.toHexString(buffer2));
        //成功
        MSErrorMessage msErrorMessage;
        if (buffer2[0] == (byte) 0x00) {
            SdkLogger.logInfo(tag, "analysisConfig2:" + ByteUtils.toHexString(buffer2));
            if (bleConfigParams.getBleSecondConfigType() == MSBleSecondConfigType.PRE_CONNECT || MSConfigStepName.FIND_DEVICE_IN_WAN == currentStep.getStepName()) {
                SdkLogger.logInfo(tag, "预连接不做处理");
                removeTimeoutMessage();
            } else {
                SdkLogger.logInfo(tag, "");
                proceedToNextStep();
            }
            return;
        } else if (buffer2[0] == (byte) 0x01) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_PARAM_ERROR, "params error");
        } else if (buffer2[0] == (byte) 0x02) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_WRITE_WIFIINFO_BY69_PARAM_DIF, " authenticate failed");
        } else if (buffer2[0] == (byte) 0x03) {
            return;
        } else if (buffer2[0] == (byte) 0x05) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_UNSUPPORT_5GWIFI_ERROR, "not support 5g");
        } else if (buffer2[0] == (byte) 0x06) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ALREADY_BIND, "haved bind");
        } else if (buffer2[0] == (byte) 0x11) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_COUNTCODE_ERROR, "module report countrycode error");
        } else if (buffer2[0] == (byte) 0x12) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_TIMEZONE_ERROR, "module report timezone error");
        } else if (buffer2[0] == (byte) 0x13) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MODULE_SERVER_DOMAIN_ERROR, "module report domain error");
        } else if (buffer2[0] == (byte) 0x14) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHANNELLIST_ERROR, "module report channellist error");
        }else if (buffer2[0] == 0x15) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADSDomonError, "ADS domain length is error");

        } else {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_BY69_UNKNOW_REPLY, "device unkown error");
        }
        SdkLogger.logInfo(tag, "analysisConfig3:" + ByteUtils.toHexString(buffer2));
        handleFailure(msErrorMessage, false, false);
    }

    /**
     * Parses a 0x67 reply. Success posts proceedToNextStep to handler4 so the next step runs on
     * that handler's thread. Each error value maps to its own SDK code, and anything unknown
     * reports the raw byte.
     */
    private void analysisCountryCodeResult(byte[] buffer2) {
        SdkLogger.logInfo("xxxx", "analysisCountryCode:" + ByteUtils.toHexString(buffer2));
        MSErrorMessage msErrorMessage;
        //成功
        if (buffer2[0] == (byte) 0x00) {
            SdkLogger.logInfo("xxxx", "analysisCountryCode2:" + ByteUtils.toHexString(buffer2));
            handler4.post(() -> proceedToNextStep());
            return;
        } else if (buffer2[0] == (byte) 0x01) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_COUNTCODE_ERROR, "writeCountryInfo failed countryCode wrong", null);
        } else if (buffer2[0] == (byte) 0x02) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_TIMEZONE_ERROR, " writeCountryInfo failed timezone wrong", null);
        } else if (buffer2[0] == (byte) 0x03) {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHANNELLIST_ERROR, " writeCountryInfo failed channelList wrong", null);
        } else {
            msErrorMessage = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEND_COUNTCODE_FAILED, "writeCountryInfo failed get unknow error：" + buffer2[0], null);
        }
        SdkLogger.logInfo("xxxx", "analysisCountryCode3:" + ByteUtils.toHexString(buffer2));
        handleFailure(msErrorMessage, false, false);
    }

    /**
     * Returns the first missing setting as an error, or null when the parameters are usable. When
     * the scanned device lacks the function set, its fields are cleared. When it lacks region
     * support, regionId is set to -1, and writeWifiInfo then writes 0. ADS id checks apply only
     * when both features are present.
     */
    private MSErrorMessage validateWifiParams() {
        if (bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
            if (TextUtils.isEmpty(bleConfigParams.getModuleServerDomain())) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MODULE_SERVER_DOMAIN_ERROR, "serverdomain is null");
            } else if (TextUtils.isEmpty(bleConfigParams.getModuleServerDomain())) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MODULE_SERVER_PORT_ERROR, "serverport is null");
            } else if (bleConfigParams.getFunctionType() == null) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MODULE_FUNTIONTYPE_ERROR, "functiontype is null");
            } else if (TextUtils.isEmpty(bleConfigParams.getCountryCode())) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_COUNTCODE_ERROR, "country code  is null");
            } else if (bleConfigParams.getTimeZone() == null) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_TIMEZONE_ERROR, "timezone is null");
            } else if (bleConfigParams.getCountryChannelList() == null || bleConfigParams.getCountryChannelList().length <= 0) {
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

        //如果地区逻辑开启
        if (bleConfigParams.getMsBleScanInfo().isRegionEnable()) {
            if (bleConfigParams.getRegionId() <= 0) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_MODULE_REGIONID_ERROR, "country code  is null");
            }
        } else {
            bleConfigParams.setRegionId(-1);
        }
        if (bleConfigParams.getMsBleScanInfo().isFunctionSetEnable() && bleConfigParams.getMsBleScanInfo().isRegionEnable()) {
            if (bleConfigParams.getAdsId() < 0) {
                return new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ADSClusterIdCodeError, "");
            }
        }
        return null;
    }

    public boolean supportAbility = false;

    private void writeWifiInfo() {
        // While the flow waits for the caller, nothing is written. start4 restarts this step after
        // the caller resumes.
        if (ConfigState.STATE_WAITING == state) {
            //正在等待，不在写入
            SdkLogger.logInfo(tag, "目前正在等待阶段，不写wifi数据，等resumconfig");
            removeTimeoutMessage();
            return;
        }

        MSErrorMessage msErrorMessage = validateWifiParams();
        if (msErrorMessage != null) {
            handleFailure(msErrorMessage, false, false);
            return;
        }

        SdkLogger.logInfo(tag, "writeWifiInfo ssid:" + bleConfigParams.getRouterSSID() + " bssid:" + bleConfigParams.getRouterBSSID() + " channel:" + bleConfigParams.getFrequency());
        // Without a router BSSID, the MAC of the scanned device is used instead. It also seeds the
        // random code below.
        if (TextUtils.isEmpty(bleConfigParams.getRouterBSSID())) {
            bleConfigParams.setRouterBSSID(bleConfigParams.getMsBleScanInfo().getMac());
        }
        // The random code is derived from the BSSID and password and stored on the params, so the
        // WAN finder can later match the device by it.
        int[] randomCodeArray = RandomCodeManager.getInstance().generateRandomArray(bleConfigParams.getRouterBSSID(), bleConfigParams.getRouterPassword());
        bleConfigParams.setRandomCodeArray(randomCodeArray);

        if (!TextUtils.isEmpty(bleConfigParams.getRandomCodeStr()) && device != null) {
            device.setRandomCode(bleConfigParams.getRandomCodeStr());
        }

        //空数据处理
        if (bleConfigParams.getRouterPassword() == null) {
            bleConfigParams.setRouterPassword("");
        }
        if (bleConfigParams.getRouterSSID() == null) {
            MSErrorMessage msErrorMessage1 = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_SEND__SECOND_WIFIINFO_FAILED, "routerSSID is null");
            handleFailure(msErrorMessage1, false, false);
            return;
        }
        // With no BSSID, six zero bytes are sent.
        byte[] bssidArray = new byte[6];
        if (!TextUtils.isEmpty(bleConfigParams.getRouterBSSID())) {
            bssidArray = ByteUtils.macToBytes(bleConfigParams.getRouterBSSID());
        }
        SdkLogger.logInfo(tag, "bssidArray = " + ByteUtils.toHexString(bssidArray));
        try {
            byte[] ssidArray = bleConfigParams.getRouterSSID().getBytes("utf-8");
            byte[] passwordArray = bleConfigParams.getRouterPassword().getBytes("utf-8");
            // Base frame: 1 mode byte + 6 BSSID + 1 security + 1 SSID length + 1 password length
            // (the constant 10), plus the SSID and password, 16 random bytes and 1 channel byte.
            // Example: SSID "home" (4 bytes) and an 8-byte password give 4+10+8+16+1 = 39, and the
            // region id below makes 43.
            int totalLength = ssidArray.length + 10 + passwordArray.length + 16 + 1;
            if (bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
                // Function-set block: type, 2 country bytes and timezone (4), a domain length
                // byte, the domain, a 2-byte port and a channel count byte, plus 4 bytes per
                // channel. Example: a 10-character domain and 3 channels add 12+4+14 = 30.
                totalLength += (bleConfigParams.getCountryChannelCount() << 2) + 4
                        + (bleConfigParams.getModuleServerDomain().length() + 1 + 2 + 1);
            }
            //地区ID
            totalLength += 4;
            byte[] ips = null;
            int ipCount = 0;
            if (bleConfigParams.getMsBleScanInfo().isRegionEnable() && bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
                // ADS block: 3 id bytes, then either a domain length byte, the domain and a 2-byte
                // port, or a single zero byte optionally followed by a 2-byte port, an IP count
                // byte and 4 bytes per IPv4 address.
                totalLength += 3;
                //判断是否是域名模式
                if (!TextUtils.isEmpty(bleConfigParams.getAdsDomain()) && bleConfigParams.getAdsPort() >= 0) {
                    totalLength = totalLength + bleConfigParams.getAdsDomain().getBytes().length + 1 + 2;
                } else {
                    totalLength++;
                    // Multiple ADS IPs are sent only when the expansion reply set supportAbility,
                    // more than one address is configured and the port is non-negative. At most 4
                    // addresses are sent.
                    if (supportAbility && bleConfigParams.getAdsIps() != null && bleConfigParams.getAdsIps().size() > 1 && bleConfigParams.getAdsPort() >= 0) {
                        if (bleConfigParams.getAdsIps().size() > 4) {
                            ipCount = 4;
                        } else {
                            ipCount = bleConfigParams.getAdsIps().size();
                        }
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        for (int i = 0; i < ipCount; i++) {
                            try {
                                outputStream.write(InetAddress.getByName((String) bleConfigParams.getAdsIps().get(i)).getAddress());
                            } catch (UnknownHostException e) {
                                SdkLogger.logError(tag, e.getMessage());
                            } catch (IOException e) {
                                SdkLogger.logError(tag, e.getMessage());
                            }
                        }
                        ips = outputStream.toByteArray();
                        ips = TransportResult.reverseBytes(ips);
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        totalLength = totalLength + ips.length + 2 + 1;
                    }
                }
            }
            byte[] sendArray = new byte[totalLength];

            // Mode byte: 0x00 for pre-connect, and 0x02 for auth-connect or when a configured
            // serial number of at least 28 characters prefixes the device's serial, ignoring case.
            // Otherwise it is 0x01.
            if (bleConfigParams.getBleSecondConfigType() == MSBleSecondConfigType.PRE_CONNECT) {
                sendArray[0] = 0x00;
            } else if (bleConfigParams.getBleSecondConfigType() == MSBleSecondConfigType.AUTH_CONNECT || (bleConfigParams.getSn() != null
                    && device.getDeviceSN() != null
                    && bleConfigParams.getSn().length() >= 28
                    && device.getDeviceSN().toLowerCase().startsWith(bleConfigParams.getSn().toLowerCase()))) {
                sendArray[0] = 0x02;
            } else {
                sendArray[0] = 0x01;
            }
            System.arraycopy(bssidArray, 0, sendArray, 1, 6);
            // The router security parameters are packed into a single byte at offset 7.
            int info = SecurityTypeEncoder.encode(bleConfigParams.getRouterSecurityParams());
            sendArray[7] = (byte) info;
            //ssid长度
            sendArray[8] = (byte) ssidArray.length;
            //密码长度
            sendArray[9] = (byte) passwordArray.length;
            //ssid
            System.arraycopy(ssidArray, 0, sendArray, 10, ssidArray.length);
            //密码
            System.arraycopy(passwordArray, 0, sendArray, 10 + ssidArray.length, passwordArray.length);
            //随机数
            int[] arrays = bleConfigParams.getRandomCodeArray();
            byte[] randomCodes = toByteArray(arrays);
            System.arraycopy(randomCodes, 0, sendArray, 10 + ssidArray.length + passwordArray.length, 16);
            //通道
            sendArray[10 + ssidArray.length + passwordArray.length + 16] = (byte) WifiUtils.frequencyToChannel(bleConfigParams.getFrequency());

            //地区ID
            byte[] region = bleConfigParams.getMsBleScanInfo().isRegionEnable() ? ByteUtils.intToBytes(bleConfigParams.getRegionId()) : ByteUtils.intToBytes(0);
            System.arraycopy(region, 0, sendArray, 10 + ssidArray.length + passwordArray.length + 16 + 1, 4);
            int index = ssidArray.length + passwordArray.length + 10 + 16 + 1 + 4;
            //免配协议信息
            if (bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {
                sendArray[index++] = bleConfigParams.getFunctionType().value;
                //国家码处理
                byte[] countBytes = bleConfigParams.getCountryCode().getBytes();
                sendArray[index++] = countBytes[0];
                sendArray[index++] = countBytes[1];
                //时区
                sendArray[index++] = bleConfigParams.getTimeZone().value;
                //serverDomian
                sendArray[index++] = (byte) (bleConfigParams.getModuleServerDomain().length());
                byte[] serverdomain = bleConfigParams.getModuleServerDomain().getBytes();
                System.arraycopy(serverdomain, 0, sendArray, index, serverdomain.length);
                index += bleConfigParams.getModuleServerDomain().length();
                //port
                byte[] port = ByteUtils.shortToBytes((short) bleConfigParams.getModuleServerPort());
                System.arraycopy(port, 0, sendArray, index, 2);
                index += 2;

                sendArray[index++] = (byte) bleConfigParams.getCountryChannelCount();
                System.arraycopy(bleConfigParams.getCountryChannelListBytes(), 0, sendArray, index, bleConfigParams.getCountryChannelListBytes().length);
                index += bleConfigParams.getCountryChannelListBytes().length;
            }
            byte[] adsArr = null;
            if (bleConfigParams.getMsBleScanInfo().isRegionEnable() && bleConfigParams.getMsBleScanInfo().isFunctionSetEnable()) {

                // ADSID
                byte[] adsId = ByteUtils.intToBytes(bleConfigParams.getAdsId());
                // Only the low three bytes of the ADS id are sent, taken as indices 2, 1, 0 of the
                // intToBytes result, so their order is reversed relative to that array.
                sendArray[index++] = adsId[2];
                sendArray[index++] = adsId[1];
                sendArray[index++] = adsId[0];

                //判断是否是域名模式
                if (!TextUtils.isEmpty(bleConfigParams.getAdsDomain()) && bleConfigParams.getAdsPort() >= 0) {
                    byte[] domian = bleConfigParams.getAdsDomain().getBytes();
                    sendArray[index++] = (byte) domian.length;
                    System.arraycopy(domian, 0, sendArray, index, domian.length);
                    index = index + domian.length;
                    adsArr = ByteUtils.shortToBytes((short) bleConfigParams.getAdsPort());
                    System.arraycopy(adsArr, 0, sendArray, index, 2);
                } else {
                    sendArray[index++] = 0x00;
                    if (ipCount > 0 && ips != null) {
                        SdkLogger.logDebug(tag, "write ips");
                        adsArr = ByteUtils.shortToBytes((short) bleConfigParams.getAdsPort());
                        System.arraycopy(adsArr, 0, sendArray, index, 2);
                        index = index + 2;
                        sendArray[index++] = (byte) ipCount;
                        System.arraycopy(ips, 0, sendArray, index, ips.length);
                    }
                }
            }
            // From here on, wifiInfoSent turns later non-connect steps into sendClearConfig and
            // makes handleFailure ignore disconnects while the WAN lookup runs.
            sendData((byte) 0x69, sendArray);
            wifiInfoSent = true;
            // Only PRE_CONNECT leaves a pre-connect pending. start4 then waits for a
            // non-pre-connect resume before writing the credentials for real.
            if (bleConfigParams.getBleSecondConfigType() == MSBleSecondConfigType.PRE_CONNECT) {
                //预连接
                preConnectPending = true;
            } else if (bleConfigParams.getBleSecondConfigType() == MSBleSecondConfigType.AUTH_CONNECT) {
                //认证连接
                preConnectPending = false;
            } else {
                preConnectPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(tag, e.getMessage());
            MSErrorMessage msErrorMessage2 = new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE_WRITE_WIFIINFO_FAILED, "writeWifiInfo failed");
            handleFailure(msErrorMessage2, false, false);
        }
    }

    /**
     * An all-zero 19-byte 0x63 frame requests the state reply parsed by analysisDeviceState, the
     * same frame BLE_GET_SN sends.
     */
    private void sendGetSnCommand() {
        sendData((byte) 0x63, new byte[19]);
    }

    /**
     * Sends the 0x63 frame with first byte 0x03, the same request GET_DEVICE_EXPAND_INFO uses.
     */
    private void startFastResetTimer() {
        byte[] lastArray = new byte[19];
        lastArray[0] = 0x03;
        sendData((byte) 0x63, lastArray);
    }

    /**
     * The same 0x40 query that GET_DEVICE_COMBINATION_INFO sends. The reply goes to
     * analysisCombinationInfo.
     */
    private void requestCombinationInfo() {
        sendData((byte) 0x40, new byte[]{0x01});
    }

    /**
     * Starts the WAN lookup with the time left in the 90-second budget. The finder requires a
     * valid random code and filters by the serial number read over BLE. Online results feed
     * handleDeviceCheck, heartbeats refresh lastUpdateTime, and raw Wi-Fi reports go to the
     * callback below.
     */
    private void startFindDeviceInWan() {
        SdkLogger.logInfo("xxxx", "");
        waitTask = new WanDeviceFinder();
        waitTask.setForceValidRandomCode(true);
        waitTask.setTimeout(BLE_MAX_WAN_FIND_TIMEOUT - elapsedTime);
        waitTask.setRandomCode(bleConfigParams.getRandomCodeStr());
        waitTask.setDeviceSn(device.getDeviceSN());
        waitTask.setContext(context);
        waitTask.setDeviceFilter(sn -> isSameDeviceSN(sn));
        waitTask.setOnlineListener((type, msg) -> handleDeviceCheck(type, msg));
        waitTask.setActiveCallback(deviceSn -> {
            updateLastTime(deviceSn);
        });
        waitTask.setDataCallback(new WanDeviceFinder.WifiReportDataCallback() {
            @Override
            public void onDataReceived(String mac, byte[] data) {
                if (data == null) {
                    return;
                }
                // Reports are matched by fixed offsets: byte 8 is 0x01 or 0x03, bytes 11 and 12
                // are zero, and byte 21 selects a config status (0x01, value in byte 14) or a
                // fault (0x0E, value in byte 22).
                if (data[8] == 0x01 || data[8] == 0x03) {
                    if (data[11] == 0x00 && data[12] == (byte) 0x00 && data[21] == 0x01) {//上报主动网络配置
                        // Outside the running state, a status report only clears the step timeout.
                        if (state != ConfigState.STATE_RUNNING) {
                            SdkLogger.logInfo("xxxx", "");
                            removeTimeoutMessage();
                            return;
                        }
                        if (data[14] == (byte) 0x00) {
                            SdkLogger.logInfo("xxxx", "");
                            removeTimeoutMessage();
                            return;
                        }
                        // Statuses 1 and 2 are both treated as online, through the same 1321 path
                        // the finder's online listener uses.
                        if (data[14] == 1) {
                            SdkLogger.logInfo("xxxx", "");
                            handleDeviceCheck(1321, "lan online");
                            return;
                        }
                        if (data[14] == 2) {
                            SdkLogger.logInfo("xxxx", "");
                            handleDeviceCheck(1321, "lan online");
                            return;
                        }
                        if (data[14] == 3) {
                            SdkLogger.logInfo("xxxx", "");
                            return;
                        }
                        // Status 4 ends the run with success, except in open mode. Statuses above
                        // 4 are ignored.
                        if (data[14] != 4) {
                            return;
                        }
                        SdkLogger.logInfo("xxxx", "");
                        if (!MSClientContext.isOpenMode()) {
                            device.setRandomType(MSRandomType.MSFindDeviceBleChannelRandom);
                            onSuccess();
                        }
                        return;
                    }

                    // Fault reports are only recorded as last errors. The lookup keeps running
                    // until success or the silence timeout.
                    if (data[11] == 0x00 && data[12] == (byte) 0x00 && data[21] == 0x0E) { //故障主动上报
                        if (state != ConfigState.STATE_RUNNING) {
                            return;
                        }
                        if (data[22] == 0x01) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ROUTER_RSSI_WEAK, "");
                        } else if (data[22] == 0x02) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DHCP_FAILED, "");
                        } else if (data[22] == 0x03) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_ROUTER_AUTH_ERROR, "");
                        } else if (data[22] == 0x04) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_ROUTER_ASSOCIATION_ERROR, "");
                        } else if (data[22] == 0x05) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_SERVER_TIMEOUT, "");
                        } else if (data[22] == 0x06) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_DNS_FAILED, "");
                        } else if (data[22] == 0x07) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_CLOB_TIMEOUT, "");
                        } else if (data[22] == 0x08) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_SERVER_FAILED, "");
                        } else if (data[22] == 0x09) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_MQTT_FAILED, "");
                        } else if (data[22] == 0x0A) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_DOMAIN_FAILED, "");
                        } else if (data[22] == 0x0C) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_SERVERPORT_TIMEOUT, "");
                        } else if (data[22] == 0x0D) {
                            reportLastError(MSErrorCode.BLEConfigErrorCode.CODE_BLE_LOGIN_PORT_TIMEOUT, "");
                        }
                    }
                }
            }
        });

        // The finder runs on the shared task pool. startTime is set only on the first lookup, so
        // elapsedTime counts from the first attempt across reconnects.
        ThreadPools.getTaskPool().execute(waitTask);
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
        scheduleTimeout();
    }

    /**
     * The check chain stops rescheduling once there is no handler or the task state is no longer
     * active.
     */
    private void scheduleTimeout() {
        if (handler4 == null || !state.isActive()) {
            return;
        }
        handler4.postDelayed(timeoutRunnable, BLE_WAN_TIME_OUT_CHECK);
    }

    /**
     * Called from handleFailure so a pending silence check cannot trigger a reconnect after the
     * run has ended.
     */
    private void cancelTimeout() {
        if (handler4 != null) {
            handler4.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * 0x63 frame with first byte 0x01. executeStep sends it in place of any query step once
     * credentials are written, for example after a reconnect from the WAN silence check.
     */
    private void sendClearConfig() {
        SdkLogger.logInfo("", "jianquan");

        byte[] lastArray = new byte[19];
        lastArray[0] = 0x01;
        sendData((byte) 0x63, lastArray);
    }

    /**
     * Measures silence from the later of startTime and lastUpdateTime. Example: startTime 0, last
     * heartbeat at 20000 and now 30000 gives 10000 < 13000, so it reschedules; at now 33000 the
     * gap reaches 13000, elapsedTime becomes 33000, and BLE_CONNECT is posted 2 s later. The next
     * lookup then gets 57000 ms.
     */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!state.isActive()) {
                return;
            }
            long now = System.currentTimeMillis();
            long printBug = startTime;
            if (lastUpdateTime > printBug) {
                printBug = lastUpdateTime;
            }
            if ((now - printBug) >= BLE_WAN_TIME_OUT_CHECK) {
                //处理超时
                elapsedTime = (int) (now - startTime);
                //断开连接重连
                SdkLogger.logInfo(tag, "");
                MSDeviceBleConfig1Task wanTaskBle1 = MSDeviceBleConfig1Task.this;
                currentStep = wanTaskBle1.bleConnectStep;
                wanTaskBle1.sendStepMessageDelayed(1, wanTaskBle1.currentStep, 2000);
            } else {
                scheduleTimeout();
            }
        }
    };

    /**
     * Resume entry, reached from onConfigParams after the caller supplies parameters.
     */
    @Override
    public final void start4() {
        // With a pre-connect pending, a non-pre-connect resume rewrites the credentials, which
        // clears wifiInfoSent so the step is not turned into sendClearConfig. A pre-connect resume
        // does nothing.
        if (preConnectPending) {
            if (bleConfigParams.getBleSecondConfigType() != (MSBleSecondConfigType.PRE_CONNECT)) { //非预联模式，需要发送wifi数据
                SdkLogger.logInfo(tag, "");
                if (waitTask != null) {
                    waitTask.cancel();
                }
                currentStep = sendWifiStep;
                state = ConfigState.STATE_RUNNING;
                wifiInfoSent = false;
                Message message = handler4.obtainMessage(1, currentStep);
                handler4.sendMessage(message);
                return;
            }
            return;
        }
        if (ConfigState.STATE_WAITING == state) {
            // Waiting at BLE_GET_SN means the serial was read and the caller was asked for
            // parameters, so the flow moves on to writing credentials. Otherwise the wait came
            // from a wrong password: the flag is cleared and the Wi-Fi step is re-posted if it is
            // current.
            if (currentStep != null && MSConfigStepName.BLE_GET_SN.equals(currentStep.getStepName())) {
                state = ConfigState.STATE_RUNNING;
                proceedToNextStep();
            } else {
                SdkLogger.logInfo(tag, "密码错误回来" + currentStep.getStepName().name());
                state = ConfigState.STATE_RUNNING;
                wrongPasswordReported = false;
                if (currentStep == sendWifiStep) {
                    Message message2 = handler4.obtainMessage(1, currentStep);
                    handler4.sendMessage(message2);
                }
            }
        } else {
            // When not waiting, the call only re-sends the current progress.
            SdkLogger.logInfo(tag, "");
            notifyProgress((MSDeviceConfigStep) currentStep);
        }
    }

    @Override
    public final void reportError(int errCode, String msg) {
        MSErrorMessage error = new MSErrorMessage(errCode, msg);
        handleFailure(error, false, !preConnectPending);
    }

    @Override
    public final void onDataReceived(int cmdSet, byte[] data) {
        if (data != null) {
            if (cmdSet == 0x63) { // 获取设备信息
                analysisDeviceState((byte) cmdSet, data);
            } else if (cmdSet == 0x0d) { //模组主动上报
                analysisModuleReport((byte) cmdSet, data);
            } else if (cmdSet == 0x69) { //配网结果
                analysisConfigResult(data);
            } else if (cmdSet == 0x67) { //国家码
                analysisCountryCodeResult(data);
            } else if (cmdSet == 0x40) { //组合设备信息
                analysisCombinationInfo(data);
            }
        } else {
            SdkLogger.logError(tag, "analysisReadBuffer bodyDecode == null");
        }
    }

    @Override
    public final void onConfigParams(MSDeviceConfigParams params) {
        updateConfigParams(params);
        start4();
    }

    @Override
    public final void notifyProgress(MSDeviceConfigStep progress) {
        if (waitTask != null && waitTask.isRunning()) {
            SdkLogger.logInfo("onProgressUpdate not return " + wifiInfoSent);
            return;
        }
        SdkLogger.logInfo("onProgressUpdate return = " + wifiInfoSent);
        super.notifyProgress(progress);
    }

    @Override
    public final void executeStep(BleConfigStep step) {
        // Clears the previous step's timeout. Each query step below arms its own 60 s timeout,
        // while FIND_DEVICE_IN_WAN relies on the 13 s silence check instead.
        removeTimeoutMessage();
        if (step.getStepName() != MSConfigStepName.BLE_CONNECT && step.getStepName() != MSConfigStepName.FIND_DEVICE_IN_WAN && wifiInfoSent) { //已经发送wifi数据分支,除了继续连接和回查设备，其他动作均在此处处理
            SdkLogger.logInfo("Device ble config step " + currentStep.getStepName() + wifiInfoSent);
            sendClearConfig();
            return;
        }
        switch (step.getStepName()) {
            case BLE_CONNECT: {
                sendStepTimeout(60000, step);
                connectDevice();
            }
            break;
            case GET_DEVICE_EXPAND_INFO: {
                // Only devices whose scan info flags the expansion feature are asked. Others skip
                // to the combination step with combinationCount still at 0, so that step skips
                // too.
                if (bleConfigParams.getMsBleScanInfo().isExpandFeature()) {
                    sendStepTimeout(60000, step);
                    byte[] lastArray = new byte[19];
                    lastArray[0] = 0x03;
                    sendData((byte) 0x63, lastArray);
                } else {
                    proceedToNextStep();
                }
            }
            break;
            case GET_DEVICE_COMBINATION_INFO: {
                if (combinationCount > 0) {
                    sendStepTimeout(60000, step);
                    sendData((byte) 0x40, new byte[]{0x01});
                } else {
                    proceedToNextStep();
                }
            }
            break;
            case BLE_GET_SN: {
                sendStepTimeout(60000, step);
                byte[] lastArray1 = new byte[19];
                sendData((byte) 0x63, lastArray1);
            }
            break;
            case BLE_SEND_WIFI_INFO: {
                sendStepTimeout(60000, step);
                // The 60 s timeout is armed before writing. writeWifiInfo removes it again if the
                // flow is waiting.
                writeWifiInfo();
            }
            break;
            case FIND_DEVICE_IN_WAN: {
                startFindDeviceInWan();
            }
            break;
            default: {
            }
            break;
        }
    }

    @Override
    public final synchronized void handleFailure(MSErrorMessage errMessage, boolean isError, boolean
            autoRetry) {
        if (state.isActive() && autoRetry && BleDeviceManager.getInstance().isBleEnable() && retryCount < 3) {
            disconnectDevice();
            SdkLogger.logInfo("Device ble config step " + currentStep.getStepName() + "failed:  to retry");
            currentStep = bleConnectStep;
            sendStepMessageDelayed(1, currentStep, 2000);
            retryCount++;
            preConnectPending = false;
            return;
        }
        if (wifiInfoSent &&
                (errMessage.getErrorCode() == MSErrorCode.BLEConfigErrorCode.CODE_BLE_DISCONNECT || errMessage.getErrorCode() == MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT) && !preConnectPending) {
            preConnectPending = false;
            return;
        }
        cancelTimeout();
        super.handleFailure(errMessage, isError, autoRetry);
        preConnectPending = false;
    }

    @Override
    public final void onStepTimeout(BleConfigStep step) {
        handleFailure(new MSErrorMessage(MSErrorCode.BLEConfigErrorCode.CODE_BLE__DEVICE_TASK_TIMEOUT, step.getStepName().name() + " timeout"), false, true);
    }

    @Override
    public final void clearCallback() {
        preConnectPending = false;
        if (waitTask != null) {
            waitTask.cancel();
            waitTask = null;
        }
        super.clearCallback();
    }

    @Override
    public final void onConnected() {
        proceedToNextStep();
    }

    @Override
    public final synchronized void onSuccess() {
        preConnectPending = false;
        super.onSuccess();
    }

    @Override
    public final BleConfigStep[] createSteps() {
        BleConfigStep[] steps = new BleConfigStep[6];
        steps[0] = new BleConfigStep(MSConfigStepName.BLE_CONNECT, 0);
        bleConnectStep = steps[0];
        steps[1] = new BleConfigStep(MSConfigStepName.GET_DEVICE_EXPAND_INFO, 0);
        steps[2] = new BleConfigStep(MSConfigStepName.GET_DEVICE_COMBINATION_INFO, 0);
        steps[3] = new BleConfigStep(MSConfigStepName.BLE_GET_SN, 0);
        steps[4] = new BleConfigStep(MSConfigStepName.BLE_SEND_WIFI_INFO, 0);
        sendWifiStep = steps[4];
        steps[5] = new BleConfigStep(MSConfigStepName.FIND_DEVICE_IN_WAN, 0);
        return steps;
    }
}
