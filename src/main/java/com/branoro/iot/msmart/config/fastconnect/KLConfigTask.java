/*
 * Runs quick-connect device configuration as a chain of three steps on a dedicated handler thread.
 * The steps connect the phone to the router, start a broadcast carrying the router SSID, password
 * and a random code array, then search the LAN for the device. startConfig links the ConfigStep
 * list and posts the first step as MSG_STEP; handleMessage performs each step and calls
 * dispatchNext, which posts the following step or, after the last one, completes the task. The
 * inherited state gates everything: steps run only while it is running, and a resumable failure
 * moves it to waiting until resume. Completion, stop or a non-resumable failure releases the
 * Wi-Fi, broadcast and search resources and quits the thread. Progress, error and completion
 * reports are posted to the inherited handler as runnables.
 */
package com.branoro.iot.msmart.config.fastconnect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.AbstractDeviceConfig;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.config3.RandomCodeManager;
import com.branoro.iot.msmart.config.discovery.LocalScanTask;
import com.branoro.iot.msmart.config.discovery.SmartConfigTask;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.broadcast.BroadcastSender;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;
import com.branoro.iot.msmart.wifi.WifiConnector;
import com.branoro.iot.msmart.wifi.NetworkManager;

/**
 * 快连配网任务
 */
public class KLConfigTask extends AbstractDeviceConfig {
    /**
     * 配网过程消息类型
     */
    public static final int MSG_STEP = 1;
    /**
     * MSG_STEP messages carry the ConfigStep to run in msg.obj; MSG_RESUME carries nothing and
     * makes the handler advance from the current step.
     */
    public static final int MSG_RESUME = 2;
    /**
     * Application context taken from the caller's params in startConfig and handed to the device
     * search task.
     */
    public Context appContext;
    /**
     * Set only by onConfigParams, and only for DeviceKLConfigParams. Steps read it and also update
     * it, for example routerBSSID after a successful connect.
     */
    public DeviceKLConfigParams configParams;
    public BroadcastSender broadcastSender;
    /**
     * Created anew each time the FIND_DEVICE_IN_ROUTER step runs, so it stays null until then;
     * cancelled in clearCallback.
     */
    public SmartConfigTask deviceSearchTask;
    /**
     * Handler on the task's own thread; step work runs here one message at a time, in the order
     * the messages were posted.
     */
    public Handler configHandler;
    /**
     * Obtained from the NetworkManager singleton in the constructor and released in clearCallback.
     */
    public WifiConnector wifiController;
    /**
     * Written on the config thread whenever a MSG_STEP message is handled and read from other
     * threads, for example in onStepFailed, which is why it is volatile.
     */
    public volatile ConfigStep currentStep; // 跟踪配网状态
    public MSDevice device;    // 配网设备详细信息

    /**
     * Each task starts its own HandlerThread, whose looper is quit in clearCallback; because
     * startConfig also refuses any state but idle, a task instance runs at most one configuration.
     */
    public KLConfigTask() {
        HandlerThread configThread = new HandlerThread("ConfigThread");
        configThread.start();
        configHandler = new Handler(configThread.getLooper(), new RouterStepHandler());
        broadcastSender = new BroadcastSender();
        state = ConfigState.STATE_IDLE;
        wifiController = NetworkManager.getInstance().getWifiConnector();
    }

    /**
     * The static helpers below let the inner classes read and write the task's fields and call its
     * private methods; the several readState variants all return the same state field.
     */
    public static ConfigStep setCurrentStep(KLConfigTask task, ConfigStep step) {
        task.currentStep = step;
        return step;
    }

    public static MSDevice getDevice(KLConfigTask task) {
        return task.device;
    }

    public static MSDevice setDevice(KLConfigTask task, MSDevice device) {
        task.device = device;
        return device;
    }

    public static void failStep(KLConfigTask task, MSErrorMessage error, boolean resumeable) {
        task.onStepFailed(error, resumeable);
    }

    public static ConfigState readState(KLConfigTask task) {
        return task.state;
    }

    public static void notifyStep(KLConfigTask task, ConfigStep step) {
        task.notifyStepUpdate(step);
    }

    public static ConfigStep getCurrentStep(KLConfigTask task) {
        return task.currentStep;
    }

    public static ConfigState readStateForResume(KLConfigTask task) {
        return task.state;
    }

    public static DeviceKLConfigParams readConfigParams(KLConfigTask task) {
        return task.configParams;
    }

    public static ConfigState readStateForStop(KLConfigTask task) {
        return task.state;
    }

    public static BroadcastSender getBroadcastSender(KLConfigTask task) {
        return task.broadcastSender;
    }

    public static ConfigState readStateForCheck(KLConfigTask task) {
        return task.state;
    }

    public static ConfigState readStateForResult(KLConfigTask task) {
        return task.state;
    }

    public static Context getAppContext(KLConfigTask task) {
        return task.appContext;
    }

    public static void completeConfig(KLConfigTask task) {
        task.onConfigComplete();
    }

    public static Handler getHandler(KLConfigTask task) {
        return task.configHandler;
    }

    /**
     * Params of any other type are ignored, which leaves configParams unchanged.
     */
    @Override
    public final void onConfigParams(MSDeviceConfigParams params) {
        if (params instanceof DeviceKLConfigParams) {
            configParams = (DeviceKLConfigParams) params;
        }
    }

    /**
     * Only valid after a resumable failure has left the task waiting. MSG_RESUME makes the handler
     * call dispatchNext on the current step, so configuration continues with the step after the
     * one that failed rather than repeating it.
     */
    @Override
    public final synchronized void resume() {
        if (ConfigState.STATE_WAITING != state) {
            throw new IllegalStateException("MSDevice kl config is not waiting,can not resume it!");
        }

        SdkLogger.logInfo("Resume KL configuration!");

        // The state must be running before the message is sent, because handleMessage drops every
        // message while the task is not running.
        state = ConfigState.STATE_RUNNING;

        configHandler.sendEmptyMessage(MSG_RESUME);
    }

    @Override
    public final synchronized void startConfig(MSDeviceConfigParams configParams, MSProgressCallback<MSDevice,
            MSDeviceConfigStep> callback) {
        if (ConfigState.STATE_IDLE != state) {
            throw new IllegalStateException("Config task has been stopped and destroyed!");
        }

        // The params must be a DeviceKLConfigParams, because the lines below read
        // this.configParams, which onConfigParams sets only for that type.
        SdkLogger.logInfo("Start KL configuration: " + configParams.toString());

        appContext = configParams.getContext().getApplicationContext();

        onConfigParams(configParams);

        // A random code array is generated up front only when a router password is given; the
        // broadcast step rebuilds it from the BSSID the phone actually connected to.
        if (!TextUtils.isEmpty(this.configParams.routerPassword)) {
            // 生成随机数组
            this.configParams.setRandomCodeArray(
                    RandomCodeManager.getInstance().generateRandomArray(this.configParams.routerBSSID,
                    this.configParams.routerPassword));
        }
        // The device is created before the steps are built, because each ConfigStep constructor
        // reads the task's device.
        device = new MSDevice();
        device.setDeviceSSID(this.configParams.deviceSSID);

        setCallback(callback);

        state = ConfigState.STATE_RUNNING;
        // 配网流程的逻辑步骤，按要求依次执行。
        final ConfigStep step1 = new ConfigStep(MSConfigStepName.CONNECT_ROUTER, 0);
        final ConfigStep step2 = new ConfigStep(MSConfigStepName.SEND_MSC_BROADCAST, 0);
        final ConfigStep step3 = new ConfigStep(MSConfigStepName.FIND_DEVICE_IN_ROUTER, 0);
        // 通过链表的方式将配网流程的逻辑步骤串联起来
        step1.next = step2;
        step2.next = step3;
        step3.next = null;
        // 流程开始，把第一步设置为当前步骤
        currentStep = step1;
        // numberSteps(0) numbers the three steps 1, 2 and 3 and returns 3, and propagateState(3)
        // writes that total into every step, so each one reports as step n of 3.
        currentStep.propagateState(currentStep.numberSteps(0));  // 把配网总步骤数更新到每一步
        // 配网流程开始，把消息发到子线程中执行
        Message msg = configHandler.obtainMessage(MSG_STEP, currentStep);
        configHandler.sendMessage(msg);
    }

    @Override
    public final synchronized void stop() {
        // Marks the task stopped, so handleMessage and the running checks made after the Wi-Fi
        // connect call stop further steps, then releases resources through clearCallback.
        SdkLogger.logInfo("Stop KL configuration!");

        this.state = ConfigState.STATE_STOPPED;

        clearCallback();
    }

    private synchronized void notifyStepUpdate(ConfigStep step) {
        // Reports on the inherited handler rather than on configHandler, reading the callback
        // under the task's lock.
        SdkLogger.logInfo("Device kl config step update: " + step.getStepName());
        final MSProgressCallback<MSDevice, MSDeviceConfigStep> updatedCallback = this.getCallback();
        handler.post(new ProgressUpdateTask(this, updatedCallback, step));
    }

    /**
     * 配网步骤失败
     * @param error  错误原因
     * @param resumeable true 则配网失败可继续
     */
    private synchronized void onStepFailed(MSErrorMessage error, boolean resumeable) {
        // A resumable failure leaves the task waiting with its callback and resources in place so
        // resume can continue; otherwise the state becomes error and everything is released.
        SdkLogger.logInfo("Device kl config step " + currentStep.getStepName() + "failed: " + error.toString());

        state = resumeable ? ConfigState.STATE_WAITING : ConfigState.STATE_ERROR;

        // The callback is read before clearCallback runs below, so the posted report gets the
        // callback held at this point.
        final MSProgressCallback<MSDevice, MSDeviceConfigStep> updatedCallback = this.getCallback();
        handler.post(new ErrorReportTask(this, updatedCallback, error));

        if (!resumeable) {
            clearCallback();
        }
    }

    private synchronized void onConfigComplete() {
        // Reached from dispatchNext when the current step has no successor.
        SdkLogger.logInfo("Device kl config step complete ");

        state = ConfigState.STATE_COMPLETE;
        // As in onStepFailed, the callback is read before clearCallback so the posted
        // CompleteNotifier receives it.
        final MSProgressCallback<MSDevice, MSDeviceConfigStep> updatedCallback = this.getCallback();
        handler.post(new CompleteNotifier(this, updatedCallback));
        clearCallback();
    }

    /**
     * 停止配网相关任务并清除回调
     */
    @Override
    public final void clearCallback() {
        // Each reference is checked before use; deviceSearchTask in particular stays null until
        // the search step has run.
        if (null != broadcastSender) {
            broadcastSender.stop();
        }
        if (null != wifiController) {
            wifiController.release();
        }
        if (null != deviceSearchTask) {
            deviceSearchTask.cancel();
        }
        // Pending step and resume messages are dropped and the looper quits, so no further step
        // runs on the config thread and later messages posted to configHandler are not delivered.
        if (configHandler != null) {
            configHandler.removeMessages(MSG_STEP);
            configHandler.removeMessages(MSG_RESUME);
            configHandler.getLooper().quit();
        }
        super.clearCallback();
    }

    @Override
    public final MSDeviceConfigParams getParams() {
        return this.configParams;
    }

    /**
     * @功能: 快连配网的步骤
     */
    public final class ConfigStep extends MSDeviceConfigStep {
        public StepAction action;      // 步骤关联的检查动作
        public ConfigStep next;        // 下一配网步骤
        /**
         * The enclosing task; dispatchNext locks on it, which is the same monitor used by the
         * task's synchronized methods.
         */
        public KLConfigTask owner;
        public int retryCount;     // 剩余重试次数

        public ConfigStep(MSConfigStepName name, int retryCount) {
            // The step number and total are filled in by numberSteps and propagateState once the
            // chain has been linked.
            super(0, 0, name);
            owner = KLConfigTask.this;
            this.retryCount = retryCount;
            device = KLConfigTask.this.device;
        }

        /**
         * 把配网总步骤数写入当前及后续每一步
         * @param prePropagateTarget 配网步骤总数量
         */
        public final void propagateState(final int prePropagateTarget) {
            // Walks from this step to the end of the chain; steps before this one are not touched.
            ConfigStep next = this;
            int target = prePropagateTarget;
            do {
                next.total = target;
                next = next.next;
            } while (null != next);
        }

        /**
         * Decrements the remaining retries and reports whether one was available, never leaving
         * the count below zero. With 2 left it becomes 1 and returns true; with 0 it goes to -1,
         * is reset to 0 and returns false.
         */
        public final boolean consumeRetry() {
            if (--retryCount < 0) {
                retryCount = 0;
                return false;
            }
            return true;
        }

        /**
         * Posts the step after this one, not this step itself, since it only calls dispatchNext.
         */
        public final void start() {
            dispatchNext();
        }

        /**
         * Assigns consecutive numbers from start + 1 along the chain and returns the last number
         * used, which equals start plus the chain length.
         */
        public final int numberSteps(int start) {
            ConfigStep node = this;

            do {
                ++start;
                node.step = start;
                node = node.next;
            } while (null != node);

            return start;
        }

        /**
         * Called once a step's work has succeeded. With no following step the whole configuration
         * completes; otherwise the next step is posted as MSG_STEP and the handler makes it
         * current. The task's monitor is held throughout, the same monitor its synchronized
         * methods use.
         */
        public final void dispatchNext() {
            synchronized (owner) {
                if (null == next) {
                    completeConfig(owner);
                } else {
                    Message message = getHandler(owner).obtainMessage(MSG_STEP, next);
                    getHandler(owner).sendMessage(message);
                }
            }
        }
    }

    /**
     * Abstract check whose matches result decides which notifier runCheck posts to the config
     * thread.
     */
    public abstract class StepAction {
        public KLConfigTask owner;
        public MSCallback callback;

        public StepAction() {
            owner = KLConfigTask.this;
        }

        public abstract boolean matches();

        /**
         * Evaluates matches on the calling thread, then posts CompleteNotifyTask on a match and
         * ErrorNotifyTask otherwise, both on configHandler.
         */
        public final void runCheck() {
            if (this.matches()) {
                getHandler(owner).post(new CompleteNotifyTask(this));
            } else {
                getHandler(owner).post(new ErrorNotifyTask(this));
            }
        }

        public final void setCallback(MSCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Checks that the phone is currently connected to the given Wi-Fi SSID, comparing the two
     * names without quotes and ignoring case.
     */
    public final class SsidMatchStep extends StepAction {
        public final String ssid;
        public KLConfigTask stepOwner;

        public SsidMatchStep(String ssid) {
            super();
            stepOwner = KLConfigTask.this;
            this.ssid = ssid;
        }

        @Override
        public final boolean matches() {
            // Missing connection info or an empty SSID counts as no match.
            WifiInfo info = stepOwner.wifiController.getConnectionInfo();
            if (null != info && !TextUtils.isEmpty(info.getSSID())) {
                String currentSsid = HttpResponse.unquote(info.getSSID()).toLowerCase();
                String targetSsid = HttpResponse.unquote(this.ssid).toLowerCase();
                // A target ending in xxxx (in any case) is treated as a pattern: only the part up
                // to and including its last underscore must prefix the current SSID, so a target
                // of net_xxxx accepts net_a1b2. Without an underscore the prefix is empty and any
                // SSID matches. All other targets need an exact match.
                return targetSsid.endsWith("xxxx")
                        ? currentSsid.startsWith(targetSsid.substring(0, targetSsid.lastIndexOf("_") + 1))
                        : currentSsid.equals(targetSsid);
            } else {
                return false;
            }
        }
    }

    /**
     * 查找设备过滤器
     */
    public final class ScanResultFilter implements LocalScanTask.DeviceFilter {
        /**
         * Decides whether a LAN scan result is the device being configured, by comparing it with
         * the user's device SSID and the random code string in configParams.
         */
        public KLConfigTask owner = KLConfigTask.this;

        /**
         * The rules depend on the result's UDP version, and any version other than 0 to 3 is
         * rejected. Branches that break share the final case-insensitive comparison of userValue
         * and scanValue; the other branches return their own verdict.
         */
        @Override
        public final boolean accept(final MSDeviceScanResult scanResult) {
            String userValue;
            String scanValue;
            switch (scanResult.getUdpVersion()) {
                // Version 0 results match by device SSID only, so both the user's SSID and the
                // scanned SSID must be present.
                case 0:
                    SdkLogger.logDebug("Find first generation device in LAN");
                    if (TextUtils.isEmpty(readConfigParams(owner).deviceSSID) || TextUtils.isEmpty(scanResult.getDeviceSSID())) {
                        return false;
                    }

                    SdkLogger.logInfo("User device SSID: " + readConfigParams(owner).deviceSSID + " scan device type: " + scanResult.getDeviceSSID());
                    userValue = readConfigParams(owner).deviceSSID;
                    scanValue = scanResult.getDeviceSSID();
                    break;
                case 1: {
                    SdkLogger.logInfo("Find second generation device in LAN");
                    String userRandom = readConfigParams(owner).randomCodeStr;
                    String randomCode = scanResult.getRandomCode();
                    // Without a user device SSID, only the first four characters of the two random
                    // codes are compared; substring then needs both codes to be at least four
                    // characters long.
                    if (TextUtils.isEmpty(readConfigParams(owner).deviceSSID)) {
                        if (TextUtils.isEmpty(userRandom) || TextUtils.isEmpty(randomCode)) {
                            return false;
                        }

                        SdkLogger.logInfo("User random str: " + userRandom + " scan random str: " + randomCode);
                        userValue = userRandom.substring(0, 4);
                        scanValue = scanResult.getRandomCode().substring(0, 4);
                        break;
                    }

                    // A user SSID not ending in xxxx is compared with the scanned SSID as a whole.
                    if (!readConfigParams(owner).deviceSSID.toLowerCase().endsWith("xxxx")) {
                        SdkLogger.logInfo("User device SSID: " + readConfigParams(owner).deviceSSID + " scan device " +
                                "type: " + scanResult.getDeviceSSID());
                        userValue = readConfigParams(owner).deviceSSID;
                        scanValue = scanResult.getDeviceSSID();
                        break;
                    }

                    if (TextUtils.isEmpty(userRandom) || TextUtils.isEmpty(randomCode)) {
                        return false;
                    }

                    // For an xxxx SSID the device type is taken from both SSIDs. With no user
                    // type, the random code prefix alone decides; otherwise the type and the code
                    // prefix must both match.
                    String userType = HttpResponse.getTypeFromSsid(readConfigParams(owner).deviceSSID);
                    String scanType = HttpResponse.getTypeFromSsid(scanResult.getDeviceSSID());
                    SdkLogger.logInfo("User device type: " + userType + " scan device type: " + scanType);
                    if (TextUtils.isEmpty(userType)) {
                        userValue = userRandom.substring(0, 4);
                        scanValue = scanResult.getRandomCode().substring(0, 4);
                        break;
                    }

                    SdkLogger.logInfo("User random str: " + userRandom + " scan random str: " + randomCode);
                    boolean typeMatched = userType.equalsIgnoreCase(scanType);
                    boolean codeMatched = !TextUtils.isEmpty(userRandom)
                            && userRandom.substring(0, 4).equalsIgnoreCase(randomCode.substring(0, 4));
                    return typeMatched && codeMatched;
                }
                // Versions 2 and 3 follow the version 1 rules, but compare the whole random code
                // string instead of its first four characters.
                case 2:
                case 3: {
                    SdkLogger.logDebug("Find third generation device in LAN");
                    userValue = readConfigParams(owner).randomCodeStr;
                    String randomCode = scanResult.getRandomCode();
                    if (TextUtils.isEmpty(readConfigParams(owner).deviceSSID)) {
                        if (TextUtils.isEmpty(userValue) || TextUtils.isEmpty(randomCode)) {
                            return false;
                        }

                        SdkLogger.logInfo("User random str: " + userValue + " scan random str: " + randomCode);
                        scanValue = scanResult.getRandomCode();
                        break;
                    }

                    if (!readConfigParams(owner).deviceSSID.toLowerCase().endsWith("xxxx")) {
                        SdkLogger.logInfo("User device SSID: " + readConfigParams(owner).deviceSSID + " scan device " +
                                "type: " + scanResult.getDeviceSSID());
                        userValue = readConfigParams(owner).deviceSSID;
                        scanValue = scanResult.getDeviceSSID();
                        break;
                    }

                    if (TextUtils.isEmpty(userValue) || TextUtils.isEmpty(randomCode)) {
                        return false;
                    }

                    String userType = HttpResponse.getTypeFromSsid(readConfigParams(owner).deviceSSID);
                    String scanType = HttpResponse.getTypeFromSsid(scanResult.getDeviceSSID());
                    SdkLogger.logInfo("User device type: " + userType + " scan device type: " + scanType);
                    if (TextUtils.isEmpty(userType)) {
                        scanValue = scanResult.getRandomCode();
                        break;
                    }

                    SdkLogger.logInfo("User random str: " + userValue + " scan random str: " + randomCode);
                    boolean typeMatched = userType.equalsIgnoreCase(scanType);
                    boolean codeMatched = scanResult.getRandomCode().equalsIgnoreCase(userValue);
                    return typeMatched && codeMatched;
                }
                default:
                    return false;
            }

            // The comparison ignores case, so SSIDs or codes that differ only in letter case still
            // match.
            return userValue.equalsIgnoreCase(scanValue);
        }
    }

    /**
     * 配网步骤消息处理
     */
    public final class RouterStepHandler implements Handler.Callback {
        /**
         * Message callback for configHandler; every step runs here on the config thread.
         */
        public final KLConfigTask owner = KLConfigTask.this;

        /**
         * Builds and runs the same device search as the FIND_DEVICE_IN_ROUTER case in
         * handleMessage.
         */
        private void findDeviceInRouter() {
            deviceSearchTask = new SmartConfigTask(true);
            deviceSearchTask.setContext(getAppContext(KLConfigTask.this)).setSsid(getDevice(KLConfigTask.this).getDeviceSN())
                    .setPassword(readConfigParams(KLConfigTask.this).randomCodeStr).setTimeout(1000 * 90)
                    .setDeviceFilter(new ScanResultFilter()).setSilent(true).setCallback(new FindDeviceCallback(this));
            deviceSearchTask.run();
        }
        /**
         * Same connect logic as the CONNECT_ROUTER case in handleMessage: it rejects open or EAP
         * security, connects, then branches on the result code.
         */
        private void connectRouter() {
            if (!TextUtils.isEmpty(readConfigParams(KLConfigTask.this).routerSecurityParams) && !readConfigParams(KLConfigTask.this).routerSecurityParams.toLowerCase().contains("eap")) {
                int result = wifiController.connect(readConfigParams(KLConfigTask.this).routerSSID, readConfigParams(KLConfigTask.this).routerBSSID,
                        readConfigParams(KLConfigTask.this).routerSecurityParams, readConfigParams(KLConfigTask.this).routerPassword, false, true, null);
                if (readStateForStop(KLConfigTask.this).isRunning()) {
                    if (0 == result) {
                        WifiInfo info = wifiController.getConnectionInfo();
                        String bssid = null == info ? null : info.getBSSID();
                        if (!TextUtils.isEmpty(bssid)) {
                            readConfigParams(KLConfigTask.this).routerBSSID = bssid;
                        }

                        getCurrentStep(KLConfigTask.this).dispatchNext();
                    } else {
                        SsidMatchStep matchStep = new SsidMatchStep(readConfigParams(KLConfigTask.this).routerSSID);
                        matchStep.setCallback(new BssidCaptureCallback(this));
                        MSErrorMessage error;
                        if (-3 == result) {
                            error = new MSErrorMessage(MSErrorCode.KLConfigErrorCode.CODE_CONNECT_ROUTER_PWD_WRONG, "Router password wrong", null);
                            failStep(KLConfigTask.this, error, false);
                            return;
                        }

                        if (-2 == result) {
                            error = new MSErrorMessage(MSErrorCode.KLConfigErrorCode.CODE_CONNECT_ROUTER_TIMEOUT, "Router password wrong", null);
                            failStep(KLConfigTask.this, error, true);
                            return;
                        }

                        error = new MSErrorMessage(MSErrorCode.KLConfigErrorCode.CODE_CONNECT_ROUTER_FAILED, "Router connect failed", null);
                        failStep(KLConfigTask.this, error, true);
                    }
                }
            } else {
                SdkLogger.logWarn("Router security type unsupported: " + readConfigParams(KLConfigTask.this).routerSecurityParams);
                final MSErrorMessage error = new MSErrorMessage(MSErrorCode.KLConfigErrorCode.CODE_CONNECT_ROUTER_SECURITY_UNSUPPORTED,
                        "Router security type unsupported", null);
                failStep(KLConfigTask.this, error, false);
            }
        }
        /**
         * Same work as the SEND_MSC_BROADCAST case in handleMessage: it rebuilds the random codes,
         * starts the broadcast, then advances.
         */
        private void sendMulticast() {
            try {
                readConfigParams(KLConfigTask.this).setRandomCodeArray(RandomCodeManager.getInstance()
                        .generateRandomArray(readConfigParams(KLConfigTask.this).routerBSSID, readConfigParams(KLConfigTask.this).routerPassword));
                getBroadcastSender(KLConfigTask.this).start(readConfigParams(KLConfigTask.this).routerSSID, readConfigParams(KLConfigTask.this)
                        .routerPassword, readConfigParams(KLConfigTask.this).randomCodeArray);
                getCurrentStep(KLConfigTask.this).dispatchNext();
            } catch (Exception e) {
                e.printStackTrace();
                MSErrorMessage error = new MSErrorMessage(MSErrorCode.KLConfigErrorCode.CODE_SEND_MULTICAST_FAILED, e.getMessage(), e);
                failStep(KLConfigTask.this, error, false);
            }
        }

        /**
         * Every message is ignored while the task is not running. Returning false lets the Handler
         * fall back to its own handleMessage, which does nothing for a plain Handler, so stale
         * messages after a stop or failure are dropped.
         */
        @Override
        public final boolean handleMessage(Message msg) {
            if (readState(KLConfigTask.this).isRunning()) {
                switch (msg.what) {
                    case MSG_STEP:
                        // The step from msg.obj becomes current before it is reported, so later
                        // failures and dispatchNext refer to this step.
                        setCurrentStep(KLConfigTask.this, (ConfigStep) msg.obj);
                        notifyStep(KLConfigTask.this, getCurrentStep(KLConfigTask.this));
                        MSConfigStepName currName = getCurrentStep(KLConfigTask.this).getStepName();
                        switch (currName) {
                            case CONNECT_ROUTER:
                                DeviceKLConfigParams d = readConfigParams(KLConfigTask.this);
                                // Open networks and enterprise EAP networks are rejected before
                                // any connect attempt, as a non-resumable failure.
                                if (TextUtils.isEmpty(d.routerSecurityParams) ||
                                        d.routerSecurityParams.toLowerCase().contains("eap")) {
                                    //路由器无加密方式或为企业级(EAP)加密时不支持
                                    SdkLogger.logWarn("Router security type unsupported: " + d.routerSecurityParams);
                                    final MSErrorMessage error = new MSErrorMessage(MSErrorCode.KLConfigErrorCode.CODE_CONNECT_ROUTER_SECURITY_UNSUPPORTED,
                                            "Router security type unsupported", null);
                                    failStep(KLConfigTask.this, error, false);
                                    return true;
                                }
                                // The branches below map a result of 0 to success, -3 to the
                                // wrong-password error, -2 to the timeout error and any other
                                // value to the general connect failure.
                                int ret = wifiController.connect(d.routerSSID, d.routerBSSID, d.routerSecurityParams, d.routerPassword, false, true, null);
                                // The state is checked again because stop may have run while
                                // connect was in progress; if the task is no longer running, the
                                // result is discarded.
                                if (readStateForStop(KLConfigTask.this).isRunning()) {
                                    if (ret == 0) {
                                        // The BSSID of the actual connection replaces the
                                        // configured one, and the broadcast step derives the
                                        // random code array from it; an empty BSSID keeps the
                                        // configured value.
                                        WifiInfo info = wifiController.getConnectionInfo();
                                        String bss = null;
                                        if (null != info) {
                                            bss = info.getBSSID();
                                        }
                                        if (!TextUtils.isEmpty(bss)) {
                                            d.routerBSSID = bss;
                                        }
                                        getCurrentStep(KLConfigTask.this).dispatchNext();
                                    } else {
                                        //回调，连接wifi超时或失败的后续处理
                                        SsidMatchStep callback = new SsidMatchStep(d.routerSSID);
                                        callback.setCallback(new BssidCaptureCallback(this));
                                        MSErrorMessage error;
                                        // Resuming cannot help with a wrong password, so the task
                                        // ends; timeouts and other failures leave it waiting for
                                        // resume.
                                        if (ret == -3) {
                                            error = new MSErrorMessage( MSErrorCode.KLConfigErrorCode.
                                                    CODE_CONNECT_ROUTER_PWD_WRONG, "Router password wrong", null);
                                            failStep(KLConfigTask.this, error, false);
                                        } else if (ret == -2) {
                                            error = new MSErrorMessage(MSErrorCode.KLConfigErrorCode.
                                                    CODE_CONNECT_ROUTER_TIMEOUT, "Router password wrong", null);
                                            failStep(KLConfigTask.this, error, true);
                                        } else {
                                            error = new MSErrorMessage(MSErrorCode.KLConfigErrorCode.
                                                    CODE_CONNECT_ROUTER_FAILED, "Router connect failed", null);
                                            failStep(KLConfigTask.this, error, true);
                                        }
                                    }
                                }
                                return true;
                            case SEND_MSC_BROADCAST:
                                try {
                                    // The random code array is rebuilt from the router BSSID,
                                    // which the connect step may have updated, before the
                                    // broadcast starts.
                                    readConfigParams(KLConfigTask.this).setRandomCodeArray(RandomCodeManager.getInstance().generateRandomArray(
                                            readConfigParams(KLConfigTask.this).routerBSSID, readConfigParams(KLConfigTask.this).routerPassword));
                                    // 发送广播前设置随机数
                                    getBroadcastSender(KLConfigTask.this).start(readConfigParams(KLConfigTask.this).routerSSID, readConfigParams(KLConfigTask.this).routerPassword,
                                            readConfigParams(KLConfigTask.this).randomCodeArray);
                                    // The sender is not stopped here; clearCallback stops it.
                                    getCurrentStep(KLConfigTask.this).dispatchNext();
                                } catch (Exception e) {
                                    // Any exception while building the codes or starting the
                                    // broadcast ends the task as a non-resumable failure.
                                    e.printStackTrace();
                                    MSErrorMessage error = new MSErrorMessage(MSErrorCode.KLConfigErrorCode.
                                            CODE_SEND_MULTICAST_FAILED, e.getMessage(), e);
                                    failStep(KLConfigTask.this, error, false);
                                }
                                return true;
                            case FIND_DEVICE_IN_ROUTER:
                                // A fresh search task is built for each search step, passing the
                                // device SN as its SSID, the random code string as its password, a
                                // timeout value of 90 * 1000 and the ScanResultFilter above.
                                deviceSearchTask = new SmartConfigTask(true);
                                deviceSearchTask
                                        .setContext(getAppContext(KLConfigTask.this))
                                        .setSsid(getDevice(KLConfigTask.this).getDeviceSN())
                                        .setPassword(readConfigParams(KLConfigTask.this).randomCodeStr)
                                        .setTimeout(90 * 1000)
                                        .setDeviceFilter(new ScanResultFilter())
                                        .setSilent(true)
                                        .setCallback(new FindDeviceCallback(this));
                                // Unlike the other steps, this case does not call dispatchNext
                                // itself; it falls through to default and returns true.
                                deviceSearchTask.run();
                            default:
                                return true;
                        }
                    // Sent by resume; it advances past the step that failed by calling
                    // dispatchNext on it.
                    case MSG_RESUME:
                        if (readStateForResume(KLConfigTask.this).isRunning()) {
                            getCurrentStep(KLConfigTask.this).dispatchNext();
                            return true;
                        }
                    default:
                        return true;
                }
            }
            return false;
        }
    }
}
