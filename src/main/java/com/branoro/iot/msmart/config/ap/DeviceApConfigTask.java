/*
 * Pairs a device with the user's router by way of the device's own Wi-Fi access point. The steps
 * are: check Wi-Fi, prepare router credentials, join the device AP, reach the device over a
 * DeviceChannel, write the router settings, rejoin the router and find the device again.
 * startConfig links ApConfigStep objects into a chain and posts the first one to a private
 * HandlerThread. Each step either posts its successor through onStepSuccess or fails through
 * handleFailure or handleFatalError. A resumable failure leaves a ConnectCheck on the current
 * step, which resume evaluates later. State, currentStep, deviceSocket, scanResult and apParams
 * are shared between the config thread, listener callbacks and public callers.
 */
package com.branoro.iot.msmart.config.ap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.channel.DeviceChannel;
import com.branoro.iot.msmart.channel.HeartbeatSender;
import com.branoro.iot.msmart.common.PacketHeader2;
import com.branoro.iot.msmart.common.ThreadPools;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.common.utils.WifiUtils;
import com.branoro.iot.msmart.config3.AbstractDeviceConfig;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.config3.RandomCodeManager;
import com.branoro.iot.msmart.config.discovery.LastConfigErrorQueryTask;
import com.branoro.iot.msmart.config.discovery.LocalScanTask;
import com.branoro.iot.msmart.config.discovery.RandomCodeTask;
import com.branoro.iot.msmart.config.discovery.WanDeviceFinder;
import com.branoro.iot.msmart.config.discovery.WifiConfigWriter;
import com.branoro.iot.msmart.config.discovery.WifiScanner;
import com.branoro.iot.msmart.config.discovery.WifiStateWaiter;
import com.branoro.iot.msmart.crypto.CryptoHelper;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.branoro.iot.msmart.event.MSEvent;
import com.branoro.iot.msmart.event.MSEventCenter;
import com.branoro.iot.msmart.local.bits.RequestProcessor;
import com.branoro.iot.msmart.local.bits.TransportRequest;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;
import com.branoro.iot.msmart.local.broadcast.UdpScanManager;
import com.branoro.iot.msmart.local.packet.CommandPacket;
import com.branoro.iot.msmart.local.packet.DeviceInfoPacket;
import com.branoro.iot.msmart.local.packet.HeartbeatPacket;
import com.branoro.iot.msmart.local.packet.NetworkConfigPacket;
import com.branoro.iot.msmart.local.packet.SwitchStaPacket;
import com.branoro.iot.msmart.local.packet.TokenPacket;
import com.branoro.iot.msmart.local.parser.CombinationListParser;
import com.branoro.iot.msmart.local.parser.ErrorCodeResult;
import com.branoro.iot.msmart.local.parser.HeaderResult;
import com.branoro.iot.msmart.local.parser.SingleByteResult;
import com.branoro.iot.msmart.local.parser.StatusResult;
import com.branoro.iot.msmart.local.parser.TextResult;
import com.branoro.iot.msmart.local.parser.TwoByteResult;
import com.branoro.iot.msmart.wifi.NetworkManager;
import com.branoro.iot.msmart.wifi.WifiConnector;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the device AP-mode network configuration as a chain of steps on its own handler thread.
 */
public final class DeviceApConfigTask extends AbstractDeviceConfig {
    public static final String TAG = "DeviceApConfigTask";
    /**
     * MSG_NEXT_STEP carries the ApConfigStep to run as msg.obj, and ConfigHandler makes it
     * currentStep before dispatching on its name. MSG_RESUME carries nothing and re-evaluates the
     * retryCheck of the step that is already current.
     */
    public static final int MSG_NEXT_STEP = 1;
    public static final int MSG_RESUME = 2;
    /**
     * Milliseconds. The re-enter WifiScanner is armed at this delay and built with the find-device
     * timeout minus this value. For example, a 100000 ms find timeout leaves the scanner 60000 ms.
     */
    public static final int RE_ENTER_CONFIG_TIMEOUT = 40000;
    public Context context;
    public MSDeviceApConfigParams apParams;
    public MSDevice device;
    /**
     * Volatile because listener callbacks on other threads read the step that the config thread
     * last made current. handleFailure, handleQueryErrorResult and the retry helpers all act on
     * whatever step this holds.
     */
    public volatile ApConfigStep currentStep;
    /**
     * Set in startConfig to the CONNECT_DEVICE_AP step of the chain.
     */
    public volatile ApConfigStep apStep;
    /**
     * Discovery result for the device. The channel, packet and parameter-check code dereference
     * it, so every step from CONNECT_DEVICE on needs it set. startConfig resets it to null.
     */
    public MSDeviceScanResult scanResult;
    /**
     * Channel to the device. connectDeviceChannel creates it lazily and then reuses it.
     * reconnectRouter and clearCallback close it.
     */
    public DeviceChannel deviceSocket;
    public WanDeviceFinder findDeviceTask;
    public LocalScanTask scanDeviceTask;
    public RandomCodeTask randomCodeTask;
    public WifiScanner reenterTask;
    /**
     * Read by handleQueryErrorResult to tell an error-code check made after the router settings
     * were written from one made before. In this class it is only initialised here.
     */
    public boolean wifiWritten = false;
    /**
     * Holds the code from device replies during the find-device phase. It starts as the STA-mode
     * find timeout code, so that value remains when no reply ever arrives.
     */
    public int lastErrorCode = MSErrorCode.ApConfigErroCode.CODE_FIND_DEVICE_IN_STAMODE_TIMEOUT;
    /**
     * Last error code remembered after the settings were written, other than 0 and 4. The value -1
     * means none yet. The same code arriving twice in a row ends the run.
     */
    public int lastQueryErrorCode = -1;
    public long stepStartTime = 0L;
    /**
     * Set only on the first startDeviceFind call, while it is still 0.
     */
    public long startTime = 0L;
    /**
     * Subtracted from the find-device timeout when the WAN finder and the LAN scan are started, so
     * both searches get only the time that is left.
     */
    public int elapsedTime = 0;
    /**
     * Watchdog that scheduleTimeout posts and cancelTimeout removes, both through the config
     * thread handler.
     */
    public final Runnable timeoutRunnable = new DeviceApWatchdogRunnable(this);
    public Handler configThreadHandler;
    public WifiConnector wifiConnector;
    public ConnectivityManager connectivityManager;

    /**
     * Each task owns one HandlerThread. Its Handler callback is a plain ConfigHandler, whose
     * delegate decides what runs the steps after FIND_DEVICE_IN_AP. The thread's looper is quit
     * only in clearCallback.
     */
    public DeviceApConfigTask() {
        HandlerThread configThread = new HandlerThread("ConfigThread");
        configThread.start();
        configThreadHandler = new Handler(configThread.getLooper(), new ConfigHandler());
        // The shown code sets STATE_IDLE only here, and startConfig requires it, so each task
        // instance can be started once.
        state = ConfigState.STATE_IDLE;
        wifiConnector = NetworkManager.getInstance().getWifiConnector();
        connectivityManager = NetworkManager.getInstance().getConnectivityManager();
    }

    /** Maps a security description to the token packet security byte: 0 open, 1 WEP, 2 WPA, 3 WPA-EAP. */
    public static byte parseSecurityType(String tokenRouterSecurity) {
        if (!TextUtils.isEmpty(tokenRouterSecurity)) {
            String upper = tokenRouterSecurity.toUpperCase();
            // Examples after upper-casing: "wpa2-psk" gives 2, "WPA-EAP" gives 3, "WEP" gives 1
            // and "OPEN" gives 0. Null or empty input also yields 0, through the final return.
            if (!upper.contains("WPA") && !upper.contains("WPA2")) {
                if (upper.contains("WEP")) {
                    return 1;
                }
                return 0;
            }
            if (upper.contains("EAP")) {
                return 3;
            }
            return 2;
        }
        return 0;
    }

    void reportError(int errCode, String message) {
        // The current Wi-Fi info JSON is written into the device's own map under "wifiinfo" before
        // reporting, so the map passed on carries it. The report uses the device serial number, an
        // empty second argument and the MODULELAST error type.
        Map<String, Object> map = device.getMap();
        map.put("wifiinfo", WifiUtils.getWifiInfoJson());
        MSErrorInfo info = new MSErrorInfo();
        info.setErrorType(MSErrorType.MODULELAST);
        info.setErrorCode(errCode);
        info.setMsg(message);
        reportLastError(device.getDeviceSN(), "", info, map);
    }

    /**
     * With canResume the task stays alive in STATE_WAITING, and resume can later run the step's
     * retryCheck. Without it the task ends in STATE_ERROR and clearCallback tears down the thread,
     * channel and scan tasks.
     */
    synchronized void handleFailure(MSErrorMessage error, boolean canResume) {
        // Runs under the task lock, as do the other entry and exit methods, so a failure can't
        // interleave with onStepSuccess, completeConfig or stop.
        SdkLogger.logInfo(TAG, "Device ap config step " + currentStep.getStepName() + " failed: " + error.toString());

        // Event 1001 records the failing code. Event 1002 is dispatched only on paths that end the
        // run: here when the failure is not resumable, in handleFatalError, in completeConfig and
        // in stop.
        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1001, "LOGTRACKER", "transaction", "SLKNETCONFIG", "key", "APConfigError", "value", currentStep == null ? "stepNull" : Integer.toString(error.getErrorCode())));
        if (!canResume) {
            MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1002, "LOGTRACKER", "transaction", "SLKNETCONFIG"));
        }

        // State is set before notifyError, so anything that is notified already sees STATE_WAITING
        // or STATE_ERROR. Teardown follows the notification and happens only when the run cannot
        // resume.
        state = canResume ? ConfigState.STATE_WAITING : ConfigState.STATE_ERROR;
        notifyError(error, device);
        if (!canResume) {
            clearCallback();
        }
    }

    /** Same mapping as {@link #parseSecurityType(String)}. */
    public static byte parseSecurityTypeCode(String tokenRouterSecurity) {
        if (!TextUtils.isEmpty(tokenRouterSecurity)) {
            String upper = tokenRouterSecurity.toUpperCase();
            if (!upper.contains("WPA") && !upper.contains("WPA2")) {
                if (upper.contains("WEP")) {
                    return 1;
                }
                return 0;
            }
            if (upper.contains("EAP")) {
                return 3;
            }
            return 2;
        }
        return 0;
    }

    synchronized void onStepUpdate(MSDeviceConfigStep step) {
        // Called on the config thread each time a step becomes current, and from handleDeviceReply
        // when the device reports itself online by serial number. It logs, records an event and
        // forwards the step to notifyProgress.
        SdkLogger.logInfo(TAG, "Device ap config step update: " + step.getStepName());

        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1001, "LOGTRACKER", "transaction", "SLKNETCONFIG", "key", "APConfigStepUpdate", "value", step == null ? "stepNull" : step.getStepName().toString()));

        notifyProgress(step);
    }

    /**
     * The error is delivered through the base class handler, not configThreadHandler, because configThreadHandler's
     * looper may already have been quit by clearCallback.
     */
    private void postErrorCallback(MSErrorMessage message, MSDevice device) {
        MSProgressCallback<MSDevice, MSDeviceConfigStep> callback = getCallback();
        handler.post(new ErrorReportRunnable(this, callback, device, message));
    }

    /** Fails the configuration for good and posts the error to the callback directly. */
    private synchronized void handleFatalError(MSErrorMessage error, boolean canResume) {
        SdkLogger.logInfo(TAG, "Device ap config step " + currentStep.getStepName() + " failed: " + error.toString());

        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1001, "LOGTRACKER", "transaction", "SLKNETCONFIG", "key", "APConfigError", "value", currentStep == null ? "stepNull" : Integer.toString(error.getErrorCode())));
        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1002, "LOGTRACKER", "transaction", "SLKNETCONFIG"));

        // Unlike handleFailure, this always ends the run. It posts ErrorReportRunnable itself
        // instead of going through notifyError, capturing the device and callback before
        // clearCallback tears the task down.
        state = ConfigState.STATE_ERROR;
        MSDevice failedDevice = this.device;
        MSProgressCallback<MSDevice, MSDeviceConfigStep> callback = getCallback();
        handler.post(new ErrorReportRunnable(this, callback, failedDevice, error));
        clearCallback();
    }

    private synchronized void completeConfig() {
        SdkLogger.logInfo(TAG, "Device ap config step complete ");

        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1001, "LOGTRACKER", "transaction", "SLKNETCONFIG", "key", "APConfigComplete", "value", device == null ? "deviceSSIDNull" : device.getDeviceSSID()));
        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1002, "LOGTRACKER", "transaction", "SLKNETCONFIG"));

        // Reached from onStepSuccess on the step whose nextStep is null, which in the chain built
        // by startConfig is FIND_DEVICE_IN_ROUTER. The device goes to notifyComplete before
        // clearCallback closes the thread, channel and search tasks.
        state = ConfigState.STATE_COMPLETE;
        notifyComplete(device);
        clearCallback();
    }

    void scheduleTimeout() {
        // Posts the watchdog 13000 ms later on the config thread. It is skipped when the handler
        // is missing or the state is no longer active, which covers the case where clearCallback
        // has already quit the looper.
        if (configThreadHandler != null && state.isActive()) {
            configThreadHandler.postDelayed(timeoutRunnable, 13000L);
        }
    }

    void cancelTimeout() {
        // Removes a pending watchdog post; nothing happens when none is queued.
        if (configThreadHandler != null) {
            configThreadHandler.removeCallbacks(timeoutRunnable);
        }
    }

    public static boolean isAndroid10TargetSdk() {
        // True only when the platform runs API 29 (Android 10, Q) or later and the app's
        // targetSdkVersion is also Q or higher. When true, the AP-side steps get zero retries,
        // clearCallback releases the bound network and reconnectRouter uses releaseAndConnect.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                MSClientContext.getInstance().getAppContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }

    @Override
    public final synchronized void resume() {
        // Valid only after a resumable handleFailure left STATE_WAITING; at any other time it
        // throws. The retry check itself runs later on the config thread, when MSG_RESUME is
        // handled.
        if (ConfigState.STATE_WAITING != state) {
            throw new IllegalStateException("MSDevice ap config is not waiting,can not resume it!");
        }
        SdkLogger.logInfo(TAG, "Resume ap configuration!");

        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1001, "LOGTRACKER", "transaction", "SLKNETCONFIG", "key", "APConfigResume", "value", currentStep == null ? "stepnull" : currentStep.getStepName().toString()));

        state = ConfigState.STATE_RUNNING;
        configThreadHandler.sendEmptyMessage(MSG_RESUME);
    }

    @Override
    public final synchronized void startConfig(MSDeviceConfigParams params, MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        // Only the constructor sets STATE_IDLE, so a second call on the same task, or a call after
        // stop, throws here.
        if (ConfigState.STATE_IDLE != state) {
            throw new IllegalStateException("Config task has been stopped and destroyed!");
        }
        SdkLogger.logInfo(TAG, "Start ap configuration: " + params.toString());

        // Storing the application context means the task holds no reference to an Activity.
        context = params.getContext().getApplicationContext();

        // Only MSDeviceApConfigParams are stored. Other param types leave apParams unset, and the
        // lines below then dereference it.
        onConfigParams(params);

        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1001, "LOGTRACKER", "transaction", "SLKNETCONFIG", "key", "APConfigStartConfig", "value", apParams == null ? "null" : apParams.deviceSSID));

        // The random code array is built here only when a password is given. CONNECT_ROUTER
        // rebuilds it unconditionally once the router BSSID has been filled in.
        if (!TextUtils.isEmpty(apParams.routerPassword)) {
            apParams.setRandomCodeArray(RandomCodeManager.getInstance().generateRandomArray(apParams.routerBSSID, apParams.routerPassword));
        }

        // The device must exist before the steps are built, because each ApConfigStep copies the
        // task's device reference in its constructor.
        device = new MSDevice();
        device.setDeviceSSID(apParams.deviceSSID);

        setCallback(callback);

        scanResult = null;
        deviceSocket = null;

        state = ConfigState.STATE_RUNNING;
        // The chain has twelve steps. When isAndroid10TargetSdk is true, every retry count is 0.
        // Otherwise FIND_DEVICE_IN_AP gets 1, and CONNECT_DEVICE, WRITE_DEVICE_ID,
        // GET_DEVICE_BASIC_INFO, WRITE_WIFI_CONFIGURATION and SWITCH_STA get 2 each.
        currentStep = new ApConfigStep(MSConfigStepName.ENABLE_WIFI, 0);

        ApConfigStep connectRouter = new ApConfigStep(MSConfigStepName.CONNECT_ROUTER, 0);
        ApConfigStep connectApStep = new ApConfigStep(MSConfigStepName.CONNECT_DEVICE_AP, 0);
        ApConfigStep
                findDeviceInAp =
                new ApConfigStep(MSConfigStepName.FIND_DEVICE_IN_AP, isAndroid10TargetSdk() ? 0 : 1);
        ApConfigStep
                connectDevice =
                new ApConfigStep(MSConfigStepName.CONNECT_DEVICE, isAndroid10TargetSdk() ? 0 : 2);
        ApConfigStep
                writeDeviceId =
                new ApConfigStep(MSConfigStepName.WRITE_DEVICE_ID, isAndroid10TargetSdk() ? 0 : 2);
        ApConfigStep
                queryBasicInfoStep =
                new ApConfigStep(MSConfigStepName.GET_DEVICE_BASIC_INFO, isAndroid10TargetSdk() ? 0 : 2);
        ApConfigStep
                queryCombinationInfo =
                new ApConfigStep(MSConfigStepName.GET_DEVICE_COMBINATION_INFO, 0);
        ApConfigStep
                writeWifiConfig = new ApConfigStep(MSConfigStepName.WRITE_WIFI_CONFIGURATION,
                isAndroid10TargetSdk() ? 0 : 2);
        ApConfigStep
                switchApToSta =
                new ApConfigStep(MSConfigStepName.SWITCH_STA, isAndroid10TargetSdk() ? 0 : 2);
        ApConfigStep reconnectRouter = new ApConfigStep(MSConfigStepName.RECONNECT_ROUTER, 0);
        ApConfigStep
                findDeviceInRouter =
                new ApConfigStep(MSConfigStepName.FIND_DEVICE_IN_ROUTER, 0);

        // The links form a singly linked list ending at FIND_DEVICE_IN_ROUTER. Its null nextStep
        // makes its onStepSuccess call completeConfig instead of posting another step.
        currentStep.nextStep = connectRouter;
        connectRouter.nextStep = connectApStep;
        connectApStep.nextStep = findDeviceInAp;
        findDeviceInAp.nextStep = connectDevice;
        connectDevice.nextStep = writeDeviceId;
        writeDeviceId.nextStep = queryBasicInfoStep;
        queryBasicInfoStep.nextStep = queryCombinationInfo;
        queryCombinationInfo.nextStep = writeWifiConfig;
        writeWifiConfig.nextStep = switchApToSta;
        switchApToSta.nextStep = reconnectRouter;
        reconnectRouter.nextStep = findDeviceInRouter;

        apStep = connectApStep;
        // assignStepIndex numbers ENABLE_WIFI as 1 through FIND_DEVICE_IN_ROUTER as 12 and returns
        // 12. setTotalSteps then stores 12 as the total on every step.
        currentStep.setTotalSteps(currentStep.assignStepIndex(0));
        // The first step runs on the config thread, not on the caller's thread; startConfig
        // returns right after posting it.
        Message msg = configThreadHandler.obtainMessage(MSG_NEXT_STEP, currentStep);
        configThreadHandler.sendMessage(msg);
    }

    public final void handleQueryErrorResult(ErrorCodeResult errorCodeResult) {
        // Interprets the module's last-error report. Every branch ends by advancing through
        // onStepSuccess, by failing the step, or by advancing and then sending a report.
        int errorCode = errorCodeResult.getErrorCode();
        SdkLogger.logInfo(TAG, "query error code is " + errorCode);
        // For code 0, before the settings were written this simply advances. After they were
        // written, a clean report is treated as a likely wrong password and ends the run.
        if (errorCode == 0) {
            if (wifiWritten) {
                this.reportError(errorCode, "query error code success");
                final MSErrorMessage
                        errorMessage =
                        new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_DOUBT_PWD_WRONG,
                                "Maybe write wifi configuration pwd error", null);
                handleFailure(errorMessage, false);
                return;
            }
            currentStep.onStepSuccess();
            return;
        }
        // 4: the module reports a wrong router password
        if (4 == errorCode) {
            //检测密码是否真的错误
            if (apParams.routerSSID.equals(errorCodeResult.getSsid()) && CryptoHelper.hash(apParams.routerPassword).equalsIgnoreCase(errorCodeResult.getPassword())) {
                // A confirmed password mismatch becomes a resumable failure. The user is notified,
                // and resume later runs ApConfigTaskStub, whose result reaches
                // ApConfigResumeCallback.
                final MSErrorMessage
                        errorMessage =
                        new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_WRONG_PASSROWD,
                                "Write wifi configuration pwd error", null);

                // Resuming runs the retry check (ApConfigTaskStub), whose callback decides whether
                // the user may try again.
                currentStep.retryCheck = new ApConfigTaskStub(this);
                currentStep.retryCheck.setCallback(new ApConfigResumeCallback(this));
                this.reportError(errorCode, "query error code password error");
                handleFailure(errorMessage, true);
                return;
            }
            // Reached when the reported SSID or password hash differs from the configured ones.
            // The code is only reported, and configuration continues with the next step.
            this.reportError(errorCode, "query error code password error ssid=" + errorCodeResult.getSsid());
            currentStep.onStepSuccess();
            return;
        }
        //其他
        if (wifiWritten) {
            // With the settings written, the same code twice in a row ends the run. For example, 7
            // then 7 fails, while 7 then 9 stores 9 and advances.
            if (errorCode == lastQueryErrorCode) {
                this.reportError(errorCode, "query error code other error ssid=" + errorCodeResult.getSsid());
                handleFatalError(new MSErrorMessage(lastQueryErrorCode, "Maybe write wifi configuration pwd error", null), false);
                return;
            }
            lastQueryErrorCode = errorCode;
        }
        currentStep.onStepSuccess();
        // The step has already been queued to advance. A report carrying the module SSID as the
        // router SSID uses the generic module message; any other SSID goes through reportError
        // with that SSID in the text.
        if (apParams.routerSSID.equals(errorCodeResult.getSsid())) {
            Map<String, Object> map = device.getMap();
            map.put("wifiinfo", WifiUtils.getWifiInfoJson());
            MSErrorInfo info = new MSErrorInfo();
            info.setErrorType(MSErrorType.MODULELAST);
            info.setErrorCode(errorCode);
            info.setMsg("module report last error");
            reportLastError(device.getDeviceSN(), "", info, map);
            return;
        }
        this.reportError(errorCode, "query error code other error ssid=" + errorCodeResult.getSsid());
    }

    @Override
    public final synchronized void stop() {
        // Unlike resume and startConfig, this can be called in any state. It logs which step was
        // current, dispatches the closing event and tears down through clearCallback.
        SdkLogger.logInfo(TAG, "Stop ap configuration!");

        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1001, "LOGTRACKER", "transaction", "SLKNETCONFIG", "key", "APConfigStop", "value", currentStep == null ? "stepnull" : currentStep.getStepName().toString()));
        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1002, "LOGTRACKER", "transaction", "SLKNETCONFIG"));

        state = ConfigState.STATE_STOPPED;
        clearCallback();
    }

    @Override
    public final void onConfigParams(MSDeviceConfigParams params) {
        if (params instanceof MSDeviceApConfigParams) {
            apParams = (MSDeviceApConfigParams) params;
        }
    }

    @Override
    public final void clearCallback() {
        // State is set first, so code that checks state.isActive after this point sees
        // STATE_STOPPED.
        state = ConfigState.STATE_STOPPED;
        if (isAndroid10TargetSdk()) {
            wifiConnector.releaseNetwork();
        }

        // Pending step and resume messages are dropped, and the looper is quit, which ends the
        // HandlerThread. Anything posted to configThreadHandler afterwards is not run.
        if (configThreadHandler != null) {
            configThreadHandler.removeMessages(MSG_NEXT_STEP);
            configThreadHandler.removeMessages(MSG_RESUME);
            configThreadHandler.getLooper().quit();
        }

        if (deviceSocket != null) {
            deviceSocket.close();
        }

        if (findDeviceTask != null) {
            findDeviceTask.cancel();
        }
        if (scanDeviceTask != null) {
            scanDeviceTask.cancel();
        }
        // reenterTask is set to null so a later startDeviceFind would build a new scanner; the
        // other tasks keep their references after being cancelled or stopped.
        if (reenterTask != null) {
            reenterTask.stop();
            reenterTask = null;
        }
        if (randomCodeTask != null) {
            randomCodeTask.stop();
        }

        super.clearCallback();
    }

    @Override
    public final MSDeviceConfigParams getParams() {
        return apParams;
    }

    /** Passes when the phone is connected to a network whose SSID starts with the device AP prefix. */
    public final class SsidPrefixChecker extends ConnectCheck {
        @Override
        public final boolean checkCondition() {
            WifiInfo info = wifiConnector.getConnectionInfo();
            if (info != null && !TextUtils.isEmpty(info.getSSID())) {
                // Example: a deviceSSID of "dev_ab_1a2b" gives the prefix "dev_ab_". A connected
                // SSID of "\"DEV_AB_9F00\"" unquotes and lowercases to "dev_ab_9f00", which
                // passes. A deviceSSID without "_" gives an index of -1 and an empty prefix, so
                // any non-empty connected SSID passes.
                String ssid = HttpResponse.unquote(info.getSSID()).toLowerCase();
                String ssidInParams = HttpResponse.unquote(apParams.deviceSSID).toLowerCase();
                return ssid.startsWith(ssidInParams.substring(0, ssidInParams.lastIndexOf("_") + 1));
            }
            return false;
        }
    }

    /** Condition checked when a waiting step is resumed; its result goes to the callback. */
    public abstract class ConnectCheck {
        public MSCallback callback;

        public final void setCallback(MSCallback callback) {
            this.callback = callback;
        }

        public abstract boolean checkCondition();

        /**
         * The outcome is handed to CompleteRunnable or ErrorRunnable. Both are built with this
         * check and run later on the config thread, not on the caller's thread.
         */
        public final void postCheckResult() {
            if (checkCondition()) {
                configThreadHandler.post(new CompleteRunnable(this));
            } else {
                configThreadHandler.post(new ErrorRunnable(this));
            }
        }
    }

    public final class ApConfigStep extends MSDeviceConfigStep {
        /**
         * nextStep is null only on the last step. retryCheck is set when the step fails resumably
         * and read on resume. retryCount is used up by hasRetriesLeft.
         */
        public ApConfigStep nextStep;
        public ConnectCheck retryCheck;
        public int retryCount;

        public ApConfigStep(MSConfigStepName stepName, int retryCount) {
            super(0, 0, stepName);
            this.retryCount = retryCount;
            // Captures the task's device at construction, so a step keeps that reference even if
            // the task's device field is later replaced.
            this.device = DeviceApConfigTask.this.device;
        }

        /** Numbers this step and all following ones, returning the last index. */
        public final int assignStepIndex(int currentIndex) {
            // Example: called on ENABLE_WIFI with 0, it sets step 1 through step 12 along the
            // chain and returns 12. The loop expects the chain to end in a null nextStep.
            ApConfigStep next = this;
            do {
                currentIndex++;
                next.step = currentIndex;

                next = next.nextStep;
            } while (next != null);

            return currentIndex;
        }

        /** Runs the pending resume check, or moves on when there is none. */
        public final void retryStep() {
            // Makes the same decision as the MSG_RESUME branch of ConfigHandler.handleMessage, but
            // runs the check directly on the calling thread.
            if (retryCheck == null) {
                onStepSuccess();
                return;
            }

            if (retryCheck.checkCondition()) {
                configThreadHandler.post(new CompleteRunnable(retryCheck));
            } else {
                configThreadHandler.post(new ErrorRunnable(retryCheck));
            }
        }

        /** Sets the total on this step and all following ones. */
        public final void setTotalSteps(int totalSteps) {
            ApConfigStep next = this;
            do {
                next.total = totalSteps;
                next = next.nextStep;
            } while (next != null);
        }

        /**
         * Uses up one retry per call. With retryCount 2 the calls return true, true, then false;
         * with 0 the first call already returns false. The count is reset to 0 so it never stays
         * negative.
         */
        public final boolean hasRetriesLeft() {
            retryCount--;
            if (retryCount < 0) {
                retryCount = 0;
                return false;
            }
            return true;
        }

        public final void onStepSuccess() {
            // Locking the task keeps the step from advancing while completeConfig, handleFailure
            // or stop holds the lock. The next step is queued rather than run inline, so it starts
            // on the config thread after the current message returns.
            synchronized (DeviceApConfigTask.this) {
                SdkLogger.logInfo(TAG, "Ap config step " + getStepName() + " success");
                if (nextStep == null) {
                    completeConfig();
                } else {
                    Message msg = configThreadHandler.obtainMessage(MSG_NEXT_STEP, nextStep);
                    configThreadHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public final String toString() {
            return "ApConfigStep{" +
                    "step=" + step +
                    ", total=" + total +
                    ", stepName=" + stepName +
                    '}';
        }
    }

    /** Handles the steps after the device AP was found, using the wifi config command and error code query. */
    public final class WriteWifiHandler extends ConfigHandler {

        private void writeNetworkConfig() {
            // A connected channel is reused. Otherwise it reconnects, and each failed connect that
            // still has a retry rejoins the device AP and restarts from writeWifiInfo, which
            // validates the parameters again.
            if (deviceSocket == null || !deviceSocket.isConnected()) {
                if (!state.isActive()) {
                    return;
                }
                if (!connectDeviceChannel()) {
                    if (currentStep.hasRetriesLeft()) {
                        if (!state.isActive()) {
                            return;
                        }
                        SdkLogger.logInfo(TAG, "Write wifi configuration failed ,retry it!");
                        wifiConnector.reconnect(apParams.deviceSSID, apParams.devicePassword, apParams.deviceSecurityParams, null);
                        writeWifiInfo();
                        return;
                    }
                    MSErrorMessage
                            errorMessage =
                            new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_SOCKET_EXCEPTION,
                                    "Write wifi configuration IO Exception", null);
                    handleFailure(errorMessage, false);
                    return;
                }
            }
            int channel = WifiUtils.frequencyToChannel(apParams.frequency);
            boolean enableExtra = scanResult.isEnableExtra() && scanResult.isSupportExtraChannel();

            SdkLogger.logDebug(TAG, "Ap config,Tcp write wifi configuration,The channel:" + channel + " ,The freq:" + apParams.frequency);
            // Only the router SSID, password and BSSID, the random code bytes, and the module
            // server domain and port come from the parameters; the other arguments are fixed. The
            // ads IP list is included only when the scan result reports ADNS enabled.
            NetworkConfigPacket
                    networkConfig =
                    new NetworkConfigPacket(apParams.routerSSID, apParams.routerPassword, apParams.routerBSSID,
                            ByteUtils.hexToBytes(apParams.randomCodeStr),
                            0, false, false, null, (byte) -128, 0, null, null, -1, -1, (byte) -128, -1,
                            apParams.getModuleServerDomain(),
                            apParams.getModuleServerPort(),
                            scanResult.isADNSEnable() ? apParams.getAdsIps() : null);
            device.setRandomCode(apParams.randomCodeStr);

            // The flags value is the message type with the high bit set, as in the other requests
            // here: 112 is 0x70 and -32656 is 0x8070. The reply is parsed as a StatusResult and
            // delivered to ApWifiListener.
            TransportRequest request = new TransportRequest(device.getDeviceID(), (short) 112, (short) -32656, networkConfig.toBytes());
            request.setSocket(deviceSocket).setProcessor(new RequestProcessor(StatusResult.class)).setResponseRequired(true);
            request.send(null, new ApWifiListener(this));
        }

        private void writeConfigByWriter() {
            // Sends the router settings through WifiConfigWriter instead of a TransportRequest. It
            // adds the channel, extra-channel flag, password and fast-transition checks, country
            // channels, region and ads values. A missing timezone or function type is written as
            // (byte) -128.
            WifiConfigWriter writer = new WifiConfigWriter(context, new WriteConfigDataCallback(this));
            int channel = WifiUtils.frequencyToChannel(apParams.frequency);
            boolean enableExtra = scanResult.isEnableExtra() && scanResult.isSupportExtraChannel();
            writer.setRouterSSID(apParams.routerSSID)
                    .setRouterPassword(apParams.routerPassword)
                    .setRouterBSSID(apParams.routerBSSID)
                    .setRouterInfo(ByteUtils.hexToBytes(apParams.randomCodeStr))
                    .setChannel(channel)
                    .setEnableExtra(enableExtra)
                    .setNeedCheckPassword(apParams.needCheckPassword)
                    .setNeedCheckFastTransition(apParams.needCheckRouterFastTransition)
                    .setTimeZone(apParams.getTimeZone() == null ? (byte) -128 : apParams.getTimeZone().value)
                    .setCountryChannelCount(apParams.getCountryChannelCount())
                    .setCountryChannelList(apParams.getCountryChannelListBytes())
                    .setModuleServerDomain(apParams.getModuleServerDomain())
                    .setModuleServerPort(apParams.getModuleServerPort())
                    .setRegionId(apParams.getRegionId())
                    .setFunctionType(apParams.getFunctionType() != null ? apParams.getFunctionType().value : (byte) -128)
                    .setAdsId(apParams.getAdsId())
                    .setAdsDomain(apParams.getAdsDomain())
                    .setAdsPort(apParams.getAdsPort())
                    .run();
        }

        private MSErrorMessage checkWifiParam() {
            // May rewrite apParams. Fields for capabilities the device lacks are cleared to null
            // or -1 so they aren't sent, and capabilities it has need valid values. The first
            // missing value is returned as an error; null means every check passed.
            if (scanResult.isFunctionSetEnable()) {
                if (TextUtils.isEmpty(apParams.getModuleServerDomain())) {
                    return new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_MODULE_SERVER_DOMAIN_ERROR,
                            "serverdomain is null");
                }

                if (apParams.getModuleServerPort() < 0) {
                    return new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_MODULE_SERVER_PORT_ERROR,
                            "serverport is null");
                }

                if (apParams.getFunctionType() == null) {
                    return new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_FUNTIONTYPE_ERROR, "functiontype is null");
                }
            } else {
                apParams.setModuleServerDomain(null);
                apParams.setModuleServerPort(-1);
                apParams.setFunctionType(null);
            }

            // Example: with the function set off and UDP version 3, the domain, port and function
            // type were just cleared, while a country code, a timezone and a non-empty channel
            // list are still required.
            if (scanResult.isFunctionSetEnable() || scanResult.getUdpVersion() == 3) {

                if (TextUtils.isEmpty(apParams.getCountryCode())) {
                    return new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_COUNTRY_CODE_ERROR, "country code  is null");
                }

                if (apParams.getTimeZone() == null) {
                    return new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_TIMEZONE_ERROR, "timezone is null");
                }

                if (apParams.getCountryChannelList() == null || apParams.getCountryChannelList().length <= 0) {
                    return new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_CHANNEL_LIST_ERROR, "channelList is null");
                }
            } else {
                apParams.setCountryCode(null);
                apParams.setTimeZone(null);
                apParams.setCountryChannelList(null);
            }

            if (scanResult.isRegionIdEnable()) {
                if (apParams.getRegionId() <= 0) {
                    return new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_REGIONID_ERROR, "regionId code  is null");
                }
            } else {
                apParams.setRegionId(-1);
            }

            // Ads values are required only when the function set and region id are both enabled;
            // otherwise all three ads fields are cleared.
            if (scanResult.isFunctionSetEnable() && scanResult.isRegionIdEnable()) {
                if (apParams.getAdsId() < 0) {
                    return new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_ADSClusterIdCodeError, "adsId  is null(" + apParams.getAdsId() + ")");
                }
            } else {
                apParams.setAdsDomain(null);
                apParams.setAdsId(-1);
                apParams.setAdsPort(-1);
            }
            return null;
        }

        private void queryLastConfigError() {
            // Runs LastConfigErrorQueryTask synchronously on the calling thread, with
            // QueryErrorCodeCallback receiving the result.
            SdkLogger.logDebug("handleQueryErrorCode params=" + apParams);

            LastConfigErrorQueryTask task = new LastConfigErrorQueryTask(context, new QueryErrorCodeCallback(this));
            task.run();
        }

        private void queryErrorCode() {
            // Unlike writeDeviceId and the other retry paths, a failed connect here retries
            // without rejoining the device AP first.
            SdkLogger.logDebug("handleQueryErrorCode params=" + apParams);
            ///1. Check connect open ok?
            if (deviceSocket == null || !deviceSocket.isConnected()) {
                if (!state.isActive()) {
                    return;
                }
                if (!connectDeviceChannel()) {
                    if (currentStep.hasRetriesLeft()) {
                        SdkLogger.logInfo(TAG, "Query error code failed ,retry it!");
                        queryErrorCode();
                        return;
                    }
                    MSErrorMessage
                            errorMessage =
                            new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_DEVICE_EXCEPTION,
                                    "Query error code failed IO Exception", null);
                    handleFailure(errorMessage, false);
                    return;
                }
            }
            ///---发送查询错误码命令
            HeartbeatPacket packet = new HeartbeatPacket();
            // The query payload is a HeartbeatPacket sent under message type 113. The reply is
            // parsed as an ErrorCodeResult and handed to DeviceEventListener.
            TransportRequest
                    request =
                    new TransportRequest(device.getDeviceID(), (short) 113, (short) -32655, packet.toBytes());
            request.setSocket(deviceSocket).setProcessor(new RequestProcessor(ErrorCodeResult.class)).setResponseRequired(true);
            request.send(null, new DeviceEventListener(this));
        }

        private void queryCombinationInfo() {
            SdkLogger.logDebug("handleQueryCombinationInfo params=" + apParams);
            ///1. Check connect open ok?
            if (deviceSocket == null || !deviceSocket.isConnected()) {
                if (!state.isActive()) {
                    return;
                }
                if (!connectDeviceChannel()) {
                    if (currentStep.hasRetriesLeft()) {
                        SdkLogger.logInfo(TAG, "Query combination info failed ,retry it!");
                        queryCombinationInfo();
                        return;
                    }
                    MSErrorMessage
                            errorMessage =
                            new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_DEVICE_EXCEPTION,
                                    "Query combination info failed IO Exception", null);
                    handleFailure(errorMessage, false);
                    return;
                }
            }
            ///---发送查询设备联合体命令
            TransportRequest
                    request =
                    new TransportRequest(device.getDeviceID(), (short) 116, (short) -32652, new byte[1]);
            // Message type 116 with a single zero byte as payload; the reply is parsed by
            // CombinationListParser and goes to CombinationInfoListener.
            request.setSocket(deviceSocket).setProcessor(new RequestProcessor(CombinationListParser.class)).setResponseRequired(true);
            request.send(null, new CombinationInfoListener(this));
        }

        public final void onWriteWifiResult(StatusResult result) {
            byte status = result.getStatus();
            // Status 0 advances. Status 4 is resumable, and resume then evaluates
            // AlwaysAllowedCheck. Any other status ends the run and puts the value into the
            // message, so a byte of 0xFF reads "return error = -1".
            if (status == 0) {
                SdkLogger.logInfo(TAG, "Write wifi configuration success!");
                currentStep.onStepSuccess();
                return;
            }
            // 4: the device reports a wrong router password
            if (4 == status) {
                MSErrorMessage message =
                        new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_BY70_WRONG_PASSROWD,
                                "Write wifi configuration pwd error", null);
                currentStep.retryCheck = new AlwaysAllowedCheck(this);
                currentStep.retryCheck.setCallback(new WriteWifiCallback(this));
                handleFailure(message, true);
                return;
            }
            MSErrorMessage message =
                    new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_FAILED,
                            "Write wifi configuration return error = " + (int) status, null);
            handleFailure(message, false);
        }

        /**
         * Overrides ConfigHandler.writeWifiInfo, so the retry calls from writeNetworkConfig also
         * land here. Parameters are validated before any traffic, and an invalid set ends the run
         * with no resumable check.
         */
        @Override
        public final void writeWifiInfo() {
            SdkLogger.logInfo("handleWriteWifiCfg params=" + apParams);
            MSErrorMessage message = checkWifiParam();
            if (message != null) {
                handleFailure(message, false);
                return;
            }
            device.setRandomCode(apParams.randomCodeStr);
            writeNetworkConfig();
        }

        @Override
        public final boolean handleMessage(Message msg) {
            // Dispatches on the current step's name only. Cases that break reach the onStepSuccess
            // below, so WRITE_DEVICE_ID and SWITCH_STA are skipped, and the basic-info and
            // combination steps are skipped when the scan result lacks support. Steps not listed
            // return without advancing.
            switch (currentStep.getStepName()) {
                case CONNECT_DEVICE:
                    // UDP scanning is stopped before the TCP connection is made, and started again
                    // for the find steps.
                    UdpScanManager.getInstance().stopScanDevice();
                    connectDeviceSocket();
                    return true;
                case WRITE_DEVICE_ID:
                case SWITCH_STA:
                    break;
                case GET_DEVICE_BASIC_INFO:
                    if (scanResult.isSupportQueryErrorCode()) {
                        queryErrorCode();
                        return true;
                    }
                    break;
                case GET_DEVICE_COMBINATION_INFO:
                    if (scanResult.isCombinationEnable()) {
                        queryCombinationInfo();
                        return true;
                    }
                    break;
                case WRITE_WIFI_CONFIGURATION:
                    writeWifiInfo();
                    return true;
                case RECONNECT_ROUTER:
                    reconnectRouter();
                    return true;
                case FIND_DEVICE_IN_ROUTER:
                case FIND_DEVICE_IN_WAN:
                    UdpScanManager.getInstance().startScanDevice(context);
                    startDeviceFind();
                    return true;
                default:
                    return true;
            }
            currentStep.onStepSuccess();
            return true;
        }
    }

    /** Handles the steps after the device AP was found, one command per step. */
    public final class ClassicStepHandler extends ConfigHandler {
        @Override
        public final boolean handleMessage(Message msg) {
            // Each step sends one command. Only GET_DEVICE_COMBINATION_INFO advances here
            // directly; the other steps finish through their request listeners or the methods they
            // call. Steps not listed do nothing.
            switch (currentStep.getStepName()) {
                case CONNECT_DEVICE:
                    connectDeviceSocket();
                    break;
                case WRITE_DEVICE_ID:
                    writeDeviceId();
                    break;
                case GET_DEVICE_BASIC_INFO:
                    queryDeviceA0();
                    break;
                case GET_DEVICE_COMBINATION_INFO:
                    currentStep.onStepSuccess();
                    break;
                case WRITE_WIFI_CONFIGURATION:
                    writeWifiInfo();
                    break;
                case SWITCH_STA:
                    switchApToSta();
                    break;
                case RECONNECT_ROUTER:
                    reconnectRouter();
                    break;
                case FIND_DEVICE_IN_ROUTER:
                    startDeviceFind();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /** Runs the first steps itself and hands the remaining ones to {@link #delegate}. */
    public class ConfigHandler implements Handler.Callback {
        /**
         * Runs every step after FIND_DEVICE_IN_AP. If it is still null when such a step arrives,
         * handleMessage throws IllegalStateException.
         */
        public Handler.Callback delegate;
        public final DeviceApConfigTask outer = DeviceApConfigTask.this;

        public ConfigHandler() {
        }

        /** Formats the first three octets of an address as an "x.x.x.1" string. */
        public static String toGatewayIp(int ip) {
            try {
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + ".1";
            } catch (Exception e) {
                e.printStackTrace();
                return String.valueOf(ip);
            }
        }

        private void handleDeviceReply(int errorCode, String sn) {
            // Receives online reports from the WAN finder. A missing device is replaced by an
            // empty MSDevice so the flags below can be recorded.
            if (device == null) {
                device = new MSDevice();
            }
            // 1321: the device is online under its serial number
            if (errorCode == 1321) {
                ///更新状态
                device.setSnOnline(true);
                lastErrorCode = errorCode;
                onStepUpdate(currentStep);
                return;
            }
            // Once the device is seen on the LAN, later codes no longer overwrite lastErrorCode.
            if (!device.isLanOnline()) {
                ///设置错误码
                lastErrorCode = errorCode;
            }
        }

        private boolean isSameDevice(MSDeviceScanResult result) {
            // Matches serial numbers ignoring case, so "ab12" matches "AB12".
            return result.getDeviceSN().equalsIgnoreCase(device.getDeviceSN());
        }

        private void startRandomCodeTask(int ret) {
            // Same as the failure tail of reconnectRouter. The random code task runs on a new
            // plain thread, and ReconnectRouterFinishListener gets the connect result ret. Whether
            // the device already has a random code sets the task's third argument.
            randomCodeTask = new RandomCodeTask(device.getDeviceSN(), apParams.randomCodeStr, !TextUtils.isEmpty(device.getRandomCode()));
            randomCodeTask.setListener(new ReconnectRouterFinishListener(this, ret));
            new Thread(randomCodeTask).start();
        }

        private void enableWifi() {
            // Same logic as the ENABLE_WIFI branch of handleMessage. It waits up to 5000 ms for
            // Wi-Fi, fails resumably with a ConnectionStateGuard check on timeout, and otherwise
            // advances.
            if (!wifiConnector.isWifiEnabled()) {
                if (new WifiStateWaiter(context).setTimeoutMillis(5000).waitForWifi().intValue() != 0) {
                    if (state.isActive()) {
                        SdkLogger.logInfo(TAG, "Enable WiFi failed");
                        MSErrorMessage
                                errorMessage =
                                new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_ENABLE_WIFI_FAILED,
                                        "Enable wifi timeout");
                        ConnectCheck guard = new ConnectionStateGuard(this);
                        guard.setCallback(new ErrorReportingCallback(this, errorMessage));
                        currentStep.retryCheck = guard;
                        handleFailure(errorMessage, true);
                    }
                    return;
                }
                if (!state.isActive()) {
                    return;
                }
            }
            currentStep.onStepSuccess();
        }

        private void checkRouterSecurity() {
            if (!state.isActive()) {
                return;
            }
            // Mirrors the CONNECT_ROUTER branch of handleMessage. An empty or EAP security string
            // ends the run; otherwise the BSSID is filled in when missing and the random code
            // array is rebuilt.
            String routerBSSID = null;
            if (!TextUtils.isEmpty(apParams.routerSecurityParams) && !apParams.routerSecurityParams.toLowerCase().contains("eap")) {
                if (TextUtils.isEmpty(apParams.routerBSSID)) {
                    WifiInfo wifiInfo = NetworkManager.getInstance().getWifiConnector().getConnectionInfo();
                    if (wifiInfo != null) {
                        routerBSSID = wifiInfo.getBSSID();
                    }
                    if (TextUtils.isEmpty(routerBSSID)) {
                        routerBSSID = HeartbeatSender.getLocalMac();
                    }
                    if (!TextUtils.isEmpty(routerBSSID)) {
                        apParams.routerBSSID = routerBSSID;
                    }
                }
                apParams.setRandomCodeArray(RandomCodeManager.getInstance().generateRandomArray(apParams.routerBSSID, apParams.routerPassword));
                currentStep.onStepSuccess();
                return;
            }
            SdkLogger.logWarn(TAG, "Router security type unsupported: " + apParams.routerSecurityParams);
            MSErrorMessage
                    errorMessage =
                    new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_ROUTER_SECURITY_UNSUPPORTED,
                            "Router security type unsupported", null);
            handleFailure(errorMessage, false);
        }

        private void connectToDeviceAp() {
            // Connection is attempted automatically only when the device SSID doesn't end in the
            // literal "xxxx" and the user isn't forced to connect. Otherwise the step fails
            // resumably at once, and resume checks the connected SSID prefix.
            if (!apParams.deviceSSID.endsWith("xxxx") && !apParams.isForceUserConnect()) {
                int ret = -1;
                SdkLogger.logInfo("xxxx", "bssid = " + apParams.deviceBSSID);
                WifiConnector connector = wifiConnector;
                if (connector != null) {
                    // Blocks the config thread until the connector returns. ret 0 is success; -3
                    // and -2 get their own error codes, and any other value gets a generic one.
                    // Every failure is resumable with the same SsidPrefixChecker.
                    ret = connector.connect(apParams.deviceSSID, apParams.deviceBSSID, apParams.deviceSecurityParams, apParams.devicePassword, false, true, null);
                }

                // If the run stopped during the connect, the result is dropped and nothing is
                // reported.
                if (state.isActive()) {
                    if (ret == 0) {
                        currentStep.onStepSuccess();
                        return;
                    }
                    ConnectCheck guard = new SsidPrefixChecker();
                    guard.setCallback(new WifiConnectCallback(this));
                    if (-3 == ret) {
                        currentStep.retryCheck = guard;
                        final MSErrorMessage
                                errorMessage =
                                new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_PWD_WRONG, "MSDevice ap password wrong", null);
                        handleFailure(errorMessage, true);
                        return;
                    }
                    if (-2 == ret) {
                        currentStep.retryCheck = guard;
                        final MSErrorMessage
                                errorMessage =
                                new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_TIMEOUT,
                                        "MSDevice ap connect timeout", null);
                        handleFailure(errorMessage, true);
                        return;
                    }
                    currentStep.retryCheck = guard;
                    final MSErrorMessage
                            errorMessage =
                            new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_FAILED, "MSDevice ap connect failed", null);
                    handleFailure(errorMessage, true);
                }
                return;
            }
            SdkLogger.logInfo(TAG, "device ap is endwith xxxx?" + apParams.isForceUserConnect());
            ConnectCheck guard = new SsidPrefixChecker();
            guard.setCallback(new ConnectedSsidCallback(this));
            currentStep.retryCheck = guard;
            final MSErrorMessage
                    errorMessage =
                    new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_FAILED,
                            "MSDevice ap connect failed " + apParams.isForceUserConnect(), null);
            handleFailure(errorMessage, true);
        }

        private void startLanScan() {
            SdkLogger.logDebug(TAG, "启动局域网发现");
            // Same LAN scan as the one started in startDeviceFind, limited to the remaining find
            // time. LanOnlineCallback receives only devices whose serial number matches.
            scanDeviceTask = new LocalScanTask();
            scanDeviceTask.setContext(context).setTimeoutMillis(apParams.getFindDeviceTimeout() - elapsedTime)
                    .setDeviceFilter(result -> isSameDevice(result))
                    .setRestartMode(true)
                    .setCallback(new LanOnlineCallback(this));
            ThreadPools.getTaskPool().execute(scanDeviceTask);
        }

        private void startReEnterScan() {
            // Builds the scanner once and reuses it; each call arms it again
            // RE_ENTER_CONFIG_TIMEOUT ms ahead.
            if (reenterTask == null) {
                reenterTask = new WifiScanner(context, apParams.deviceSSID,
                        new ApRediscoverListener(this), apParams.getFindDeviceTimeout() - RE_ENTER_CONFIG_TIMEOUT);
            }
            reenterTask.scheduleTimeout(RE_ENTER_CONFIG_TIMEOUT);
        }

        public final void scanBroadcast() {
            // Runs the scan synchronously, holding the calling thread for up to the 30000 ms
            // timeout. ScanResultCallback is given the task as well as the results.
            LocalScanTask task = new LocalScanTask();
            task.setContext(context).setTimeoutMillis(30000).setDeviceFilter(new SsidMatchFilter(this)).setRestartMode(true);
            task.setCallback(new ScanResultCallback(this, task));
            task.run();
        }

        public final void connectDeviceSocket() {
            // Builds a new channel that takes TLS from scanResult.isTLS(), whereas
            // connectDeviceChannel uses UDP version 4 or above. This channel is not stored in
            // deviceSocket; ApConnectListener, added before connect, receives its state changes.
            DeviceChannel channel = new DeviceChannel(device.getDeviceSN(), device.getDeviceID(),
                    scanResult.getConnectWiFiVersion(), scanResult.isTLS());
            channel.disableHeartbeat(false);
            channel.addStateListener(new ApConnectListener(this));

            channel.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
        }

        /**
         * An ID that is empty, twelve zeros or "0" counts as unset and is written. Any other ID
         * skips the write and advances.
         */
        public final void writeDeviceId() {
            if (!state.isActive()) {
                return;
            }
            ///1. Check device id
            if (!TextUtils.isEmpty(device.getDeviceID()) && !"000000000000".equals(device.getDeviceID()) && !"0".equals(device.getDeviceID())) {
                SdkLogger.logInfo(TAG, "No need to write device: " + device.getDeviceID());
                currentStep.onStepSuccess();
                return;
            }
            SdkLogger.logInfo(TAG, "Device id is empty,need write");

            ///2. Check connect open ok?
            if (deviceSocket == null || !deviceSocket.isConnected()) {
                SdkLogger.logInfo(TAG, "Device channel not connected");
                // Each failed connect uses up a retry, rejoins the device AP and recurses. With 2
                // retries the method can run three times before failing for good.
                if (!connectDeviceChannel()) {
                    if (currentStep.hasRetriesLeft()) {
                        SdkLogger.logInfo(TAG, "Write device ID failed ,retry it!");
                        wifiConnector.reconnect(apParams.deviceSSID, apParams.devicePassword, apParams.deviceSecurityParams, null);
                        writeDeviceId();
                        return;
                    }
                    SdkLogger.logInfo(TAG, "Write device ID failed");
                    final MSErrorMessage
                            errorMessage =
                            new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_TEMPID_FAILED,
                                    "Write device id IO Exception", null);
                    handleFailure(errorMessage, false);
                    return;
                }
                if (!state.isActive()) {
                    SdkLogger.logInfo(TAG, "Device state not running.");
                    return;
                }
            }

            ///3. Send write device id command
            DeviceInfoPacket packet = new DeviceInfoPacket(device.getDeviceSN(),
                    HttpResponse.buildDeviceId(device.getDeviceSN(), device.getDeviceType()));
            // The new ID comes from HttpResponse.buildDeviceId on the serial number and type. The
            // request allows one retry with a 6000 ms timeout, and its TextResult reply goes to
            // ApDeviceIdListener.
            TransportRequest
                    request =
                    new TransportRequest(device.getDeviceID(), (short) 67, (short) -32701, packet.toBytes());
            request.setSocket(deviceSocket);
            request.setResponseRequired(true);
            request.setRetries(1);
            request.setTimeout(6000);
            request.setProcessor(new RequestProcessor(TextResult.class));
            request.send(null, new ApDeviceIdListener(this));
        }

        public final void queryDeviceA0() {
            if (!state.isActive()) {
                return;
            }
            // Skipped when a device type and a subtype other than "0" are already known, since the
            // basic-info reply is not needed then.
            if (device != null && !TextUtils.isEmpty(device.getDeviceType()) && !TextUtils.isEmpty(device.getDeviceSubtype())
                    && !"0".equalsIgnoreCase(device.getDeviceSubtype())) {
                currentStep.onStepSuccess();
                return;
            }
            ///1. Check connect open ok?
            if (deviceSocket == null || !deviceSocket.isConnected()) {
                if (!connectDeviceChannel()) {
                    if (!state.isActive()) {
                        return;
                    }
                    if (currentStep.hasRetriesLeft()) {
                        SdkLogger.logInfo(TAG, "Query A0 failed ,retry it!");
                        wifiConnector.reconnect(apParams.deviceSSID, apParams.devicePassword, apParams.deviceSecurityParams, null);
                        queryDeviceA0();
                        return;
                    }
                    SdkLogger.logInfo(TAG, "Get dev basic info failed as connect device failed........");
                    final MSErrorMessage
                            errorMessage =
                            new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_SOCKET_EXCEPTION,
                                    "Get device A0 IO Exception", null);
                    handleFailure(errorMessage, false);
                    return;
                }
                if (!state.isActive()) {
                    return;
                }
            }
            // 160 (0xA0) is the message type byte, followed by a 19-byte zero body. The reply to
            // command 32 is 0x8020 (-32736), awaited for up to 10 s with one retry.
            CommandPacket packet = new CommandPacket(scanResult.getDeviceType(), PacketHeader2.randomByte(), (byte) 160, new byte[19]);
            TransportRequest request = new TransportRequest();
            request.setTarget(device.getDeviceID()).setMessageType((short) 32);
            request.setMessageFlags((short) -32736);
            request.setTimeout(10000).setRetries(1);
            request.setResponseRequired(true).setPayload(packet.toBytes());
            request.setSocket(deviceSocket);
            request.setProcessor(new RequestProcessor(HeaderResult.class));
            request.send(null, new ApA0Listener(this));
        }

        /**
         * Not final, so WriteWifiHandler can replace it. This version sends the router SSID,
         * password and a security byte from parseSecurityType, for example "WPA2-PSK" as 2. The
         * TwoByteResult reply goes to WriteWifiResponseListener.
         */
        public void writeWifiInfo() {
            if (!state.isActive()) {
                return;
            }
            if (deviceSocket == null || !deviceSocket.isConnected()) {
                if (!connectDeviceChannel()) {
                    if (!state.isActive()) {
                        return;
                    }
                    if (currentStep.hasRetriesLeft()) {
                        SdkLogger.logInfo(TAG, "Write wifi configuration failed ,retry it!");
                        wifiConnector.reconnect(apParams.deviceSSID, apParams.devicePassword, apParams.deviceSecurityParams, null);
                        writeWifiInfo();
                        return;
                    }
                    MSErrorMessage
                            errorMessage =
                            new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_WRITE_WIFI_INFO_SOCKET_EXCEPTION,
                                    "Write wifi configuration IO Exception", null);
                    handleFailure(errorMessage, false);
                    return;
                }
                if (!state.isActive()) {
                    return;
                }
            }
            byte tokenRouterSecurity = parseSecurityType(apParams.routerSecurityParams);
            TokenPacket packet = new TokenPacket(apParams.routerSSID, apParams.routerPassword, tokenRouterSecurity);
            TransportRequest
                    request =
                    new TransportRequest(device.getDeviceID(), (short) 104, (short) -32664, packet.toBytes());
            request.setProcessor(new RequestProcessor(TwoByteResult.class));
            request.setSocket(deviceSocket);
            request.setResponseRequired(true);
            request.send(null, new WriteWifiResponseListener(this));
        }

        public final void switchApToSta() {
            if (!state.isActive()) {
                return;
            }
            if (deviceSocket == null || !deviceSocket.isConnected()) {
                if (!connectDeviceChannel()) {
                    if (!state.isActive()) {
                        return;
                    }
                    if (currentStep.hasRetriesLeft()) {
                        SdkLogger.logInfo(TAG, "Switch ap to sta failed ,retry it!");
                        wifiConnector.reconnect(apParams.deviceSSID, apParams.devicePassword, apParams.deviceSecurityParams, null);
                        switchApToSta();
                        return;
                    }
                    // After the last retry this reports the same A0 socket error code as
                    // queryDeviceA0, with its own message.
                    MSErrorMessage
                            errorMessage =
                            new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_GET_A0_SOCKET_EXCEPTION,
                                    "Switch ap to sta IO Exception", null);
                    handleFailure(errorMessage, false);
                    return;
                }
                if (!state.isActive()) {
                    return;
                }
            }
            // Message type 129; the single-byte reply goes to SwitchStaResponseListener.
            SwitchStaPacket packet = new SwitchStaPacket();
            TransportRequest
                    request =
                    new TransportRequest(device.getDeviceID(), (short) 129, (short) -32639, packet.toBytes());
            request.setSocket(deviceSocket);
            request.setProcessor(new RequestProcessor(SingleByteResult.class));
            request.setResponseRequired(true);
            request.send(null, new SwitchStaResponseListener(this));
        }

        public final void reconnectRouter() {
            // The channel to the device is closed before the phone leaves its AP.
            if (deviceSocket != null) {
                deviceSocket.close();
            }
            /// 重新连接路由器
            SdkLogger.logInfo("handleReconnectRouter params=" + apParams);
            int ret;
            // On Android 10 targets, releaseAndConnect releases the bound network and joins the
            // router; older targets call connectRouter directly. Both return a result code, so the
            // config thread waits for it.
            if (isAndroid10TargetSdk()) {
                SdkLogger.logDebug("releasewifi", "释放Wi-Fi连接");
                ret = wifiConnector.releaseAndConnect(apParams.routerSSID, apParams.routerSecurityParams, apParams.routerPassword);
            } else {
                ret = wifiConnector.connectRouter(apParams.routerSSID, apParams.routerSecurityParams, apParams.routerPassword, false, false, null);
            }
            SdkLogger.logDebug("releasewifi", "释放Wi-Fi连接完成" + ret + state.isActive());
            if (!state.isActive()) {
                return;
            }
            // On success, the BSSID of the live connection replaces apParams.routerBSSID when one
            // is reported.
            if (ret == 0) {
                SdkLogger.logDebug("releasewifi", "释放Wi-Fi连接完成" + ret + state.isActive());
                String bssid = null;
                WifiInfo wifiInfo = wifiConnector.getConnectionInfo();
                if (wifiInfo != null) {
                    bssid = wifiInfo.getBSSID();
                }
                if (!TextUtils.isEmpty(bssid)) {
                    apParams.routerBSSID = bssid;
                }
                currentStep.onStepSuccess();
                return;
            }
            // A failed reconnect does not fail the step here. The random code task runs on a new
            // thread, and ReconnectRouterFinishListener is given ret.
            randomCodeTask = new RandomCodeTask(device.getDeviceSN(), apParams.randomCodeStr, !TextUtils.isEmpty(device.getRandomCode()));
            randomCodeTask.setListener(new ReconnectRouterFinishListener(this, ret));
            new Thread(randomCodeTask).start();
        }

        public final void startDeviceFind() {
            // Starts up to three searches at once. The WAN finder and the LAN scan run on the task
            // pool, each limited to the find timeout minus elapsedTime (for example, 120000 -
            // 30000 = 90000 ms). The re-enter scanner is added when the device supports it.
            findDeviceTask = new WanDeviceFinder();
            findDeviceTask.setContext(context)
                    .setDeviceSn(device.getDeviceSN())
                    .setRandomCode(apParams.randomCodeStr)
                    .setTimeout(apParams.getFindDeviceTimeout() - elapsedTime)
                    .setDeviceFilter(new SnFilter(this))
                    .setOnlineListener((errorCode, sn) -> handleDeviceReply(errorCode, sn))
                    .setActiveCallback(new ActiveTimeRecorder(this))
                    .setDataCallback(new FindDeviceInWanCallback(this));
            // A valid random code is demanded only when the device already holds one and the Wi-Fi
            // info is not being changed.
            findDeviceTask.setForceValidRandomCode(!TextUtils.isEmpty(device.getRandomCode()) && !apParams.isChangeWiFiInfo());
            ThreadPools.getTaskPool().execute(findDeviceTask);
            if (startTime <= 0L) {
                startTime = System.currentTimeMillis();
            }

            // The watchdog is armed after the finder has been submitted; scheduleTimeout skips it
            // if the run is no longer active.
            scheduleTimeout();

            SdkLogger.logDebug(TAG, "启动局域网发现");
            scanDeviceTask = new LocalScanTask();
            scanDeviceTask.setContext(context).setTimeoutMillis(apParams.getFindDeviceTimeout() - elapsedTime)
                    .setDeviceFilter(result -> isSameDevice(result))
                    .setRestartMode(true)
                    .setCallback(new LanOnlineCallback(this));

            ThreadPools.getTaskPool().execute(scanDeviceTask);

            // scanResult can be null here, so it is checked before the re-enter flag is read.
            if (scanResult != null && scanResult.isSupportReEnterConfig()) {
                if (reenterTask == null) {
                    reenterTask = new WifiScanner(context, apParams.deviceSSID,
                            new ApRediscoverListener(this), apParams.getFindDeviceTimeout() - RE_ENTER_CONFIG_TIMEOUT);
                }
                reenterTask.scheduleTimeout(RE_ENTER_CONFIG_TIMEOUT);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Messages are ignored once the state is no longer active, including any still queued
            // before clearCallback removed the rest.
            if (!state.isActive()) {
                return true;
            }

            switch (msg.what) {
                case MSG_NEXT_STEP:
                    // The step in msg.obj becomes currentStep before anything else, so failures
                    // and listener callbacks refer to it.
                    currentStep = (ApConfigStep) msg.obj;
                    onStepUpdate(currentStep);

                    switch (currentStep.getStepName()) {
                        case ENABLE_WIFI:
                            if (!wifiConnector.isWifiEnabled()) {
                                // Waits up to 5000 ms on the config thread for Wi-Fi to come on; a
                                // non-zero result is treated as a timeout.
                                if (new WifiStateWaiter(context).setTimeoutMillis(5000).waitForWifi().intValue() != 0) {
                                    if (!state.isActive()) {
                                        break;
                                    }
                                    SdkLogger.logInfo(TAG, "Enable WiFi failed");
                                    final MSErrorMessage
                                            errorMessage =
                                            new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_ENABLE_WIFI_FAILED,
                                                    "Enable wifi timeout");

                                    // On resume, ConnectionStateGuard is evaluated, and
                                    // ErrorReportingCallback holds the same error message.
                                    ConnectCheck guard = new ConnectionStateGuard(ConfigHandler.this);
                                    guard.setCallback(new ErrorReportingCallback(ConfigHandler.this, errorMessage));
                                    currentStep.retryCheck = guard;
                                    handleFailure(errorMessage, true);
                                    break;
                                }
                                if (!state.isActive()) {
                                    break;
                                }
                            }
                            currentStep.onStepSuccess();
                            break;
                        case CONNECT_ROUTER:
                            if (!state.isActive()) {
                                break;
                            }
                            // An empty security string or any EAP variant ends the run. For
                            // example, "WPA2-PSK" continues and "wpa2-eap" fails.
                            if (TextUtils.isEmpty(apParams.routerSecurityParams) || apParams.routerSecurityParams.toLowerCase().contains("eap")) {
                                SdkLogger.logWarn(TAG, "Router security type unsupported: " + apParams.routerSecurityParams);
                                final MSErrorMessage
                                        errorMessage =
                                        new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_CONNECT_ROUTER_SECURITY_UNSUPPORTED,
                                                "Router security type unsupported", null);
                                handleFailure(errorMessage, false);
                                break;
                            }
                            String routerBSSID = null;
                            // Only a missing BSSID is filled in, first from the current connection
                            // and then from HeartbeatSender.getLocalMac. If both are empty, it
                            // stays empty.
                            if (TextUtils.isEmpty(apParams.routerBSSID)) {
                                WifiInfo wifiInfo = NetworkManager.getInstance().getWifiConnector().getConnectionInfo();
                                if (wifiInfo != null) {
                                    routerBSSID = wifiInfo.getBSSID();
                                }

                                if (TextUtils.isEmpty(routerBSSID)) {
                                    routerBSSID = HeartbeatSender.getLocalMac();
                                }

                                if (!TextUtils.isEmpty(routerBSSID)) {
                                    apParams.routerBSSID = routerBSSID;
                                }
                            }
                            // Rebuilt now that the BSSID may have changed, even when the password
                            // is empty, unlike the conditional build in startConfig.
                            apParams.setRandomCodeArray(RandomCodeManager.getInstance().generateRandomArray(apParams.routerBSSID, apParams.routerPassword));
                            currentStep.onStepSuccess();
                            break;
                        case CONNECT_DEVICE_AP:
                            connectToDeviceAp();
                            break;
                        case FIND_DEVICE_IN_AP:
                            // scanBroadcast blocks until its scan ends, and this branch does not
                            // call onStepSuccess itself.
                            scanBroadcast();
                            break;
                        default:
                            // Every later step belongs to the delegate, and its return value
                            // becomes this handler's return value.
                            if (delegate == null) {
                                throw new IllegalStateException();
                            }
                            return delegate.handleMessage(msg);
                    }
                    break;
                case MSG_RESUME:
                    if (!state.isActive()) {
                        break;
                    }
                    // Evaluates the retry check of the step that failed; when there is none,
                    // resuming simply advances to the next step.
                    ApConfigStep step = currentStep;
                    ConnectCheck guard = step.retryCheck;
                    if (guard != null) {
                        if (guard.checkCondition()) {
                            configThreadHandler.post(new CompleteRunnable(guard));
                        } else {
                            configThreadHandler.post(new ErrorRunnable(guard));
                        }
                    } else {
                        step.onStepSuccess();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        /** Connects the device channel and blocks until the connection attempt finishes. */
        public final boolean connectDeviceChannel() {
            // Runs on the config thread and waits with no timeout, so the thread stays blocked
            // until the listener releases the latch. The channel is created once, with TLS when
            // the UDP version is 4 or more, and reused; each call adds another listener to it.
            final CountDownLatch connected = new CountDownLatch(1);
            CountDownListener listener = new CountDownListener(this, connected);

            if (deviceSocket == null) {
                deviceSocket = new DeviceChannel(device.getDeviceSN(), device.getDeviceID(),
                        scanResult.getConnectWiFiVersion(), (scanResult.getUdpVersion() >= 4));
            }

            deviceSocket.addStateListener(listener);
            deviceSocket.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());

            try {
                connected.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the result then comes from isConnected at
                // that moment.
                e.printStackTrace();
            }

            // The return value reflects the channel itself, not the listener, so a channel that
            // was already connected reports true.
            return deviceSocket.isConnected();
        }
    }
}
