/*
 * Handles the outcome of the local device scan during AP configuration. On a result it reports any
 * module error, fills the shared device record from the UDP reply, picks the step handler by UDP
 * protocol version, rejects unsupported Fast Transition setups and then advances the current step.
 * On an error it rejoins the device hotspot while retries remain; otherwise it installs a retry
 * check and fails. All state is read and written through the outer task, reached via the handler.
 */
package com.branoro.iot.msmart.config.ap;

import android.net.wifi.WifiInfo;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.common.utils.WifiUtils;
import com.branoro.iot.msmart.config.ap.DeviceApConfigTask.ConfigHandler;
import com.branoro.iot.msmart.config.discovery.LocalScanTask;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;

import java.util.Map;

public final class ScanResultCallback implements MSDataCallback {
    /**
     * Handler whose outer task holds the shared state; its delegate is replaced here once the UDP
     * version is known.
     */
    public final ConfigHandler task;
    public final LocalScanTask scanner;

    public ScanResultCallback(ConfigHandler task, LocalScanTask scanner) {
        this.task = task;
        this.scanner = scanner;
    }

    private void handleScanResult(MSDeviceScanResult result) {
        // The module's last error is reported whenever the reply carries one, even if the task is
        // no longer running; a zero error code means no error.
        if(result.isEnableExtra() && result.isSupportExtraLastErrorCode() && result.getErrorCode() != 0) {
            Map<String, Object> devInfo = this.task.outer.device.getMap();
            devInfo.put("wifiinfo", WifiUtils.getWifiInfoJson());
            MSErrorInfo errorInfo = new MSErrorInfo();
            errorInfo.setErrorType(MSErrorType.MODULE);
            errorInfo.setErrorCode(result.getErrorCode());
            errorInfo.setMsg("module report error");
            this.task.outer.reportLastError(result.getDeviceSN(), result.getTimeStamp(), errorInfo, devInfo);
        }
        // Results that arrive after the task has stopped are otherwise ignored, so a late reply
        // cannot advance or fail a finished task.
        if (this.task.outer.state.isRunning()) {
            this.task.outer.scanResult = result;
            if ("0.0.0.0".equalsIgnoreCase(this.task.outer.scanResult.getDeviceIP())) {
                WifiInfo wifiInfo = this.task.outer.wifiConnector.getConnectionInfo();
                if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                    String ip = DeviceApConfigTask.ConfigHandler.toGatewayIp(wifiInfo.getIpAddress());
                    SdkLogger.logInfo("DeviceApConfigTask", "ip 转换完成之后 = " + ip);
                    this.task.outer.scanResult.setDeviceIP(ip);
                } else {
                    SdkLogger.logInfo("DeviceApConfigTask", "获取wifi信息为空，无法转换");
                }
            }

            // The raw UDP info goes to the step's extras only in the OBM work modes.
            if (MSClientContext.getInstance().getWorkMode() == MSInterface.WorkMode.INLAND_OBM
                    || MSClientContext.getInstance().getWorkMode() == MSInterface.WorkMode.OVERSEAS_OBM) {
                this.task.outer.currentStep
                        .putExtra("moduleUdpInfo", this.task.outer.scanResult);
            }

            //组装设备信息
            this.task.outer.device.setUdpVersion(result.getUdpVersion());
            this.task.outer.device.setDeviceSN(result.getDeviceSN());
            this.task.outer.device.setDeviceID(result.getDeviceID());
            this.task.outer.device.setDeviceSSID(result.getDeviceSSID());
            this.task.outer.device.setProtocolVersion(result.getProtocolVersion());
            // Packs the two extra bytes into one 16-bit number, high byte first, with masking that
            // keeps each to 8 bits; extraHigh 1 and extraLow 2 give (1 << 8) | 2 = "258".
            this.task.outer.device.setAdditionalFeatures(String.valueOf(result.getExtraHigh() << 8 & 0xFF00 | result.getExtraLow() & 0x00FF));
            // A zero device type leaves any type already on the device unchanged.
            if (result.getDeviceType() != 0) {
                this.task.outer.device.setDeviceType(ByteUtils.byteToHex(result.getDeviceType()));
            }
            // Keeps only the low 16 bits so the text is non-negative; a subtype of -1 becomes
            // "65535".
            this.task.outer.device.setDeviceSubtype(String.valueOf(result.getDeviceSubType() & 0xFFFF));
            //组装配网处理类 根据不同的UDP协议版本,采用不同的配网协议.
            if (result.getUdpVersion() != 2 && result.getUdpVersion() != 3) {
                if (result.getUdpVersion() == 0 || result.getUdpVersion() == 1) {
                    SdkLogger.logInfo("DeviceApConfigTask", "MSDevice ap configuration type is normal!");
                    this.task.delegate = this.task.outer.new ClassicStepHandler();
                } else {
                    MSErrorMessage errInfo = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONFIG_VERSION_NONSUPPPORT, "Ap config protocol version not support", null);
                    this.task.outer.handleFailure(errInfo, false);
                    return;
                }
            } else {
                SdkLogger.logInfo("DeviceApConfigTask", "MSDevice ap configuration type is third and four generation!");
                this.task.delegate = this.task.outer.new WriteWifiHandler();
            }

            //判断需要配网的设备，是否支持快速漫游
            if (this.task.outer.apParams.needCheckRouterFastTransition) {
                if (this.task.outer.device.getProtocolVersion() != null) {
                    String protocolVersion = this.task.outer.device.getProtocolVersion();
                    if (protocolVersion.length() >= 6 && "059006,059010,058701,058703,058705,059007,059016,059023"
                            .contains(protocolVersion.substring(0, 6))) {
                        if (protocolVersion.length() >= 12) {
                            String version = protocolVersion.substring(8, 12);
                            if (Integer.parseInt(version) < 2213) {
                                if (this.task.outer.apParams.routerSecurityParams != null) {
                                    if (this.task.outer.apParams.routerSecurityParams.contains("FT")) {
                                        MSErrorMessage errInfo = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONFIG_FAST_TRANSITION_NONSUPPPORT, "MSDevice not support Fast Transition", this.task.outer.device.getProtocolVersion());
                                        this.task.outer.handleFailure(errInfo, true);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reached only when every check has passed, with the delegate chosen above already
            // set.
            this.task.outer.currentStep.onStepSuccess();
        }
    }

    @Override
    public final void onComplete(Object data) {
        // The scan delivers its result as Object; anything other than an MSDeviceScanResult throws
        // ClassCastException here.
        handleScanResult((MSDeviceScanResult) data);
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
        if (this.task.outer.state.isRunning()) {
            // While retries remain, the device hotspot is rejoined with the same credentials and
            // ApRetryCallback takes over; no failure is reported yet.
            if (this.task.outer.currentStep.hasRetriesLeft()) {
                SdkLogger.logWarn("DeviceApConfigTask", "Find device in AP timeout,retry it!");
                //重连AP
                this.task.outer.wifiConnector.connect(this.task.outer.apParams.deviceSSID,
                        this.task.outer.apParams.deviceBSSID,
                        this.task.outer.apParams.deviceSecurityParams,
                        this.task.outer.apParams.devicePassword,
                        false,
                        true,
                        new ApRetryCallback(this));
            } else {
                // With retries used up, an SSID prefix check wired to ApStepCallback is stored as
                // the step's retry check before the timeout failure is reported, so it is already
                // in place when the failure is handled.
                DeviceApConfigTask.ConnectCheck connectCheck = this.task.outer.new SsidPrefixChecker();
                connectCheck.setCallback(new ApStepCallback(this));
                this.task.outer.currentStep.retryCheck = connectCheck;

                MSErrorMessage errInfo = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_FIND_DEVICE_IN_AP_TIMEOUT,
                        "Find device in AP timeout!", null);
                this.task.outer.handleFailure(errInfo, false);
            }
        }
    }
}
