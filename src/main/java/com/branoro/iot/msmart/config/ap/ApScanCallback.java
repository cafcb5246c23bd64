/*
 * Handles the result of searching for the device while the phone is joined to the device's own
 * access point. On success it may first report a module error code, then, holding the task's
 * current-state permit, stores the scan result, copies its fields onto the shared device, loads a
 * protocol-specific config task by reflection, applies a router fast-transition filter and resumes
 * the current step. On error, holding the pending-state permit, it either reconnects to the device
 * AP through ReconnectCallback, which restarts the scan, or fails the task. Both callbacks read
 * and write fields of the same ApDeviceConfigTask.
 */
package com.branoro.iot.msmart.config.ap;

import android.net.wifi.WifiInfo;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.channel.HeartbeatSender;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.common.utils.WifiUtils;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;

import java.util.Map;

/**
 * 功能描述：配网回调
 */
public final class ApScanCallback implements MSDataCallback<MSDeviceScanResult> {

    /**
     * Shared task state; both callbacks and ReconnectCallback read and mutate its device,
     * scanResult and step objects.
     */
    public final ApDeviceConfigTask apConfig;

    public ApScanCallback(ApDeviceConfigTask apConfig) {
        this.apConfig = apConfig;
    }

    @Override
    public void onComplete(MSDeviceScanResult result) {
        // 如果模块有异常码且客户端要求上报则进行上报
        if (result.isEnableExtra() && result.isSupportExtraLastErrorCode() && result.getErrorCode() != 0) {
            // The error report uses the device's map plus the current Wi-Fi info; this runs before
            // the permit check, so the module error is reported even when the scan result itself
            // is then dropped.
            Map<String, Object> additionalParams = apConfig.device.getMap();
            additionalParams.put("wifiinfo", WifiUtils.getWifiInfoJson());
            MSErrorInfo errorInfo = new MSErrorInfo();
            errorInfo.setErrorType(MSErrorType.MODULE);
            errorInfo.setErrorCode(result.getErrorCode());
            errorInfo.setMsg("module report error");
            apConfig.reportLastError(result.getDeviceSN(), result.getTimeStamp(), errorInfo, additionalParams);
        }

        // 此时当前任务的状态必须为AP配网,否则任务会因上锁而无法进行。
        if (ApDeviceConfigTask.getCurrentState(apConfig).tryAcquire()) {
            // Reached only when tryAcquire on the current-state permit succeeds; otherwise the
            // result is ignored and no step is resumed.
            apConfig.scanResult = result;
            //给定的ip转化
            if ("0.0.0.0".equalsIgnoreCase(apConfig.scanResult.getDeviceIP())) {
                WifiInfo wifiInfo = apConfig.wifiManager.getConnectionInfo();
                if (null != wifiInfo && wifiInfo.getIpAddress() != 0) {
                    String ip = HeartbeatSender.intToIp(wifiInfo.getIpAddress());
                    SdkLogger.logInfo(apConfig.tag, "ip 转换完成之后 = " + ip);
                    apConfig.scanResult.setDeviceIP(ip);
                }else{
                    SdkLogger.logInfo(apConfig.tag,"获取wifi信息为空，无法转换");
                }
            }

            // Only in the two OBM work modes, and only if the current step already holds a scan
            // result, is the module's scan result attached to it under "moduleUdpInfo".
            if (ApDeviceConfigTask.getCurrentStep(apConfig).scanResult != null
                    && (MSClientContext.getInstance().getWorkMode() == MSInterface.WorkMode.INLAND_OBM
                    || MSClientContext.getInstance().getWorkMode() == MSInterface.WorkMode.OVERSEAS_OBM)) {
                ApDeviceConfigTask.getCurrentStep(apConfig).scanResult.putExtra("moduleUdpInfo", apConfig.scanResult);
            }
            apConfig.device.setUdpVersion(result.getUdpVersion());
            apConfig.device.setDeviceSN(result.getDeviceSN());
            apConfig.device.setDeviceID(result.getDeviceID());
            apConfig.device.setDeviceSSID(result.getDeviceSSID());
            apConfig.device.setProtocolVersion(result.getProtocolVersion());
            // Packs the two extra bytes into one 16-bit value, e.g. extraHigh 0x01 and extraLow
            // 0x02 give 0x0100 | 0x0002 = 258, stored as "258"; the masks keep each part to a
            // single byte.
            int highSupport = (result.getExtraHigh() << 8 & 0xFF00);
            int lowSupport = result.getExtraLow() & 0x00FF;
            apConfig.device.setAdditionalFeatures(String.valueOf(highSupport | lowSupport));
            // A device type of 0 leaves the device's existing type unchanged.
            if (result.getDeviceType() != 0)
                apConfig.device.setDeviceType(ByteUtils.formatDeviceType(result.getDeviceType()));// 传设备类型
            // Only the low 16 bits of the subtype are kept, so -1 is stored as "65535".
            apConfig.device.setDeviceSubtype(String.valueOf(result.getDeviceSubType() & 0x0000FFFF));

            SdkLogger.logInfo(apConfig.tag, "MSDevice ap configuration type is " + result.getUdpVersion());

            // update ap version task
            boolean shouldCancel = false;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends ApConfigTask> versionTaskClazz = (Class<? extends ApConfigTask>) Class.forName("com.branoro.iot.msmart.config.ap.MSDeviceV" + result.getUdpVersion() + "APConfigTask");
                ApConfigTask newVersionTask = versionTaskClazz.newInstance();
                ApDeviceConfigTask.setApVersionTask(apConfig, newVersionTask);
                // The new version task is marked as reconnecting when the scan step was already
                // marked finished.
                ApDeviceConfigTask.getApVersionTask(apConfig).reconnecting = ApDeviceConfigTask.isStepFinished(apConfig);
            } catch (ClassNotFoundException e) {
                // No class exists for this UDP version, so the task fails with
                // version-not-supported and is not cancelled.
                e.printStackTrace();
                MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONFIG_VERSION_NONSUPPPORT, "Ap config protocol version not support", null);
                ApDeviceConfigTask.handleFailure(apConfig, errorMessage, shouldCancel);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // Any other reflection or instantiation error is reported as a rejected
                // configuration.
                MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.CommonConfigErrorCode.CODE_CONFIG_REJECT_ERROR, "Ap config reject error", null);
                ApDeviceConfigTask.handleFailure(apConfig, errorMessage, shouldCancel);
                return;
            }

            // 针对带有FT快速漫游功能的路由器进行过滤
            if (apConfig.apConfigParams.needCheckRouterFastTransition && apConfig.device.getProtocolVersion() != null) {
                // Rejects only when all hold: the first six characters appear in the listed
                // prefixes, the value is at least 12 long, characters 8 to 11 parse to a number
                // below 2213, and the router security params contain "FT".
                String sn = apConfig.device.getProtocolVersion();
                MSErrorMessage errorMessage;
                if ("059006,059010,058701,058703,058705,059007,059016,059023".contains(sn.substring(0, 6)) && sn.length() >= 12 && Integer.parseInt(sn.substring(8, 12)) < 2213 && apConfig.apConfigParams.routerSecurityParams != null && apConfig.apConfigParams.routerSecurityParams.contains("FT")) {
                    // 装备不支持FT路由器,报错
                    errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONFIG_FAST_TRANSITION_NONSUPPPORT, "MSDevice not support Fast Transition", apConfig.device.getProtocolVersion());
                    // This is the only failure in this class that asks for cancellation.
                    shouldCancel = true;
                    ApDeviceConfigTask.handleFailure(apConfig, errorMessage, shouldCancel);
                    return;
                }
            }
            // Resumes the waiting step only after every check above passed; each failure path
            // returns first.
            ApDeviceConfigTask.getCurrentStep(apConfig).resume();
        }
    }

    @Override
    public void onError(MSErrorMessage errorMsg) {
        // 此时当前任务的状态必须为查找设备时,否则任务会因上锁而无法进行。
        if (ApDeviceConfigTask.getPendingState(apConfig).tryAcquire()) {

            // Runs only when the pending-state permit is acquired; while the step still allows
            // retries it reconnects to the device AP instead of failing.
            if (ApDeviceConfigTask.getCurrentStep(apConfig).canRetry()) {
                // 未找到设备时,重新连接设备AP后再查找
                SdkLogger.logWarn(apConfig.tag, "Find device in AP timeout,retry it!");

                apConfig.wifiManager.connect(apConfig.apConfigParams.deviceSSID,
                        apConfig.apConfigParams.deviceSecurityParams, apConfig.apConfigParams.devicePassword, false, true,
                        new ReconnectCallback(this));
                return;
            }

            // The incoming error is replaced, so callers always see the find-device timeout code.
            errorMsg = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_FIND_DEVICE_IN_AP_TIMEOUT, "Find device in AP timeout!", null);
            ApDeviceConfigTask.handleFailure(apConfig, errorMsg, false);
        }
    }
}
