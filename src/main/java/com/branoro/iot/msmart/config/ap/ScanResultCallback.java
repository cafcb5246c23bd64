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
    public final ConfigHandler task;
    public final LocalScanTask scanner;

    public ScanResultCallback(ConfigHandler task, LocalScanTask scanner) {
        this.task = task;
        this.scanner = scanner;
    }

    private void handleScanResult(MSDeviceScanResult result) {
        // A module error is reported only when the extra flags allow it and the code is non-zero.
        // Reporting does not stop configuration.
        if(result.isEnableExtra() && result.isSupportExtraLastErrorCode() && result.getErrorCode() != 0) {
            Map<String, Object> devInfo = DeviceApConfigTask.getDevice(this.task.apTask).getMap();
            devInfo.put("wifiinfo", WifiUtils.getWifiInfoJson());
            MSErrorInfo errorInfo = new MSErrorInfo();
            errorInfo.setErrorType(MSErrorType.MODULE);
            errorInfo.setErrorCode(result.getErrorCode());
            errorInfo.setMsg("module report error");
            this.task.apTask.reportLastError(result.getDeviceSN(), result.getTimeStamp(), errorInfo, devInfo);
        }
        // The result is used only while the Wi-Fi check still holds, so late results are dropped.
        if (DeviceApConfigTask.getWifiCheck(this.task.apTask).checkCondition()) {
            DeviceApConfigTask.setScanResult(this.task.apTask, result);
            if ("0.0.0.0".equalsIgnoreCase(DeviceApConfigTask.getScanResult(this.task.apTask).getDeviceIP())) {
                WifiInfo wifiInfo = this.task.apTask.wifiConnector.getWifiInfo();
                if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                    String ip = DeviceApConfigTask.ConfigHandler.intToIp(wifiInfo.getIpAddress());
                    SdkLogger.logInfo("DeviceApConfigTask", "ip 转换完成之后 = " + ip);
                    DeviceApConfigTask.getScanResult(this.task.apTask).setDeviceIP(ip);
                } else {
                    SdkLogger.logInfo("DeviceApConfigTask", "获取wifi信息为空，无法转换");
                }
            }

            if (DeviceApConfigTask.getCurrentStep(this.task.apTask).intent != null) {
                // The raw UDP info goes to the intent only in the OBM work modes.
                if (MSClientContext.getInstance().getWorkMode() == MSInterface.WorkMode.INLAND_OBM
                        || MSClientContext.getInstance().getWorkMode() == MSInterface.WorkMode.OVERSEAS_OBM) {
                    DeviceApConfigTask.getCurrentStep(this.task.apTask).intent
                            .putExtra("moduleUdpInfo", DeviceApConfigTask.getScanResult(this.task.apTask));
                }
            }

            //组装设备信息
            DeviceApConfigTask.getDevice(this.task.apTask).setUdpVersion(result.getUdpVersion());
            DeviceApConfigTask.getDevice(this.task.apTask).setDeviceSN(result.getDeviceSN());
            DeviceApConfigTask.getDevice(this.task.apTask).setDeviceID(result.getDeviceID());
            DeviceApConfigTask.getDevice(this.task.apTask).setDeviceSSID(result.getDeviceSSID());
            DeviceApConfigTask.getDevice(this.task.apTask).setProtocolVersion(result.getProtocolVersion());
            // Packs two feature bytes into one 16-bit number with the high byte first. The masks
            // discard sign-extension. Example: high 0x01 and low 0x02 give 0x0102, stored as
            // "258".
            DeviceApConfigTask.getDevice(this.task.apTask).setAdditionalFeatures(String.valueOf(result.getExtraHigh() << 8 & 0xFF00 | result.getExtraLow() & 0x00FF));
            // A device type of 0 keeps whatever type was already set.
            if (result.getDeviceType() != 0) {
                DeviceApConfigTask.getDevice(this.task.apTask).setDeviceType(ByteUtils.formatDeviceType(result.getDeviceType()));
            }
            // The mask reads the subtype as unsigned 16-bit, so -1 is stored as "65535".
            DeviceApConfigTask.getDevice(this.task.apTask).setDeviceSubtype(String.valueOf(result.getDeviceSubType() & 0xFFFF));
            //组装配网处理类 根据不同的UDP协议版本,采用不同的配网协议.
            if (result.getUdpVersion() != 2 && result.getUdpVersion() != 3) {
                if (result.getUdpVersion() == 0 || result.getUdpVersion() == 1) {
                    SdkLogger.logInfo("DeviceApConfigTask", "MSDevice ap configuration type is normal!");
                    DeviceApConfigTask.ConfigHandler.setDelegate(this.task, this.task.apTask.new NormalConfigHandler((byte) 0));
                } else {
                    MSErrorMessage errInfo = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONFIG_VERSION_NONSUPPPORT, "Ap config protocol version not support", null);
                    DeviceApConfigTask.failStep(this.task.apTask, errInfo, false);
                    return;
                }
            } else {
                SdkLogger.logInfo("DeviceApConfigTask", "MSDevice ap configuration type is third and four generation!");
                DeviceApConfigTask.ConfigHandler.setDelegate(this.task, this.task.apTask.new ThirdGenConfigHandler((byte) 0));
            }

            //判断需要配网的设备，是否支持快速漫游
            if (DeviceApConfigTask.getParams(this.task.apTask).fastTransitionEnabled) {
                if (DeviceApConfigTask.getDevice(this.task.apTask).getProtocolVersion() != null) {
                    String protocolVersion = DeviceApConfigTask.getDevice(this.task.apTask).getProtocolVersion();
                    if ("059006,059010,058701,058703,058705,059007,059016,059023"
                            .contains(protocolVersion.substring(0, 6))) {
                        // Versions shorter than 12 characters have no firmware field and skip this
                        // check.
                        if (protocolVersion.length() >= 12) {
                            // Characters 8 to 11 of the protocol version are parsed as a decimal
                            // number. Only firmware below 2213 on the listed protocol prefixes is
                            // refused when the router's auth mode contains "FT".
                            String version = protocolVersion.substring(8, 12);
                            if (Integer.parseInt(version) < 2213) {
                                if (DeviceApConfigTask.getParams(this.task.apTask).authMode != null) {
                                    if (DeviceApConfigTask.getParams(this.task.apTask).authMode.contains("FT")) {
                                        MSErrorMessage errInfo = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONFIG_FAST_TRANSITION_NONSUPPPORT, "MSDevice not support Fast Transition", DeviceApConfigTask.getDevice(this.task.apTask).getProtocolVersion());
                                        DeviceApConfigTask.failStep(this.task.apTask, errInfo, true);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Runs only after a handler has been chosen and the fast-transition check has passed.
            DeviceApConfigTask.getCurrentStep(this.task.apTask).writeDeviceId();
        }
    }

    @Override
    public final void onComplete(Object data) {
        handleScanResult((MSDeviceScanResult) data);
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
        // Timeouts are ignored once the connect check no longer holds.
        if (DeviceApConfigTask.getConnectCheck(this.task.apTask).checkCondition()) {
            // When a retry is allowed, the device hotspot is rejoined with the same credentials.
            // Otherwise a watchdog is installed before the step fails.
            if (DeviceApConfigTask.getCurrentStep(this.task.apTask).connectDeviceSocket()) {
                SdkLogger.logWarn("DeviceApConfigTask", "Find device in AP timeout,retry it!");
                //重连AP
                this.task.apTask.wifiConnector.connect(DeviceApConfigTask.getParams(this.task.apTask).ssid,
                        DeviceApConfigTask.getParams(this.task.apTask).password,
                        DeviceApConfigTask.getParams(this.task.apTask).securityType,
                        false,
                        true,
                        new ApRetryCallback(this));
            } else {
                DeviceApConfigTask.ConnectCheck connectCheck = this.task.apTask.new DeviceApWatchdogRunnable();
                connectCheck.setCallback(new ApStepCallback(this));
                DeviceApConfigTask.getCurrentStep(this.task.apTask).connectCheck = connectCheck;

                MSErrorMessage errInfo = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_FIND_DEVICE_IN_AP_TIMEOUT,
                        "Find device in AP timeout!", null);
                DeviceApConfigTask.failStep(this.task.apTask, errInfo, false);
            }
        }
    }
}
