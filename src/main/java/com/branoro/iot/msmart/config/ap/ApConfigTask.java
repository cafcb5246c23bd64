/*
 * Runs a device AP-mode network configuration as a chain of steps on its own HandlerThread.
 * startConfig checks its inputs, moves state from IDLE to RUNNING, takes the steps from the
 * subclass's createSteps and posts the first. handleMessage then makes each posted step current,
 * reports it as progress and passes it to dispatchStep, and a posted null step ends the run
 * through notifyComplete. Step errors reach onStepFailed through ApConfigStepListener, which
 * leaves the task WAITING for resume() or ends it with release(). The discovery helpers share
 * startTime, wanStartTime, elapsedTime and errorCode with the watchdog and with the LAN and WAN
 * result callbacks.
 */
package com.branoro.iot.msmart.config.ap;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.ThreadPools;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.common.utils.WifiUtils;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config.callback.ConfigCallback;
import com.branoro.iot.msmart.config.callback.ErrorCallback;
import com.branoro.iot.msmart.config.callback.MSFindLanDeviceCallback;
import com.branoro.iot.msmart.config.callback.MSFindWanDeviceCallback;
import com.branoro.iot.msmart.config.discovery.LocalScanTask;
import com.branoro.iot.msmart.config.discovery.RandomCodeTask;
import com.branoro.iot.msmart.config.discovery.WanDeviceFinder;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.entity.MSErrorType;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;
import com.branoro.iot.msmart.apconfig.ApConfigStep;
import com.branoro.iot.msmart.wifi.NetworkManager;
import com.branoro.iot.msmart.wifi.WifiConnector;

import java.util.Map;

public abstract class ApConfigTask {
    /**
     * Message what meaning "run this step": the step travels in obj, and a null obj means the
     * sequence is finished.
     */
    public static int stepMessage = 1;
    /**
     * Message what that makes handleMessage call resume() on the current step; it carries no
     * object.
     */
    public static int resumeMessage = 2;
    public Context context;
    public MSDevice device;
    /**
     * Written on the handler thread in handleMessage and read from the watchdog and other threads,
     * hence volatile.
     */
    public volatile ApConfigStep currentStep;
    /**
     * Cleared by release(), so every notification goes through getCallback() with a null check and
     * is skipped once the task is released.
     */
    public volatile ConfigCallback<MSDevice, MSDeviceConfigStep> stepCallback;
    public MSDeviceApConfigParams apConfigParams;
    public LocalScanTask lanFinder;
    public WanDeviceFinder wanFinder;
    /**
     * Created only when a router connect fails; it runs on its own Thread, and release() stops it.
     */
    public RandomCodeTask wifiReconnector;
    public WifiConnector wifiConnector;
    /**
     * Bound to the looper of the task's private thread; release() quits that looper and sets this
     * to null, which the watchdog helpers check before use.
     */
    public Handler handler;
    public ErrorCallback stepListener;
    /**
     * Runtime class name, so log lines name the concrete subclass.
     */
    public String logTag = getClass().getName();
    public volatile ConfigState state = ConfigState.STATE_IDLE;
    /**
     * Discovery budget in milliseconds that is shared across restarts: each LAN or WAN finder is
     * given lanTimeout - elapsedTime, so after 30000 ms already spent a new finder gets 60000 ms.
     */
    public static final int lanTimeout = 90000;

    /**
     * Set when the WAN finder's online listener fires and 0 until then; the watchdog judges a
     * stall by how long ago it was set.
     */
    public long startTime = 0;
    /**
     * Set only by the first findWanDevice call, so watchdog restarts measure elapsed time from the
     * original search start.
     */
    public long wanStartTime = 0;
    /**
     * Milliseconds of the discovery budget already used; the watchdog writes it before it restarts
     * a search.
     */
    public int elapsedTime = 0;
    public MSDeviceScanResult scanResult;
    /**
     * Code reported when WAN discovery fails. It starts as the STA-mode find timeout and is
     * replaced by handleWanFindResult or LanDeviceCallback as discovery goes on.
     */
    public int errorCode = MSErrorCode.ApConfigErroCode.CODE_FIND_DEVICE_IN_STAMODE_TIMEOUT;
    public boolean isReconnect = false;


    /**
     * Starts the handler thread at once, so each instance holds a live thread until release()
     * quits its looper.
     */
    public ApConfigTask() {
        initHandler();
        wifiConnector = NetworkManager.getInstance().getWifiConnector();
    }

    private void initHandler() {
        HandlerThread apConfigThread = new HandlerThread("APConfigThread");
        apConfigThread.start();
        // handleMessage serves as the Handler.Callback and always returns true, so the handler
        // does no further processing of these messages.
        this.handler = new Handler(apConfigThread.getLooper(), this::handleMessage);
        // The listener given to steps; it routes their failures to onStepFailed and their results
        // back onto this handler.
        this.stepListener = new ApConfigStepListener(this);
    }

    private boolean handleMessage(Message msg) {
        // Messages still queued after the task stops running are consumed without effect.
        if (!state.isRunning()) {

            return true;
        }
        if (msg.what == resumeMessage) {
            if (!state.isRunning()) {

                return true;
            }
            // Continues the step that a recoverable failure paused; resume() has already switched
            // state back to RUNNING before posting this message.
            currentStep.resume();
        } else if (msg.what == stepMessage) {


            ApConfigStep step = (ApConfigStep) msg.obj;
            // A null step is the end-of-sequence signal, for example from
            // ApConfigStepListener.onResult(null).
            if (null == step) {
                notifyComplete();

                return true;
            }
            // The step becomes current and gets the device before progress is reported, so the
            // watchdog and isStepReady see the step that is about to run.
            currentStep = step;
            currentStep.setMSDevice(device);


            notifyProgress(currentStep);
            dispatchStep(currentStep);
        }

        return true;
    }

    /**
     * Posts the current step to the handler thread, so it is dispatched there rather than on the
     * caller's thread.
     */
    public final void sendStepMessage() {
        Message msg = handler.obtainMessage(stepMessage, currentStep);
        handler.sendMessage(msg);
    }

    /**
     * 由子类执行当前步骤。
     */
    public abstract void dispatchStep(ApConfigStep step);

    /**
     * Must return at least one step: startConfig throws on an empty array and always starts from
     * index 0.
     */
    public abstract ApConfigStep[] createSteps();

    /**
     * 同步方法，通知完成信息
     */
    private synchronized void notifyComplete() {
        // Synchronized together with onStepFailed, so completion and failure reports do not
        // interleave.
        SdkLogger.logInfo(logTag, "Device ap config step complete ");
        // COMPLETE is set before the callback fires, but release() below replaces it with STOPPED.
        state = ConfigState.STATE_COMPLETE;
        ConfigCallback callback = getCallback();
        if (callback != null) {
            callback.onSuccess(device);
        }

        /**
         *  申请回调后清除本地缓存接口回调对象callback
         */
        release();
    }

    /**
     * 通功能性错误同步方法
     */
    public final synchronized void onStepFailed(MSErrorMessage msErrorMessage, boolean recoverable) {
        // Recoverable failures park the task in WAITING until resume(). Others set ERROR and
        // release the task only after the callback has been told, while the callback reference
        // still exists.
        SdkLogger.logInfo(logTag, "Device ap config step " + currentStep.getStepName() + " failed: " + msErrorMessage.toString());
        state = recoverable ? ConfigState.STATE_WAITING : ConfigState.STATE_ERROR;

        ConfigCallback callback = getCallback();
        if (callback != null) {
            callback.onFailureFlagged(msErrorMessage, recoverable);
        }
        if (!recoverable) {
            release();
        }
    }

    /**
     * Only a task left WAITING by a recoverable failure can be resumed; any other state throws
     * IllegalStateException.
     */
    public void resume() {
        if (ConfigState.STATE_WAITING != state) {
            throw new IllegalStateException(
                    "MSDevice ap config is not waiting,can not resume it!");
        }
        // State must be RUNNING before the message is sent, otherwise handleMessage would discard
        // it.
        state = ConfigState.STATE_RUNNING;
        handler.sendEmptyMessage(resumeMessage);
    }


    public final ConfigCallback<MSDevice, MSDeviceConfigStep> getCallback() {
        return stepCallback;
    }

    /**
     * Accepted only while state is IDLE, which this method leaves by setting RUNNING.
     */
    public final void startConfig(MSDevice device, MSDeviceScanResult deviceScanResult,
                               MSDeviceApConfigParams apConfigParams,
                               ConfigCallback<MSDevice, MSDeviceConfigStep> callback) {

        if (device == null || deviceScanResult == null) {
            throw new IllegalStateException(
                    "msDevice is null or mDeviceScanResult is null");
        }

        if (ConfigState.STATE_IDLE != state) {
            throw new IllegalStateException("Config task has been stopped and destroyed!");
        }

        // Keeps only the application context, which lives as long as the process.
        context = apConfigParams.getContext().getApplicationContext();
        this.apConfigParams = apConfigParams;
        this.device = device;
        this.scanResult = deviceScanResult;
        state = ConfigState.STATE_RUNNING;

        ApConfigStep[] msapConfigSteps = createSteps();
        if (msapConfigSteps.length <= 0) {
            throw new IllegalStateException("msapConfigSteps is null");
        }

        // The callback is stored only after the step array has been checked.
        setStepCallback(callback);

        currentStep = msapConfigSteps[0];
        currentStep.setStep(currentStep.stepAt(0));


        if (this.scanResult != null && currentStep != null) {

            // The first step receives the discovered scan result under the key "moduleUdpInfo".
            currentStep.putExtra("moduleUdpInfo", this.scanResult);
        }

        // The first step is dispatched on the handler thread, so startConfig returns without
        // running it.
        sendStepMessage();
    }

    public final void stop() {
        state = ConfigState.STATE_STOPPED;
        release();
    }

    public void release() {

        // Set first, so callbacks that arrive during teardown see a task that is not running and
        // return early.
        state = ConfigState.STATE_STOPPED;

        // Releases the Wi-Fi connector under the same condition that makes connectRouter use its
        // connect variant without the trailing null argument.
        if (requiresWifiRelease()) {
            wifiConnector.release();
        }


        if (null != handler) {
            handler.removeMessages(stepMessage);
            handler.removeMessages(resumeMessage);
            // Also removes any watchdog runnable still waiting in the queue.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
            // Setting the handler to null makes scheduleWatchdog and cancelWatchdog no-ops and
            // makes a second release() skip this block.
            handler = null;
        }
        if (wanFinder != null) {
            wanFinder.cancel();
        }
        if (lanFinder != null) {
            lanFinder.cancel();
        }
        if (wifiReconnector != null) {
            wifiReconnector.stop();
        }

        // Dropped after all workers are cancelled, so later notifications through getCallback()
        // are skipped.
        stepCallback = null;
    }

    private void setStepCallback(ConfigCallback<MSDevice, MSDeviceConfigStep> stepCallback) {

        this.stepCallback = stepCallback;
    }

    public final void notifyProgress(MSDeviceConfigStep msDeviceConfigStep) {
        {
            ConfigCallback callback = getCallback();
            if (callback != null) {
                callback.onProgress(msDeviceConfigStep);
            }
        }
    }

    private MSDeviceApConfigParams getApConfigParams() {
        return apConfigParams;
    }

    public final void setApConfigParams(MSDeviceApConfigParams apConfigParams) {
        this.apConfigParams = apConfigParams;
    }

    /**
     * Reconnects the phone to the router named in apConfigParams. Code 0 means success; any other
     * code starts a RandomCodeTask whose outcome decides between onComplete and a reconnect error.
     */
    public final void connectRouter(MSCallback callback) {
        SdkLogger.logInfo("connectRouter params=" + apConfigParams);
        int code;
        // The connect variant follows requiresWifiRelease(), the same condition release() uses to
        // free the connector.
        boolean isReleaseWiFi = requiresWifiRelease();
        if (isReleaseWiFi) {
            SdkLogger.logDebug("releasewifi", "释放Wi-Fi连接");
            code = wifiConnector.connect(apConfigParams.routerSSID, apConfigParams.routerSecurityParams, apConfigParams.routerPassword);
        } else {
            code = wifiConnector.connect(apConfigParams.routerSSID, apConfigParams.routerSecurityParams, apConfigParams.routerPassword, null);
        }
        SdkLogger.logDebug("releasewifi", "释放Wi-Fi连接完成" + code + state.isRunning());
        // If the task stopped or failed while connect was running, the callback is never called.
        if (!state.isRunning()) {

            return;
        }


        if (code == 0) {
            SdkLogger.logDebug("releasewifi", "释放Wi-Fi连接完成" + code + state.isRunning());
            WifiInfo wifiInfo = wifiConnector.getWifiInfo();
            String bssid = wifiInfo != null
                    ? wifiInfo.getBSSID()
                    : null;

            // The router BSSID is updated only when the connection reports a non-empty one;
            // otherwise the earlier value is kept.
            if (!TextUtils.isEmpty(bssid)) {
                apConfigParams.routerBSSID = bssid;
            }

            callback.onComplete();
            return;
        }

        // The third argument tells the task whether the device already has a random code.
        wifiReconnector = new RandomCodeTask(device.getDeviceSN(), apConfigParams.randomCodeStr, !TextUtils.isEmpty(device.getRandomCode()));
        wifiReconnector.setListener((isSuccess) -> {
            if (isSuccess) {
                callback.onComplete();
            } else {
                MSErrorMessage errorMessage;
                // When the fallback also fails, the connect code is mapped: -3 gives the
                // wrong-password code, -2 the timeout code and anything else the generic failure.
                // For example, code -2 with a failed fallback yields
                // CODE_RECONNECT_ROUTER_TIMEOUT.
                if (-3 == code) {
                    errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_RECONNECT_ROUTER_PWD_WRONG, "Reconnect router password wrong", null);
                } else if (-2 == code) {
                    errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_RECONNECT_ROUTER_TIMEOUT, "Reconnect router timeout", null);
                } else {
                    errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_RECONNECT_ROUTER_FAILED, "Reconnect router connect failed", null);
                }
                callback.onError(errorMessage);
            }
        });
        // The fallback runs on a new thread, so connectRouter returns before its listener fires.
        new Thread(wifiReconnector).start();
    }

    public final boolean isStepReady() {
        return currentStep.isReady();
    }

    public final void cancelCurrentStep() {
        currentStep.cancel();
    }

    /**
     * Starts a cloud search for the device on the shared task pool and arms the watchdog; a repeat
     * call, such as after a watchdog restart, gets only the budget that remains.
     */
    public final void findWanDevice(boolean isRegister, MSFindWanDeviceCallback callback) {

        wanFinder = new WanDeviceFinder();
        // With elapsedTime 30000, for example, the finder gets 60000 ms. Other SNs are filtered
        // out case-insensitively, status codes go to handleWanFindResult, the online signal sets
        // startTime, and found devices go to WanDeviceCallback.
        wanFinder.setContext(context).setDeviceSn(device.getDeviceSN()).setRandomCode(apConfigParams.randomCodeStr).setTimeout(lanTimeout - elapsedTime).setDeviceFilter(this::matchesSn).setActiveCallback((code, message) -> handleWanFindResult(callback, code, message)).setOnlineListener((object) -> recordStartTime(object)).setDataCallback(new WanDeviceCallback(this, callback));
        // A valid random code is demanded only when registering without changing the Wi-Fi info.
        wanFinder.setForceValidRandomCode(isRegister && !apConfigParams.isChangeWiFiInfo());
        ThreadPools.getTaskPool().execute(wanFinder);
        // Recorded once, so later restarts do not reset the reference point for elapsedTime.
        if (wanStartTime <= 0) {
            wanStartTime = System.currentTimeMillis();
        }
        scheduleWatchdog();
    }

    /**
     * The argument is not used; only the moment matters, because it arms the watchdog's stall
     * check.
     */
    private void recordStartTime(Object msDevice) {
        startTime = System.currentTimeMillis();
    }

    private boolean matchesSn(String deviceSn) {
        return this.device.getDeviceSN().equalsIgnoreCase(deviceSn);
    }

    private boolean matchesScanResult(MSDeviceScanResult scanResult) {
        return scanResult.getDeviceSN().equalsIgnoreCase(this.device.getDeviceSN());
    }

    /**
     * LAN search with the same remaining budget and restart mode on; unlike the WAN search, it
     * schedules no watchdog.
     */
    public final void findLanDevice(MSFindLanDeviceCallback callback) {
        SdkLogger.logDebug(logTag, "启动局域网发现");

        lanFinder = new LocalScanTask();
        lanFinder.setContext(context).setTimeoutMillis(lanTimeout - elapsedTime).setDeviceFilter(this::matchesScanResult).setRestartMode(true).setCallback(new LanDeviceCallback(this, callback));
        ThreadPools.getTaskPool().execute(lanFinder);
    }

    private void handleWanFindResult(MSFindWanDeviceCallback callback, int errorCode, String errorMessage) {

        // 1321: 设备SN已在线
        if (errorCode == 1321) {
            this.errorCode = errorCode;
            callback.onSnOnline();
            return;
        }
        // Once the device is LAN online, later WAN status codes other than 1321 no longer replace
        // errorCode.
        if (!device.isLanOnline()) {

            this.errorCode = errorCode;
        }
    }

    private void reconnectRouter(int errCode, MSCallback callback) {
        this.wifiReconnector = new RandomCodeTask(this.device.getDeviceSN(), this.apConfigParams.randomCodeStr, !TextUtils.isEmpty(this.device.getRandomCode()));
        this.wifiReconnector.setListener((isSuccess) -> {
            if (isSuccess) {
                callback.onComplete();
            } else {
                MSErrorMessage errorMessage;
                if (-3 == errCode) {
                    errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_RECONNECT_ROUTER_PWD_WRONG, "Reconnect router password wrong", null);
                } else if (-2 == errCode) {
                    errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_RECONNECT_ROUTER_TIMEOUT, "Reconnect router timeout", null);
                } else {
                    errorMessage = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_RECONNECT_ROUTER_FAILED, "Reconnect router connect failed", null);
                }

                callback.onError(errorMessage);
            }

        });
        (new Thread(this.wifiReconnector)).start();
    }

    /**
     * Posts the shared watchdog 13000 ms ahead; does nothing after release() or when the task is
     * not running.
     */
    public final void scheduleWatchdog() {
        if (null != handler && state.isRunning()) {
            handler.postDelayed(watchdog, 13000L);
        }
    }

    public final void cancelWatchdog() {
        if (null != handler) {
            handler.removeCallbacks(watchdog);
        }
    }

    /**
     * One runnable instance per task, so removeCallbacks(watchdog) clears every pending post of
     * it.
     */
    public final Runnable watchdog = new ApConfigWatchdogRunnable(this);


    public final boolean isTls() {
        return scanResult.isTLS();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public WanDeviceFinder getWanFinder() {
        return wanFinder;
    }

    public long getWanStartTime() {
        return wanStartTime;
    }

    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * Sends a MODULELAST error record for the device to the caller, if a callback is still set,
     * with the device's map plus the current Wi-Fi info as extras.
     */
    public final void reportError(int msgId, String msg) {

        Map<String, Object> extra = device.getMap();
        extra.put("wifiinfo", WifiUtils.getWifiInfoJson());

        MSErrorInfo errorInfo = new MSErrorInfo();

        errorInfo.setErrorType(MSErrorType.MODULELAST);
        errorInfo.setErrorCode(msgId);
        errorInfo.setMsg(msg);

        ConfigCallback callback = getCallback();
        if (callback != null) {
            callback.onErrorInfo(device.getDeviceSN(), "", errorInfo, extra);
        }

    }


    /**
     * True only when the device runs API 29 or newer and the app also targets API 29 or newer;
     * both connectRouter and release() branch on it.
     */
    public static boolean requiresWifiRelease() {

        return android.os.Build.VERSION.SDK_INT >= 29 && MSClientContext.getInstance().getAppContext().getApplicationInfo().targetSdkVersion >= 29;
    }
}
