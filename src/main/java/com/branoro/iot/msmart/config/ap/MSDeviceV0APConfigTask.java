/*
 * Drives Wi-Fi provisioning of a device through its own access point as a chain of seven steps
 * built by createSteps and run through dispatchStep. Device-side steps send TransportRequests over
 * the shared deviceChannel. Their replies reach the numbered listener classes, which post results
 * onto the task's handler and then end the step with cancelCurrentStep, retry after reconnecting
 * to the device's access point, or fail with onStepFailed. A step that finds the channel down
 * reconnects it synchronously through notifyComplete. The last two steps rejoin the user's router
 * and search for the device on WAN and LAN.
 */
package com.branoro.iot.msmart.config.ap;

import android.text.TextUtils;

import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.common.PacketHeader2;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.bits.RequestProcessor;
import com.branoro.iot.msmart.local.bits.TransportRequest;
import com.branoro.iot.msmart.local.packet.CommandPacket;
import com.branoro.iot.msmart.local.packet.DeviceInfoPacket;
import com.branoro.iot.msmart.local.packet.SwitchStaPacket;
import com.branoro.iot.msmart.local.packet.TokenPacket;
import com.branoro.iot.msmart.local.parser.HeaderResult;
import com.branoro.iot.msmart.local.parser.SingleByteResult;
import com.branoro.iot.msmart.local.parser.TextResult;
import com.branoro.iot.msmart.local.parser.TwoByteResult;
import com.branoro.iot.msmart.apconfig.ApConfigStep;

import java.util.concurrent.CountDownLatch;

/**
 * 配网任务V0
 * <p>步骤如下:</p>
 *
 * <ol>
 *  <li> connect to device </li>
 *  <li> write device id </li>
 *  <li> get device basic info -- device type and subType </li>
 *  <li> write Wi-Fi config data </li>
 *  <li> device switches to station mode </li>
 *  <li> reconnect to Wi-Fi </li>
 *  <li> scan for the device in LAN/WAN </li>
 * </ol>
 */
public class MSDeviceV0APConfigTask extends ApConfigTask {

    /**
     * Channel to connect to device
     */
    public DeviceChannel deviceChannel;

    /**
     * Maps a router security type string to its encryption code:
     * 3 for WPA with EAP, 2 for WPA, 1 for WEP, 0 otherwise.
     */
    public static byte matchesSn(String sn) {
        byte result = 0;
        if (!TextUtils.isEmpty(sn)) {
            String each = sn.toUpperCase();
            // For example, "WPA2-PSK" gives 2, "WPA-EAP" gives 3 and "WEP" gives 1, while a null
            // or empty string, or "OPEN", gives 0.
            if (each.contains("WPA") || each.contains("WPA2")) {
                if (each.contains("EAP"))
                    result = 3;
                else
                    result = 2;
            } else if (each.contains("WEP")) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * These static accessors and run helpers let the listener and runnable classes read and
     * replace the channel and re-enter the private step methods.
     */
    public static DeviceChannel getDeviceChannel(MSDeviceV0APConfigTask task) {
        return task.deviceChannel;
    }

    public static DeviceChannel setDeviceChannel(MSDeviceV0APConfigTask task, DeviceChannel channel) {
        task.deviceChannel = channel;
        return channel;
    }

    public static void runConnectDevice(MSDeviceV0APConfigTask task) {
        task.initHandler();
    }

    public static void runWriteDeviceId(MSDeviceV0APConfigTask task) {
        task.getApConfigParams();
    }

    public static void runGetDeviceBasicInfo(MSDeviceV0APConfigTask task) {
        task.getDeviceBasicInfo();
    }

    public static void runWriteWifiConfiguration(MSDeviceV0APConfigTask task) {
        task.writeWifiConfiguration();
    }

    public static void runCloseChannel(MSDeviceV0APConfigTask task) {
        task.closeChannel();
    }

    /**
     * connect to device
     * - attempt connection
     */
    private void initHandler() {
        // A new DeviceChannel is built on every attempt, including retries from
        // MSDeviceV0APConfigTask$1$1. It is stored in deviceChannel only when the listener sees
        // onConnected, so a failed attempt leaves the field unchanged.
        DeviceChannel channel = new DeviceChannel(device.getDeviceSN(), device.getDeviceID(), scanResult.getConnectWiFiVersion(), isTls());
        channel.disableHeartbeat(false);
        channel.addStateListener(new MSDeviceV0APConfigTask$1(this));
        channel.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
    }

    /**
     * Connects the device channel and blocks until it is connected or has failed.
     */
    private boolean notifyComplete() {
        // A latch of count 1 is released by MSDeviceV0APConfigTask$2 on either connect or failure,
        // so await returns once the attempt ends either way; the result is then read from
        // isConnected, not from which callback fired.
        final CountDownLatch latch = new CountDownLatch(1);

        MSDeviceV0APConfigTask$2 completeListener = new MSDeviceV0APConfigTask$2(this, latch);
        // The existing channel is reused when there is one, and a new one is built only if no
        // channel was ever stored.
        if (deviceChannel == null) {
            deviceChannel = new DeviceChannel(device.getDeviceSN(), device.getDeviceID(), scanResult.getConnectWiFiVersion(), isTls());
        }
        deviceChannel.addStateListener(completeListener);
        deviceChannel.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
        try {
            // This waits with no time limit, so if no connect or failure event arrives, the
            // calling thread stays blocked. On interrupt the trace is printed and the method falls
            // through to isConnected.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return deviceChannel.isConnected();
    }

    /**
     * write device id when the device has none yet
     */
    private void getApConfigParams() {
        if (!state.isRunning()) {
            return;
        }

        // The ID counts as missing when it is null or empty, twelve zeros, or "0". Any other value
        // means the device already has one, and the step is skipped.
        if (TextUtils.isEmpty(device.getDeviceID())
                || "000000000000".equals(device.getDeviceID())
                || "0".equals(device.getDeviceID())) {

            // 设备有ID则不需要重新配置; 设备未获取到ID则重新配置
            SdkLogger.logInfo(logTag, "Device id is empty,need write");
        } else {
            SdkLogger.logInfo(logTag, "No need to write device: " + device.getDeviceID());
            cancelCurrentStep();
            return;
        }

        // If the channel is down, notifyComplete reconnects and blocks. If that fails, the step
        // either retries by reconnecting to the device's access point and calling this method
        // recursively, or fails with CODE_WRITE_TEMPID_FAILED.
        if (deviceChannel == null || !deviceChannel.isConnected()) {
            SdkLogger.logInfo(logTag, "Device channel not connected");
            if (!notifyComplete()) {
                if (isStepReady()) {
                    SdkLogger.logInfo(logTag, "Write device ID failed ,retry it!");
                    wifiConnector.connect(apConfigParams.deviceSSID, apConfigParams.deviceSecurityParams, apConfigParams.devicePassword, null);
                    getApConfigParams();
                } else {
                    SdkLogger.logInfo(logTag, "Write device ID failed");
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_FAILED, "Write device id IO Exception", null);
                    onStepFailed(errorMessage, false);
                }
                return;
            } else if (!state.isRunning()) { // 再校验一次
                SdkLogger.logInfo(logTag, "Device state not running.");
                return;
            }

        }

        // The payload pairs the device sn with an ID that HttpResponse.buildDeviceId builds from
        // the sn and the device type.
        DeviceInfoPacket packet = new DeviceInfoPacket(device.getDeviceSN(), HttpResponse.buildDeviceId(device.getDeviceSN(), device.getDeviceType()));

        TransportRequest request =
                new TransportRequest(device.getDeviceID(),
                        (short) 0x43,
                        (short) 0x8043,
                        packet.toBytes());

        request.setSocket(deviceChannel);
        request.setSecured(true);
        // A response is marked required only when isTls() is false; the request gets one retry and
        // a 6000 ms timeout.
        request.setResponseRequired(!isTls());
        request.setRetries(1);
        request.setTimeout(6000);
        request.setProcessor(new RequestProcessor<TextResult>(TextResult.class));
        // The reply is parsed as TextResult and delivered to MSDeviceV0APConfigTask$3, which posts
        // it to the handler.
        request.send(null, new MSDeviceV0APConfigTask$3(this));
    }

    /**
     * get device basic info - device type etc.
     * - get device subType if there's one
     */
    private void getDeviceBasicInfo() {
        if (!state.isRunning()) {
            return;
        }

        // The query is skipped when a type and a subtype other than "0" are already known. A
        // subtype of "0", which is set when the query returns code 3, makes the query run again.
        if (device != null
                && !TextUtils.isEmpty(device.getDeviceType())
                && !TextUtils.isEmpty(device.getDeviceSubtype())
                && !"0".equalsIgnoreCase(device.getDeviceSubtype())) {
            // 已经获取sub-type则不再重复获取
            cancelCurrentStep();
            return;
        }

        // This follows the same reconnect-then-retry pattern as getApConfigParams, except that the
        // running state is checked right after a failed connect, so a stopped task neither retries
        // nor reports an error.
        if (deviceChannel == null || !deviceChannel.isConnected()) {
            if (!notifyComplete()) {
                if (!state.isRunning()) {
                    return;
                }
                if (isStepReady()) {
                    SdkLogger.logInfo(logTag, "Query A0 failed ,retry it!");
                    wifiConnector.connect(apConfigParams.deviceSSID, apConfigParams.deviceSecurityParams, apConfigParams.devicePassword, null);
                    getDeviceBasicInfo();
                } else {
                    SdkLogger.logInfo(logTag, "Get dev basic info failed as connect device failed........");
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_SOCKET_EXCEPTION, "Get device A0 IO Exception", null);
                    onStepFailed(errorMessage, false);
                }
                return;
            } else if (!state.isRunning()) {
                return;
            }
        }

        // The command packet uses the device type from the scan result, a random byte from
        // PacketHeader2.randomByte and a zero-filled 19-byte body.
        CommandPacket commandPacket = new CommandPacket(scanResult.getDeviceType(), PacketHeader2.randomByte(), (byte) 0xa0, new byte[19]);
        TransportRequest getDevTypeRequest = new TransportRequest();
        // 查询设备信息
        getDevTypeRequest.setTarget(device.getDeviceID()).setMessageType((short) 0x20);
        getDevTypeRequest.setMessageFlags((short) 0x8020);
        // The timeout here is 10000 ms, longer than the 6000 ms used for the device-ID write;
        // there is one retry, and a response is required only without TLS.
        getDevTypeRequest.setTimeout(10000).setRetries(1).setResponseRequired(!isTls());
        getDevTypeRequest.setSecured(true).setPayload(commandPacket.toBytes());
        getDevTypeRequest.setSocket(deviceChannel);
        getDevTypeRequest.setProcessor(new RequestProcessor<>(HeaderResult.class));
        getDevTypeRequest.send(null, new MSDeviceV0APConfigTask$4(this));
    }

    /**
     * Write Wi-Fi configuration data
     */
    private void writeWifiConfiguration() {
        if (!state.isRunning()) {
            return;
        }

        if (deviceChannel == null || !deviceChannel.isConnected()) {
            if (!notifyComplete()) {
                if (!state.isRunning()) {
                    return;
                }
                if (isStepReady()) {
                    SdkLogger.logInfo(logTag, "Write wifi configuration failed ,retry it!");
                    wifiConnector.connect(apConfigParams.deviceSSID, apConfigParams.deviceSecurityParams, apConfigParams.devicePassword, null);
                    writeWifiConfiguration();
                } else {
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_SOCKET_EXCEPTION, "Write wifi configuration IO Exception", null);
                    onStepFailed(errorMessage, false);
                }
                return;
            } else if (!state.isRunning()) {
                return;
            }
        }

        // matchesSn reduces the router's security string to a single code, which is then packed
        // with the router SSID and password.
        byte securityParam = matchesSn(apConfigParams.routerSecurityParams);

        TokenPacket packet = new TokenPacket(apConfigParams.routerSSID, apConfigParams.routerPassword, securityParam);

        TransportRequest request =
                new TransportRequest(device.getDeviceID(),
                        (short) 0x68,
                        (short) 0x8068,
                        packet.toBytes());

        request.setProcessor(new RequestProcessor<>(TwoByteResult.class));
        request.setSocket(deviceChannel);
        // As with the other requests, a response is required only when TLS is off.
        request.setResponseRequired(!isTls());
        request.setRetries(isTls() ? 2 : 1); // TLS使用2次
        request.setSecured(true);
        request.send(null, new MSDeviceV0APConfigTask$5(this));
    }

    /**
     * switch the device to station mode
     */
    private void switchToSta() {
        if (!state.isRunning()) {
            return;
        }
        // Unlike the other steps, this one closes the channel when it gives up or finds the task
        // stopped, because the steps after it do not use deviceChannel.
        if (deviceChannel == null || !deviceChannel.isConnected()) {
            if (!notifyComplete()) {
                if (!state.isRunning()) {
                    return;
                }
                if (isStepReady()) {
                    SdkLogger.logInfo(logTag, "Switch ap to sta failed ,retry it!");
                    wifiConnector.connect(apConfigParams.deviceSSID, apConfigParams.deviceSecurityParams, apConfigParams.devicePassword, null);
                    switchToSta();
                } else {
                    closeChannel();
                    MSErrorMessage errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_SOCKET_EXCEPTION, "Switch ap to sta IO Exception", null);
                    onStepFailed(errorMessage, false);
                }
                return;
            } else if (!state.isRunning()) {
                closeChannel();
                return;
            }
        }

        // The request targets the device ID with a SwitchStaPacket payload, and its single-byte
        // reply is handled by MSDeviceV0APConfigTask$6$1.
        SwitchStaPacket packet = new SwitchStaPacket();
        TransportRequest request =
                new TransportRequest(device.getDeviceID(),
                        (short) 0x81,
                        (short) 0x8081,
                        packet.toBytes());

        request.setSocket(deviceChannel);
        request.setProcessor(new RequestProcessor<>(SingleByteResult.class));
        request.setSecured(true);
        request.setResponseRequired(!isTls());
        request.setRetries(isTls() ? 2 : 1); // TLS使用2次
        request.send(null, new MSDeviceV0APConfigTask$6(this));
    }

    /**
     * reconnect to Wi-Fi configured by user
     */
    private void reconnectRouter() {
        // The router reconnection is delegated to connectRouter, and MSDeviceV0APConfigTask$7 maps
        // its completion or error onto the step.
        connectRouter(new MSDeviceV0APConfigTask$7(this));
    }

    /**
     * find configured device in LAN/WAN
     */
    private void findDeviceInRouter() {
        // Both searches are started in turn without waiting for either. The WAN callback can end,
        // fail or finish the configuration, while the LAN callback can only finish it and ignores
        // errors.
        findWanDevice(false, new MSDeviceV0APConfigTask$8(this));
        findLanDevice(new MSDeviceV0APConfigTask$9(this));
    }

    /**
     * Does nothing when no channel has been stored yet; release, switchToSta and the
     * switch-to-station response handler all call it.
     */
    private void closeChannel() {
        SdkLogger.logInfo(logTag, "closeChannel");
        if (deviceChannel != null) {
            deviceChannel.close();
        }
    }

    @Override
    public final void dispatchStep(ApConfigStep currentStep) {

        // Each step name maps to its handler; a step name not listed here is ignored, and the step
        // gets no progress from this method.
        switch (currentStep.getStepName()) {
            case CONNECT_DEVICE:
                initHandler();
                break;
            case WRITE_DEVICE_ID:
                getApConfigParams();
                break;
            case GET_DEVICE_BASIC_INFO:
                getDeviceBasicInfo();
                break;
            case WRITE_WIFI_CONFIGURATION:
                writeWifiConfiguration();
                break;
            case SWITCH_STA:
                switchToSta();
                break;
            case RECONNECT_ROUTER:
                reconnectRouter();
                break;
            case FIND_DEVICE_IN_ROUTER:
                findDeviceInRouter();
                break;
        }
    }

    @Override
    public final void release() {
        // The base class is released first, then the device channel is closed.
        super.release();
        closeChannel();
    }


    @Override
    public final ApConfigStep[] createSteps() {
        // 初始化步骤
        ApConfigStep connectDeviceStep = new ApConfigStep(MSConfigStepName.CONNECT_DEVICE, requiresWifiRelease() ? 0 : 2, stepListener);
        ApConfigStep writeDeviceIdStep = new ApConfigStep(MSConfigStepName.WRITE_DEVICE_ID, requiresWifiRelease() ? 0 : 2, stepListener);
        ApConfigStep getDeviceBasicInfoStep = new ApConfigStep(MSConfigStepName.GET_DEVICE_BASIC_INFO, requiresWifiRelease() ? 0 : 2, stepListener);
        ApConfigStep writeWifiConfigurationStep = new ApConfigStep(MSConfigStepName.WRITE_WIFI_CONFIGURATION, requiresWifiRelease() ? 0 : 2, stepListener);
        ApConfigStep switchStaStep = new ApConfigStep(MSConfigStepName.SWITCH_STA, requiresWifiRelease() ? 0 : 2, stepListener);
        ApConfigStep reconnectRouterStep = new ApConfigStep(MSConfigStepName.RECONNECT_ROUTER, 0, stepListener);
        ApConfigStep findDeviceStep = new ApConfigStep(MSConfigStepName.FIND_DEVICE_IN_ROUTER, 0, stepListener);
        // 关联步骤的下一个
        connectDeviceStep.nextStep = writeDeviceIdStep;
        writeDeviceIdStep.nextStep = getDeviceBasicInfoStep;
        getDeviceBasicInfoStep.nextStep = writeWifiConfigurationStep;
        writeWifiConfigurationStep.nextStep = switchStaStep;
        switchStaStep.nextStep = reconnectRouterStep;
        reconnectRouterStep.nextStep = findDeviceStep;

        return new ApConfigStep[]{connectDeviceStep,
                writeDeviceIdStep,
                getDeviceBasicInfoStep,
                writeWifiConfigurationStep,
                switchStaStep,
                reconnectRouterStep,
                findDeviceStep};
    }
}
