/*
 * Runs the access-point pairing flow as a chain of six steps: open a channel to the device over
 * its own Wi-Fi, read the device's last error code, read its combination list, write the router
 * settings, rejoin the router, then look for the device through WAN and LAN searches. createSteps
 * links the steps in that order, and dispatchStep sends each step to its handler. Handlers report
 * back through cancelCurrentStep, currentStep.complete(), handleStep or onStepFailed. Every step
 * after the first reuses the shared deviceChannel, reopening it through the blocking
 * notifyComplete when it is missing or dropped. Device replies come in on a listener and are
 * posted to handler, where state.isActive() is checked again before any result is used.
 */
package com.branoro.iot.msmart.config.ap;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.common.utils.WifiUtils;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config.callback.ConfigCallback;
import com.branoro.iot.msmart.config.callback.MSFindLanDeviceCallback;
import com.branoro.iot.msmart.config.callback.MSFindWanDeviceCallback;
import com.branoro.iot.msmart.config.discovery.WifiScanner;
import com.branoro.iot.msmart.crypto.CryptoHelper;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.branoro.iot.msmart.entity.MSRandomType;
import com.branoro.iot.msmart.local.bits.RequestProcessor;
import com.branoro.iot.msmart.local.bits.ResponseListener;
import com.branoro.iot.msmart.local.bits.TransportRequest;
import com.branoro.iot.msmart.local.bits.TransportResult;
import com.branoro.iot.msmart.local.packet.HeartbeatPacket;
import com.branoro.iot.msmart.local.packet.NetworkConfigPacket;
import com.branoro.iot.msmart.local.parser.CombinationListParser;
import com.branoro.iot.msmart.local.parser.ErrorCodeResult;
import com.branoro.iot.msmart.local.parser.StatusResult;
import com.branoro.iot.msmart.apconfig.ApConfigStep;

import java.util.concurrent.CountDownLatch;

/**
 * Uses the task state, handler, device, scan result and parameters that it does not declare
 * itself, and adds the channel, scanner and error memory that belong to this flow.
 */
public class MSDeviceV2APConfigTask extends ApConfigTask {

    /**
     * Timeout passed to reEnterTimer.scheduleTimeout each time the find step starts the re-entry
     * scan: 40 * 1000 = 40000 ms.
     */
    public static final int FIND_DEVICE_TIMEOUT_MS = 40 * 1000;
    /**
     * Used only to build log text: SCAN_WAIT_TIMEOUT_MS / 1000 gives the 90 printed by the scan
     * callbacks, and no timer here is set from it.
     */
    public static final int SCAN_WAIT_TIMEOUT_MS = 90 * 1000;

    /**
     * Channel to the device that all steps share. It is set by a successful connect or created by
     * notifyComplete, and release() closes it.
     */
    public DeviceChannel deviceChannel;
    /**
     * Scanner for the device's own SSID. startReEnterTimer creates it on first use and only
     * schedules it again on later calls.
     */
    public WifiScanner reEnterTimer;
    /**
     * Error code from the previous reconnect pass. It starts at -1, and handleQueryErrorResult
     * uses it to stop when the same code other than 0 or 4 comes back twice.
     */
    public int lastErrorCode = -1;

    /**
     * Builds six steps and links each one to the next with setNext, so the order here is the run
     * order; the returned array lists them in the same order. Only the connect step may get a
     * nonzero second argument, 2, and only when requiresWifiRelease() is false.
     */
    @Override
    public final ApConfigStep[] createSteps() {

        ApConfigStep connectDevice = new ApConfigStep(MSConfigStepName.CONNECT_DEVICE,
                requiresWifiRelease() ? 0 : 2, stepListener);
        ApConfigStep getDeviceBasisInfo = new ApConfigStep(MSConfigStepName.GET_DEVICE_BASIC_INFO,
                0, stepListener);
        ApConfigStep getDeviceCombinationInfo = new ApConfigStep(MSConfigStepName.GET_DEVICE_COMBINATION_INFO,
                0, stepListener);
        ApConfigStep writeWifiConfiguration = new ApConfigStep(MSConfigStepName.WRITE_WIFI_CONFIGURATION,
                0, stepListener);
        ApConfigStep reconnectRouter = new ApConfigStep(MSConfigStepName.RECONNECT_ROUTER,
                0, stepListener);
        ApConfigStep findDeviceInRouter = new ApConfigStep(MSConfigStepName.FIND_DEVICE_IN_ROUTER,
                0, stepListener);

        connectDevice.setNext(getDeviceBasisInfo);
        getDeviceBasisInfo.setNext(getDeviceCombinationInfo);
        getDeviceCombinationInfo.setNext(writeWifiConfiguration);
        writeWifiConfiguration.setNext(reconnectRouter);
        reconnectRouter.setNext(findDeviceInRouter);

        return new ApConfigStep[]{connectDevice, getDeviceBasisInfo, getDeviceCombinationInfo, writeWifiConfiguration,
                reconnectRouter, findDeviceInRouter};
    }

    /**
     * Maps each step name to its handler. GET_DEVICE_BASIC_INFO runs the error-code query, and any
     * other name falls to default and does nothing.
     */
    @Override
    public final void dispatchStep(ApConfigStep step) {
        switch (step.getStepName()) {
            case CONNECT_DEVICE:
                handleConnectDevice();
                break;
            case GET_DEVICE_BASIC_INFO:
                handleQueryErrorCode();
                break;
            case GET_DEVICE_COMBINATION_INFO:
                handleQueryCombinationInfo();
                break;
            case WRITE_WIFI_CONFIGURATION:
                handleWriteWifiCfg();
                break;
            case RECONNECT_ROUTER:
                handleReconnectRouter();
                break;
            case FIND_DEVICE_IN_ROUTER:
                handleFindDeviceInRouter();
                break;
            default:
                break;
        }
    }

    /**
     * The Wi-Fi write step is the only step here with its own resume path: it calls
     * sendStepMessage() in place of the base resume.
     */
    @Override
    public final void resume() {
        if (currentStep.getStepName() == MSConfigStepName.WRITE_WIFI_CONFIGURATION) {
            sendStepMessage();
        } else {
            super.resume();
        }
    }

    /**
     * Closes the device channel after the base release so the channel opened by the connect step
     * or by notifyComplete does not stay open. The channel is still null if no connect succeeded
     * and notifyComplete never ran.
     */
    @Override
    public final void release() {
        super.release();
        SdkLogger.logInfo(logTag,"closeChannel");
        if(deviceChannel!=null){
            deviceChannel.close();
        }
    }

    /**
     * Opens a new channel to the IP and port from the scan result. On success the channel becomes
     * deviceChannel and the step ends; on failure it either retries or fails, depending on the
     * failure code.
     */
    private void handleConnectDevice() {
        // With TLS, a center certificate must already be loaded. Without one, the step fails at
        // once with a cert error and no channel is created.
        if(isTls() && CertVerifyManager.getInstance().hasCenterCert() == false) {
            SdkLogger.logError(logTag,"cert init fail!");
            onStepFailed(new MSErrorMessage(MSErrorCode.CommonConfigErrorCode.CODE_CONFIG_GET_CERT_ERROR,"cert init fail!", null),false);
            return;
        }
        DeviceChannel channel = new DeviceChannel(device.getDeviceSN(), device.getDeviceID(),
                scanResult.getConnectWiFiVersion(), isTls());
        channel.disableHeartbeat(false);
        channel.addStateListener(new DeviceChannel.StateListener() {
            @Override
            public void onConnected(DeviceChannel channel) {
                // Callbacks that arrive after the task has stopped are ignored, so a late connect
                // can neither store a channel nor end a step of a stopped task.
                if (state.isActive()) {
                    SdkLogger.logInfo(logTag, "Connect device success!");
                    // 已经连接上设备了
                    // The connection of device has been ok
                    deviceChannel = channel;
                    // The listener is removed once the channel connects, so later state changes on
                    // the shared channel cannot end the step a second time.
                    deviceChannel.removeStateListener(this);
                    cancelCurrentStep();
                }
            }

            @Override
            public void onFailed(DeviceChannel channel, int code) {
                if (state.isActive()) {
                    // Removed before any retry, because each retry builds a new channel with a
                    // listener of its own.
                    channel.removeStateListener(this);
                    // While isStepReady() holds, a failure is retried after 3000 ms: the phone
                    // rejoins the device's Wi-Fi and this method builds a fresh channel. Once
                    // isStepReady() no longer holds, the failure code picks the error.
                    if (isStepReady()) {
                        SdkLogger.logWarn(logTag, "Connect device failed,retry it!");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // State is checked again because the task may have been released
                                // during the 3000 ms delay.
                                if (state.isActive()) {
                                    SdkLogger.logWarn(logTag, "delayed 3000ms to retry");
                                    wifiConnector.connect(apConfigParams.deviceSSID, apConfigParams.deviceSecurityParams, apConfigParams.devicePassword, null);
                                    handleConnectDevice();
                                }
                            }
                        }, 3000);
                    } else if (-2 == code) {
                        SdkLogger.logError(logTag, "Connect device exception!");

                        MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_DEVICE_EXCEPTION,
                                "MSDevice connect exception!", null);
                        onStepFailed(errorMsg, true);
                    } else if (-3 == code) {
                        SdkLogger.logError(logTag, "Connect device exception!");

                        MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CERT_VERIFY_FAIL,
                                "cert verify exception!", null);
                        onStepFailed(errorMsg, true);
                    } else if (-4 == code) {
                        SdkLogger.logError(logTag, "Connect device exception!");

                        MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CERT_VERIFY_FAIL_BY_MODULE,
                                "cert verify exception by module", null);
                        onStepFailed(errorMsg, true);
                    } else {
                        SdkLogger.logError(logTag, "Connect device failed!");

                        MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_DEVICE_FAILED,
                                "MSDevice connect failed!", null);
                        onStepFailed(errorMsg, true);
                    }
                }
            }

            @Override
            public void onDisconnected(DeviceChannel channel) {
                // Disconnects are only logged. A lost channel is noticed by the next step when it
                // checks isConnected().
                SdkLogger.logDebug(logTag, "disconnected devicechannel=" + channel.getKey());
            }
        });
        channel.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
    }

    /**
     * Blocks the calling thread until deviceChannel reports connected or failed, then returns
     * whether it is connected. It reuses deviceChannel when one is set; otherwise it builds one
     * from the same device and scan values as handleConnectDevice. The latch counts down once and
     * the listener removes itself, so one connect attempt gives one answer.
     */
    private boolean notifyComplete() {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        DeviceChannel.StateListener listener = new DeviceChannel.StateListener() {
            @Override
            public void onConnected(DeviceChannel channel) {
                channel.removeStateListener(this);
                countDownLatch.countDown();
            }

            @Override
            public void onFailed(DeviceChannel channel, int code) {
                channel.removeStateListener(this);
                countDownLatch.countDown();
            }

            @Override
            public void onDisconnected(DeviceChannel channel) {
            }
        };

        if (deviceChannel == null) {
            deviceChannel = new DeviceChannel(device.getDeviceSN(),
                    device.getDeviceID(),
                    scanResult.getConnectWiFiVersion(),
                    isTls());
        }
        deviceChannel.addStateListener(listener);
        deviceChannel.connect(scanResult.getDeviceIP(),
                scanResult.getDevicePort());

        // The wait has no timeout. An interrupt ends it early, and the result is whatever
        // isConnected() reports at that moment.
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return deviceChannel.isConnected();
    }

    /**
     * Asks the device for the error code it last recorded, but only when the scan result says the
     * device supports it; otherwise the step ends without a request.
     */
    private void handleQueryErrorCode() {
        if (scanResult.isSupportQueryErrorCode()) {
            SdkLogger.logDebug("handleQueryErrorCode params=" + apConfigParams);
            // A missing or dropped channel is reopened first. While isStepReady() holds, a failed
            // reopen calls this method again; after that, the step fails with a connect exception
            // passing false.
            if (deviceChannel == null || !deviceChannel.isConnected()) {
                if (!state.isActive()) {
                    return;
                }
                if(!notifyComplete()){
                    if (isStepReady()) {
                        SdkLogger.logInfo(logTag, "Query error code failed ,retry it!");
                        handleQueryErrorCode();
                        return;
                    } else {
                        MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_DEVICE_EXCEPTION,
                                "Query error code failed IO Exception", null);
                        onStepFailed(errorMsg, false);
                        return;
                    }
                }
            }

            HeartbeatPacket packet = new HeartbeatPacket();
            // A heartbeat packet is the body of the request built with 0x71 and 0x8071, and the
            // reply is parsed into ErrorCodeResult.
            TransportRequest request = new TransportRequest(device.getDeviceID(), (short) 0x71, (short) 0x8071, packet.toBytes());
            request
                    .setSocket(deviceChannel)
                    .setProcessor(new RequestProcessor(ErrorCodeResult.class))
                    .setSecured(true);
            // With TLS no response is required and two retries are set; without TLS a response is
            // required and one retry is set. The combination and write requests use the same pair
            // of settings.
            request.setResponseRequired(!isTls());
            request.setRetries(isTls()?2:1);
            request.send(null, new ResponseListener() {
                @Override
                public void onResponse(final TransportResult response) {
                    if (state.isActive()) {
                        // The work moves onto handler and checks isActive() again there, since the
                        // task can stop between the reply and the posted run.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!state.isActive()) {
                                    return;
                                }
                                int code = response.getCode();
                                SdkLogger.logInfo(logTag,"query  code is "+code);
                                // A transport code other than 0 is reported as 101 but does not
                                // fail the step; the flow goes on through cancelCurrentStep.
                                if (code == 0) {
                                    ErrorCodeResult errorCodeResult = (ErrorCodeResult) response.getData();
                                    handleQueryErrorResult(errorCodeResult);
                                } else {
                                    reportError(101, "query error");
                                    cancelCurrentStep();
                                }
                            }
                        });

                    }

                }
            });
        } else {
            cancelCurrentStep();
        }

    }

    /**
     * Acts on the device's recorded error code. A code of 0 means no error, but during a reconnect
     * pass it is treated as a likely wrong password and fails the step. Code 4 becomes a
     * wrong-password failure only under the check below. Any other code lets the flow go on,
     * unless it repeats during a reconnect.
     */
    private void handleQueryErrorResult(ErrorCodeResult result) {
        int errorCode = (int) result.getErrorCode();
        SdkLogger.logInfo(logTag,"query error code is "+errorCode);
        if (errorCode == 0) {
            if (reconnecting) {
                reportError(errorCode, "query error code success");
                MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_DOUBT_PWD_WRONG, "Maybe write wifi configuration pwd error", null);
                onStepFailed(errorMsg, false);
            } else {
                cancelCurrentStep();
            }
        } else if (4 == errorCode) {
            // Both must match: the reported SSID equals the router SSID, and the reported password
            // equals hashLowerHex of the router password, ignoring case. If either differs, code 4
            // is only reported and the step ends normally.
            if (apConfigParams.routerSSID.equals(result.getSsid())&&CryptoHelper.hashLowerHex(apConfigParams.routerPassword).equalsIgnoreCase(result.getPassword())) {
                // 密码错误
                MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_WRONG_PASSROWD, "Write wifi configuration pwd error", null);
                reportError(errorCode, "query error code password error");
                onStepFailed(errorMsg, true);
            } else {
                reportError(errorCode, "query error code password error ssid="+result.getSsid());
                cancelCurrentStep();
            }
        } else {
            // During a reconnect pass, a code equal to the one kept from the previous pass stops
            // the flow through the callback's onFailure with that code, bypassing onStepFailed. A
            // new code is stored and the flow goes on. Example: the first pass returns 7, so
            // lastErrorCode becomes 7 and the step ends; the next pass returns 7 again, so
            // onFailure gets 7.
            if (reconnecting) {
                if (errorCode == lastErrorCode) {
                    reportError(errorCode, "query error code other error ssid="+result.getSsid());
                    MSErrorMessage errorMsg = new MSErrorMessage(lastErrorCode, "Maybe write wifi configuration pwd error", null);
                    ConfigCallback<MSDevice, MSDeviceConfigStep> callback = getCallback();
                    if (callback != null) {
                        callback.onFailure(errorMsg);
                    }
                    return;
                } else {
                    lastErrorCode = errorCode;
                }
            }

            // The step ends before the report is sent. The report text differs only by whether the
            // device's SSID matches the router SSID.
            cancelCurrentStep();
            if (apConfigParams.routerSSID.equals(result.getSsid())) {
                reportError(errorCode, "module report last error");
            } else {
                reportError(errorCode, "query error code other error ssid="+result.getSsid());
            }
        }
    }

    /**
     * Reads the device's combination list when the scan result enables it. The step ends through
     * cancelCurrentStep whether or not the read worked, so a failed read never stops the flow.
     */
    private void handleQueryCombinationInfo() {
        SdkLogger.logDebug("handleQueryCombinationInfo params=" + apConfigParams);
        if (scanResult.isCombinationEnable()) {
            // Same reopen-and-retry rule as the error-code query, with the same connect-exception
            // failure.
            if (deviceChannel == null || !deviceChannel.isConnected()) {
                if (!state.isActive()) {
                    return;
                }

                if(!notifyComplete()){
                    if (isStepReady()) {
                        SdkLogger.logInfo(logTag, "Query combination info failed ,retry it!");
                        handleQueryCombinationInfo();
                        return;
                    } else {
                        MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_DEVICE_EXCEPTION,
                                "Query combination info failed IO Exception", null);
                        onStepFailed(errorMsg, false);
                        return;
                    }
                }
            }
            // The request built with 0x74 and 0x8074 carries a single zero byte as its body, and
            // CombinationListParser parses the reply.
            TransportRequest request = new TransportRequest(device.getDeviceID(), (short) 0x74, (short) 0x8074, new byte[1]);
            request
                    .setSocket(deviceChannel)
                    .setProcessor(new RequestProcessor(CombinationListParser.class))
                    .setSecured(true);
            request.setResponseRequired(!isTls());
            request.setRetries(isTls()?2:1);
            request.send(null, new ResponseListener() {
                @Override
                public void onResponse(final TransportResult response) {
                    if (state.isActive()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!state.isActive()) {
                                    return;
                                }
                                int code = response.getCode();
                                SdkLogger.logInfo(logTag,"query  code is "+code);
                                if (code == 0) {
                                    final CombinationListParser parser = (CombinationListParser) response.getData();
                                    // A null list leaves the device's extra devices unchanged.
                                    if (parser.getCombinations() != null) {
                                        SdkLogger.logDebug("combination infos :", parser.getCombinations().toString());
                                        device.setExtraDevices(parser.getCombinations());
                                    }
                                } else {
                                    reportError(101, "query error");
                                }
                                cancelCurrentStep();
                            }
                        });

                    }

                }
            });
        } else {
            cancelCurrentStep();
        }
    }

    /**
     * Checks and trims the router parameters, records the random code on the device, then sends
     * the settings. A validation error fails the step before any request is made.
     */
    private void handleWriteWifiCfg() {
        SdkLogger.logInfo("handleWriteWifiCfg params=" + apConfigParams);
        MSErrorMessage errorMsg = validateConfigParams();
        if (errorMsg != null) {
            onStepFailed(errorMsg, false);
            return;
        }
        device.setRandomCode(apConfigParams.randomCodeStr);
        sendWifiConfig();

    }

    /**
     * Builds the Wi-Fi settings packet, sends it with 0x70 and 0x8070 over deviceChannel, and maps
     * the reply to complete, continue or fail.
     */
    private void sendWifiConfig() {
        if (deviceChannel == null || !deviceChannel.isConnected()) {
            if (!state.isActive()) {
                return;
            }

            // Unlike the queries, a failed reopen here first rejoins the device's Wi-Fi and then
            // restarts from handleWriteWifiCfg, so the parameters are validated again on every
            // retry.
            if(!notifyComplete()){
                if (isStepReady()) {
                    // Checked again because notifyComplete can block for some time and the task
                    // may stop meanwhile.
                    if (!state.isActive()) {
                        return;
                    }
                    SdkLogger.logInfo(logTag, "Write wifi configuration failed ,retry it!");

                    // 建立重连，并再次重建链接
                    // Retry to connect in order to creat connection
                    wifiConnector.connect(apConfigParams.deviceSSID, apConfigParams.deviceSecurityParams, apConfigParams.devicePassword, null);
                    handleWriteWifiCfg();
                    return;
                } else {
                    MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_SOCKET_EXCEPTION,
                            "Write wifi configuration IO Exception", null);
                    onStepFailed(errorMsg, false);
                    return;
                }
            }
        }

        // 频段 2.4G与5G
        // Frequency band
        int holdChannel = WifiUtils.frequencyToChannel(apConfigParams.frequency);

        // 是否使用增强模式
        // Configuration mode
        boolean sniffer = scanResult.isEnableExtra() && scanResult.isSupportExtraChannel();
        SdkLogger.logDebug(logTag, "Ap config,Tcp write wifi configuration,The channel:" + holdChannel + " ,The freq:" + apConfigParams.frequency);

        // holdChannel comes from WifiUtils.frequencyToChannel on the stored frequency. sniffer is
        // true only when the scan result both enables extra mode and supports an extra channel. A
        // null time zone or function type is sent as the byte -128, and the ADNS IP list is sent
        // only when the scan result enables ADNS; otherwise it is null.
        NetworkConfigPacket configPkt = new NetworkConfigPacket(apConfigParams.routerSSID, apConfigParams.routerPassword,
                apConfigParams.routerBSSID, ByteUtils.convert(apConfigParams.randomCodeArray), holdChannel, sniffer,
                apConfigParams.needCheckPassword, apConfigParams.countryCode,
                apConfigParams.getTimeZone() == null ? (byte) -128 : apConfigParams.getTimeZone().value,
                apConfigParams.getCountryChannelCount(), apConfigParams.getCountryChannelListBytes(), apConfigParams.getModuleServerDomain(),
                apConfigParams.getModuleServerPort(), apConfigParams.getRegionId(),
                apConfigParams.getFunctionType() == null ? (byte) -128 : apConfigParams.getFunctionType().value,
                apConfigParams.getAdsId(), apConfigParams.getAdsDomain(), apConfigParams.getAdsPort(),
                scanResult.isADNSEnable() ? apConfigParams.getAdsIps() : null);
        device.setRandomCode(apConfigParams.randomCodeStr);
        TransportRequest request = new TransportRequest(device.getDeviceID(), (short) 0x70, (short) 0x8070, configPkt.toBytes());
        request
                .setSocket(deviceChannel)
                .setProcessor(new RequestProcessor(StatusResult.class))
                .setSecured(true);
        request.setResponseRequired(!isTls());
        request.setRetries(isTls()?2:1);
        request.send(null, new ResponseListener() {
            @Override
            public void onResponse(final TransportResult response) {
                if (state.isActive()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!state.isActive()) {
                                return;
                            }

                            int code = response.getCode();
                            // Transport code 0 with a parsed result goes to handleWriteResult.
                            // Code 0 with a null result, and code 2, both end the step normally.
                            // Code 3 is reported as a write timeout and still ends normally. Code
                            // 1 fails as an illegal packet, and any other code fails as a write
                            // failure.
                            if (code == 0) {
                                StatusResult result = (StatusResult) response.getData();
                                if (result != null) {
                                    handleWriteResult(result);
                                } else {
                                    SdkLogger.logInfo(logTag, "Write wifi config sucesse but result is null");
                                    cancelCurrentStep();
                                }
                            } else {
                                SdkLogger.logInfo(logTag, "Write wifi config failed");
                                if (2 == code) {
                                    cancelCurrentStep();
                                } else if (3 == code) {
                                    reportError(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_TIMEOUT, "write wifiinfo haved no response");
                                    cancelCurrentStep();
                                } else if (1 == code) {
                                    MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_PROTOCOL_ILLEGAL,
                                            "write wifi datagram illegal", null);
                                    onStepFailed(errorMsg, false);
                                } else {
                                    MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_FAILED,
                                            "Write wifi configuration failed", null);
                                    onStepFailed(errorMsg, false);
                                }
                            }
                        }
                    });

                }

            }
        });
    }

    /**
     * Maps the device's status byte. 0 completes the write step; 4 fails it as a wrong password
     * with true; any other value fails it with false and the value in the message, so status 5
     * gives "return error = 5".
     */
    private void handleWriteResult(StatusResult result) {
        byte statusCode = result.getStatus();

        if (statusCode == 0) {
            SdkLogger.logInfo(logTag, "Write wifi configuration success!");
            // 完成发送，直接完成步骤，后续继续执行
            currentStep.complete();
        } else if (4 == statusCode) {
            MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_WRONG_PASSROWD,
                    "Write wifi configuration pwd error", null);
            onStepFailed(errorMsg, true);
        } else {
            MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_FAILED,
                    "Write wifi configuration return error = " + statusCode, null);
            onStepFailed(errorMsg, false);
        }
    }

    /**
     * Walks four feature groups and returns the first missing value as an error, or null when all
     * pass. For a group the scan result disables, the matching fields are cleared to null or -1
     * instead. Since this changes apConfigParams, sendWifiConfig packs the cleared values.
     * Example: with function set off and UDP version not 3, function type and time zone become
     * null, and both go out as -128.
     */
    private MSErrorMessage validateConfigParams() {
        // With function set on, the domain must be non-empty, the port must be at least 0, and a
        // function type must be set.
        if (scanResult.isFunctionSetEnable()) {
            if (TextUtils.isEmpty(apConfigParams.getModuleServerDomain())) {
                MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_MODULE_SERVER_DOMAIN_ERROR,
                        "serverdomain is null");
                return errorMsg;
            } else if (apConfigParams.getModuleServerPort() < 0) {
                MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_MODULE_SERVER_PORT_ERROR,
                        "serverport is null");
                return errorMsg;
            } else if (apConfigParams.getFunctionType() == null) {
                MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_FUNTIONTYPE_ERROR,
                        "functiontype is null");
                return errorMsg;
            }
        } else {
            apConfigParams.setModuleServerDomain(null);
            apConfigParams.setModuleServerPort(-1);
            apConfigParams.setFunctionType(null);
        }

        // Country data is required when function set is on or the scan reports UDP version 3, and
        // the channel list must hold at least one entry.
        if (scanResult.isFunctionSetEnable() || scanResult.getUdpVersion() == 3) {
            if (TextUtils.isEmpty(apConfigParams.getCountryCode())) {
                MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_COUNTRY_CODE_ERROR,
                        "country code  is null");
                return errorMsg;
            } else if (apConfigParams.getTimeZone() == null) {
                MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_TIMEZONE_ERROR,
                        "timezone is null");
                return errorMsg;
            } else if (apConfigParams.getCountryChannelList() == null || apConfigParams.getCountryChannelList().length <= 0) {
                MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_CHANNEL_LIST_ERROR,
                        "channelList is null");
                return errorMsg;
            }
        } else {
            apConfigParams.setCountryCode(null);
            apConfigParams.setTimeZone(null);
            apConfigParams.setCountryChannelList(null);
        }


        // When the scan enables region IDs, the region ID must be above 0, so 0 is rejected just
        // like a negative value.
        if (scanResult.isRegionIdEnable()) {
            if (apConfigParams.getRegionId() <= 0) {
                MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_REGIONID_ERROR,
                        "regionId code  is null");
                return errorMsg;
            }
        } else {
            apConfigParams.setRegionId(-1);
        }

        // The ADS ID is checked only when both function set and region ID are on. Here 0 passes
        // and only negatives fail. Otherwise the ID, port and domain are cleared together.
        if (scanResult.isFunctionSetEnable() && scanResult.isRegionIdEnable()) {
            if (apConfigParams.getAdsId() < 0) {
                MSErrorMessage errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_ADSClusterIdCodeError,
                        "adsId  is null(" + apConfigParams.getAdsId() + ")");
                return errorMsg;
            }
        } else {
            apConfigParams.setAdsId(-1);
            apConfigParams.setAdsPort(-1);
            apConfigParams.setAdsDomain(null);
        }
        return null;
    }

    /**
     * Rejoins the router through connectRouter. Success ends the step normally, and an error fails
     * it with true.
     */
    private void handleReconnectRouter() {
        connectRouter(new MSCallback() {
            @Override
            public void onComplete() {
                cancelCurrentStep();
            }

            @Override
            public void onError(MSErrorMessage error) {
                onStepFailed(error, true);
            }
        });
    }

    /**
     * Starts the WAN search and the LAN search side by side, plus the re-entry scan when the scan
     * result supports it. The WAN search is the only path here that ends or fails the step; the
     * LAN search only marks the device online and calls handleStep.
     */
    private void handleFindDeviceInRouter() {
        findWanDevice(true, new MSFindWanDeviceCallback() {
            @Override
            public void onSnOnline() {
                // Marks the serial number online and passes the current step to handleStep, the
                // same call the LAN path makes.
                device.setSnOnline(true);
                handleStep((MSDeviceConfigStep) currentStep);
            }

            @Override
            public void onComplete(Object deviceResult) {
                // Copies the cloud result onto device. The serial number is always copied; every
                // other field is copied only when non-empty, so a blank field in the result never
                // erases a known value. The random type is then set to the cloud variant.
                MSDevice result = (MSDevice) deviceResult;
                device.setDeviceSN(result.getDeviceSN());
                // 寻找网络添加成功后，更新设备型号、设备身份等信息
                // Update device name、device ID find in server
                String deviceSSID = result.getDeviceSSID();
                if (!TextUtils.isEmpty(deviceSSID)) {
                    device.setDeviceSSID(deviceSSID);
                }

                String deviceType = result.getDeviceType();
                if (!TextUtils.isEmpty(deviceType)) {
                    device.setDeviceType(deviceType);
                }

                String deviceSubtype = result.getDeviceSubtype();
                if (!TextUtils.isEmpty(deviceSubtype)) {
                    device.setDeviceSubtype(deviceSubtype);
                }

                String deviceID = result.getDeviceID();
                SdkLogger.logInfo(logTag, "find device in wan onComplete deviceid=" + deviceID);
                if (!TextUtils.isEmpty(deviceID)) {
                    device.setDeviceID(deviceID);
                }

                String verificationCode = result.getVerificationCode();
                if (!TextUtils.isEmpty(verificationCode)) {
                    device.setVerificationCode(verificationCode);
                }

                device.setRandomType(MSRandomType.MSFindDeviceInCloudRandom);

                // 既然寻找到，则表明已渐配置完成
                // Step cancel if device is found
                cancelCurrentStep();
            }

            @Override
            public void onError(MSErrorMessage error) {
                onStepFailed(error, false);
            }
        });

        findLanDevice(new MSFindLanDeviceCallback() {
            @Override
            public void onComplete(Object discoveryResult) {
                // Sets the LAN random type, which a later WAN onComplete overwrites with the cloud
                // type.
                device.setLanOnline(true);
                device.setRandomType(MSRandomType.MSFindDeviceInLanRandom);
                handleStep((MSDeviceConfigStep) currentStep);
            }

            @Override
            public void onError(MSErrorMessage error) {

            }
        });

        if (scanResult != null && scanResult.isSupportReEnterConfig()) {
            startReEnterTimer();
        }
    }

    /**
     * Builds the scanner for the device's own SSID once, with 50000 passed to it, and on every
     * call schedules it with FIND_DEVICE_TIMEOUT_MS, which is 40000 ms.
     */
    private void startReEnterTimer() {
        if (reEnterTimer == null) {
            reEnterTimer = new WifiScanner(context, apConfigParams.deviceSSID, new WifiScanner.ScanCallback() {

                @Override
                public void onFound() {
                    SdkLogger.logError(logTag, SCAN_WAIT_TIMEOUT_MS / 1000 + "秒内重新发现AP 局域网是否在线 = " + device.isLanOnline());
                    // Acts only when the task is active and the device has not yet been seen on
                    // the LAN. The callback gets a RESTARAP error info with an empty message, then
                    // onStart, and the task is released, which also closes the channel.
                    if (state.isActive() && !device.isLanOnline()) {
                        {
                            MSErrorInfo errorInfo = new MSErrorInfo();
                            errorInfo.setErrorType(MSErrorType.RESTARAP);
                            ConfigCallback<MSDevice, MSDeviceConfigStep> callback = getCallback();
                            if (callback != null) {
                                callback.onErrorInfo(device.getDeviceSN(), "", errorInfo, null);
                                callback.onStart();
                            }
                            release();
                        }
                    }
                }

                @Override
                public void onNotFound() {
                    // A miss is only logged, and the find step keeps running.
                    SdkLogger.logError(logTag, SCAN_WAIT_TIMEOUT_MS / 1000 + "秒内没重新发现AP");
                }
            }, 50000);
        }
        reEnterTimer.scheduleTimeout(FIND_DEVICE_TIMEOUT_MS);
    }

    /**
     * Closes the device channel if there is one, without the base release that release() also
     * performs.
     */
    private void closeChannel() {
        SdkLogger.logInfo(logTag,"closeChannel");
        if(deviceChannel!=null){
            deviceChannel.close();
        }
    }
}
