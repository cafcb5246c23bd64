/*
 * Runs a BLE device configuration as a chain of steps on a private handler thread. startConfig
 * checks the parameters, builds an MSDevice from the scan info, links the steps from the
 * subclass's createSteps through nextStep and posts the head. Each step message runs executeStep
 * on the looper, and subclasses call advanceStep or proceedToNextStep to post the next step,
 * reaching onSuccess when the chain ends. Connection events return through BleConfigInfoCallback
 * and device frames through BleDataCallback, both bound to this task. State gates all of it: posts
 * and handled messages act only while isRunning, and onSuccess, or handleFailure when not waiting,
 * ends the task through clearCallback.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.BleDeviceManager;
import com.branoro.iot.msmart.MSBleInfoCallback;
import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.callback.PacketCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.AbstractDeviceConfig;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.config3.RandomCodeManager;
import com.branoro.iot.msmart.config.ble.params.BleConfigStep;
import com.branoro.iot.msmart.config.ble.params.MSDeviceBleConfigParams;
import com.branoro.iot.msmart.devices.BleDevice;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.event.MSEvent;
import com.branoro.iot.msmart.event.MSEventCenter;
import com.branoro.iot.msmart.cert.CertVerifyManager;

public abstract class BleConfigTask extends AbstractDeviceConfig {


    public static int MSG_STEP_CHANGE = 1;
    public static int MSG_STEP_DELAYED = 2;
    public static int MSG_TIMEOUT = 3;
    /**
     * Built by startConfig from the scan info; it is attached to each step message and passed to
     * the progress and error notifications.
     */
    public MSDevice device;
    public Context context;
    /**
     * The connection in use: connectDevice caches the connecting device, connectSuccess replaces
     * it with the connected one, and disconnectDevice clears it.
     */
    public BleDevice bleDevice;
    public MSBleInfoCallback bleInfoCallback;
    public PacketCallback dataCallback;
    /**
     * Head of the linked chain right after startConfig, then the step most recently run by a step
     * message; advanceStep follows its nextStep.
     */
    public BleConfigStep currentStep;
    public Handler handler;
    /**
     * Log tag taken from the concrete subclass name, for example "StandardBleConfigTask".
     */
    public String tag = getClass().getSimpleName();
    public MSDeviceBleConfigParams bleConfigParams;

    {
        // Every instance starts its own looper thread; clearCallback quits it and startConfig
        // replaces it, so each task should reach stop, failure or success.
        HandlerThread handlerThread = new HandlerThread("BLEConfigThread");
        handlerThread.start();
        this.state = ConfigState.STATE_IDLE;
        this.handler = new Handler(handlerThread.getLooper(), msg -> BleConfigTask.this.handleStepMessage(msg));
        this.bleInfoCallback = new BleConfigInfoCallback(this);
        this.dataCallback = new BleDataCallback(this);
    }

    /**
     * Creates a new connection callback and packet callback bound to this task, the same pair the
     * instance initializer builds.
     */
    private void resetCallbacks() {
        this.bleInfoCallback = new BleConfigInfoCallback(this);
        this.dataCallback = new BleDataCallback(this);
    }

    /**
     * 入口
     */
    private void startFirstStep() {
        // Posts the step held in currentStep, which startConfig sets to the chain head; the post
        // is dropped unless the task is running.
        this.sendStepMessage(1, this.currentStep);
    }

    /**
     * Continues a start that waited for certificate setup: it posts the head step that startConfig
     * already linked, using the state and callback stored then.
     */
    public static void restartConfig(BleConfigTask task, MSDeviceConfigParams params, MSProgressCallback callback) {
        task.startFirstStep();
    }

    /**
     * Turns each byte into the char with the same code after sign extension: 0x41 gives "A", while
     * byte 0xE9 becomes char U+FFE9, so multi-byte text is not decoded.
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        for (byte value : bytes) {
            builder.append(Character.toString((char) value));
        }
        return builder.toString();
    }

    /**
     * True for a fixed set of ten codes, 3, 4, 6, 10, 11, 12, 16, 23, 24 and 33; any other value,
     * such as 5, gives false.
     */
    public static boolean isSpecialCode(int code) {
        return code == 3 || code == 4 || code == 6 || code == 10 || code == 11 || code == 12 || code == 16 || code == 23 || code == 24 || code == 33;
    }

    /**
     * Array order is run order; it must hold at least one step, since startConfig reads
     * currentStep right after linking.
     */
    public abstract BleConfigStep[] createSteps();

    /**
     * Called on the looper thread for each step message, after currentStep is updated and progress
     * is notified.
     */
    public abstract void executeStep(BleConfigStep currentStep);

    /**
     * Receives every frame the connected device sends, through BleDataCallback.
     */
    public abstract void onDataReceived(int eventId, byte[] sendarray);

    /**
     * Called from connectSuccess while running, after the packet callback has been registered on
     * the device.
     */
    public abstract void onConnected();

    /**
     * Called on the looper when a timeout posted by sendStepTimeout fires for the given step.
     */
    public abstract void onStepTimeout(BleConfigStep currentStep);


    public void prepare() {
    }

    /**
     * Resumes a task that a failure left waiting: the current step runs again.
     */
    @Override
    public void resume() {
        // Only STATE_WAITING is affected; a task in ERROR or any other state is left as it is.
        if (this.state == ConfigState.STATE_WAITING) {
            this.state = ConfigState.STATE_RUNNING;
            this.sendStepMessage(1, this.currentStep);
        }
    }

    @Override
    public final void stop() {
        SdkLogger.logInfo(this.tag, "Device ble config step stop ");
        // State changes before teardown, so any message or callback still arriving sees the task
        // as stopped and returns early.
        this.state = ConfigState.STATE_STOPPED;
        this.clearCallback();
    }

    private boolean handleStepMessage(final Message message) {
        // Messages that outlive the task are consumed without action; returning true tells Handler
        // the message was handled.
        if (!this.isRunning()) {
            return true;
        }
        int result = 1;
        try {
            result = message.what;
            // The step travels in obj; a timeout message may carry a null step, so the device is
            // attached only when one is present.
            final BleConfigStep step = (BleConfigStep) message.obj;
            if (step != null) {
                step.setMSDevice(this.device);
            }
            // what 1 runs a step, what 3 reports a timeout, and any other code does nothing.
            if (result != 1) {
                if (result == 3) {
                    this.onStepTimeout(step);
                }
            } else {
                SdkLogger.logInfo("Ble config step change " + step.getStepName().name());
                this.currentStep = step;
                this.notifyProgress((MSDeviceConfigStep) step);
                this.executeStep(step);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public void onConfigParams(final MSDeviceConfigParams msDeviceConfigParams) {
        // Parameters of any other type are ignored, leaving bleConfigParams as it was.
        if (msDeviceConfigParams instanceof MSDeviceBleConfigParams) {
            this.bleConfigParams = (MSDeviceBleConfigParams) msDeviceConfigParams;
        }
    }

    @Override
    public void startConfig(
            final MSDeviceConfigParams msDeviceConfigParams,
            final MSProgressCallback<MSDevice, MSDeviceConfigStep> callback
    ) {
        // Only an idle task starts; in any other state the call returns silently, which is why
        // CertInitRetryCallback resets the state to IDLE before calling again.
        if (this.state == ConfigState.STATE_IDLE) {
            this.onConfigParams(msDeviceConfigParams);
            SdkLogger.logInfo("Start ble configuration: " + msDeviceConfigParams.toString());
            if (msDeviceConfigParams != null) {
                // Requires scan info with a non-empty MAC; otherwise the RuntimeException below is
                // thrown.
                if (this.bleConfigParams.getMsBleScanInfo() != null && !TextUtils.isEmpty(this.bleConfigParams.getMsBleScanInfo().getMac())) {
                    if (this.bleConfigParams.getMsBleScanInfo().isMSDevice()) {
                        // The random code array is derived from BSSID and password only when a
                        // router password is given.
                        if (!TextUtils.isEmpty(this.bleConfigParams.getRouterPassword())) {
                            this.bleConfigParams.setRandomCodeArray(RandomCodeManager.getInstance().generateRandomArray(this.bleConfigParams.getRouterBSSID(), this.bleConfigParams.getRouterPassword()));
                        }
                        this.context = msDeviceConfigParams.getContext().getApplicationContext();
                        (this.device = new MSDevice()).setMac(this.bleConfigParams.getMsBleScanInfo().getMac());
                        this.device.setDeviceSSID(this.bleConfigParams.getMsBleScanInfo().getName());
                        this.device.setDeviceType(this.bleConfigParams.getMsBleScanInfo().getDeviceType());
                        this.device.setDeviceSubtype(this.bleConfigParams.getMsBleScanInfo().getDeviceSubType());
                        this.device.setBleVersion(this.bleConfigParams.getMsBleScanInfo().getProVersion());
                        // Quitting the old looper drops any messages still queued on it, so
                        // nothing from before this start can run.
                        this.handler.getLooper().quit();
                        HandlerThread handlerThread = new HandlerThread("BLEConfigThread");
                        handlerThread.start();
                        this.handler = new Handler(handlerThread.getLooper(), msg -> BleConfigTask.this.handleStepMessage(msg));
                        // RUNNING is set before any step is posted, because sendStepMessage drops
                        // posts while the task is not running.
                        this.state = ConfigState.STATE_RUNNING;
                        this.setCallback(callback);
                        final BleConfigStep[] steps = this.createSteps();
                        // Links the array into a chain: for steps A, B, C the loop sets
                        // currentStep to A, A.nextStep to B and B.nextStep to C, leaving
                        // C.nextStep as constructed.
                        for (int i = 0; i < steps.length; ++i) {
                            if (i == 0) {
                                this.currentStep = steps[0];
                            } else {
                                steps[i - 1].nextStep = steps[i];
                            }
                        }
                        this.currentStep.setConfigInfo(this.currentStep.getConfigInfo(0));
                        // Protocol version 3 needs the center certificate; without it the first
                        // step is held back, and CertVerifyCallback resumes through restartConfig
                        // once the certificate manager reports back.
                        if (this.bleConfigParams.getMsBleScanInfo().getProVersion() == 3 && !CertVerifyManager.getInstance().hasCenterCert()) {
                            SdkLogger.logError(this.tag, "cert init fail!");
                            CertVerifyManager.getInstance().setSessionCallback(new CertVerifyCallback(this, msDeviceConfigParams, callback));
                        } else {
                            this.startFirstStep();
                        }
                    } else {
                        // A scan result that is not an MSDevice fails straight through the
                        // caller's callback, and the task stays idle.
                        callback.onError(new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.BLEConfigErrorCode.CODE_BLE_BINDTYPR_UNSUPPORT), "current device is not msdevice"));
                    }
                    return;
                }
                throw new RuntimeException("MsBleScanInfo is error");
            }
            throw new RuntimeException("params is error");
        }
    }

    @Override
    public void clearCallback() {
        if (this.handler != null) {
            // removeCallbacksAndMessages(null) already covers these; quitting the looper means
            // this task cannot run steps again until startConfig creates a new one.
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
            this.handler.removeMessages(3);
            this.handler.removeCallbacksAndMessages(null);
            this.handler.getLooper().quit();
        }
        // The packet callback is detached and nulled only when a device is held; disconnectDevice
        // then clears the device itself.
        if (this.bleDevice != null && this.dataCallback != null) {
            this.bleDevice.removeListener(this.dataCallback);
            this.dataCallback = null;
        }
        this.disconnectDevice();
        // Parameters are dropped only after disconnectDevice, which still needs them to find the
        // scan info.
        this.bleConfigParams = null;
        super.clearCallback();
    }

    @Override
    public final MSDeviceConfigParams getParams() {
        return this.bleConfigParams;
    }

    public final void sendStepMessage(int what, final BleConfigStep msStep) {
        if (this.isRunning()) {
            // Queued as what 1, a step change, and run on the looper in post order.
            final Message obtainMessage = this.handler.obtainMessage(1, msStep);
            this.handler.sendMessage(obtainMessage);
        }
    }

    public final void sendStepMessageDelayed(int what, final BleConfigStep msStep, int extra) {
        if (this.isRunning()) {
            // Queued as a step change after a fixed 2000 ms delay.
            final Message obtainMessage = this.handler.obtainMessage(1, msStep);
            this.handler.sendMessageDelayed(obtainMessage, 2000L);
        }
    }

    public final void sendStepTimeout(int what, BleConfigStep msStep) {
        if (this.isRunning()) {
            final Message obtainMessage = this.handler.obtainMessage(3, msStep);
            // Posts a what 3 timeout for the step 60000 ms (one minute) ahead.
            this.handler.sendMessageDelayed(obtainMessage, 60000L);
        }
    }

    public final void removeTimeoutMessage() {
        // Cancels every pending what 3 message at once, whichever step posted it.
        this.handler.removeMessages(3);
    }

    public final void sendData(byte messageType, byte[] bytes) {
        if (this.bleDevice != null) {
            // WriteDataCallback only logs the write result, so a failed write does not change the
            // task state.
            this.bleDevice.sendCommand(messageType, bytes, new WriteDataCallback(this));
        } else {
            SdkLogger.logError(this.tag, "msBleDevice is null");
        }
    }

    public final void sendDataWithCallback(byte messageType, byte[] bytes, MSCallback callback) {
        if (this.bleDevice != null) {
            // Sends command type 102; when no device is held nothing is sent and the callback is
            // never called.
            this.bleDevice.sendCommand((byte) 102, bytes, callback);
        }
    }

    public final void advanceStep(MSConfigStepName msConfigStepName) {
        // Advances only while running and when no name is given or the name matches the current
        // step, so a late reply for an earlier step cannot move the chain. Example: with
        // currentStep BLE_GET_SN, advanceStep(BLE_CONNECT) does nothing, while
        // advanceStep(BLE_GET_SN) posts the next step.
        if ((msConfigStepName == null || (this.currentStep != null && msConfigStepName == this.currentStep.getStepName())) && this.isRunning()) {
            // The last step has no nextStep, so finishing it completes the task.
            if (this.currentStep.nextStep != null) {
                this.sendStepMessage(1, this.currentStep.nextStep);
            } else {
                this.onSuccess();
            }
        }
    }

    public final void proceedToNextStep() {
        this.advanceStep((MSConfigStepName) null);
    }

    public synchronized void handleFailure(MSErrorMessage errorMessage, final boolean waiting, boolean needRetry) {
        SdkLogger.logInfo("Device ble config step " + this.currentStep.getStepName() + " failed: " + errorMessage.toString());
        // waiting true leaves STATE_WAITING, which still counts as running, so resume can rerun
        // the current step; false sets STATE_ERROR and tears the task down below.
        this.state = (waiting ? ConfigState.STATE_WAITING : ConfigState.STATE_ERROR);
        // The tracking event carries the error code, or "stepNull" when no step is current.
        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1001, "LOGTRACKER", "transaction", "SLKNETCONFIG", "key", "APConfigError", "value", (this.currentStep == null) ? "stepNull" : Integer.toString(errorMessage.getErrorCode())));
        this.notifyError(errorMessage, this.device);
        if (!waiting) {
            this.clearCallback();
        }
    }

    /**
     * Reports a failure that ends the task: it is never left waiting.
     */
    public void reportError(int errorCode, String errorMessage) {
        this.handleFailure(new MSErrorMessage(errorCode, errorMessage), false, true);
    }

    public final void reportErrorWithRetry(int errorCode, final String errorMessage, boolean retry) {
        this.handleFailure(new MSErrorMessage(errorCode, errorMessage), false, retry);
    }

    /**
     * Synchronized like handleFailure, so a success and a failure raised on different threads run
     * one after the other.
     */
    public synchronized void onSuccess() {
        SdkLogger.logInfo(this.tag, "Device ble config step complete ");
        // Two tracking events go out: a completion event carrying the device SSID, then a closing
        // event with id 1002.
        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1001, "LOGTRACKER", "transaction", "SLKNETCONFIG", "key", "BleConfigComplete", "value", (this.device == null) ? "deviceSSIDNull" : this.device.getDeviceSSID()));
        MSEventCenter.getInstance().dispatchSDKEvent(new MSEvent(1002, "LOGTRACKER", "transaction", "SLKNETCONFIG"));
        this.state = ConfigState.STATE_COMPLETE;
        // The device is reported complete before clearCallback disconnects and drops the
        // parameters.
        this.notifyComplete(this.device);
        this.clearCallback();
    }

    /**
     * Used by CertInitRetryCallback to put the task back to IDLE, so that startConfig accepts it
     * again.
     */
    public static ConfigState setState(BleConfigTask task, final ConfigState state) {
        task.state = state;
        return state;
    }

    public final boolean isRunning() {
        // WAITING counts as running, so a task paused after a failure still accepts connection
        // events and step posts.
        return this.state == ConfigState.STATE_RUNNING || this.state == ConfigState.STATE_WAITING;
    }

    /**
     * Static accessors used by the callback classes in this package.
     */
    public static PacketCallback getDataCallback(BleConfigTask task) {
        return task.dataCallback;
    }

    public static Handler getHandler(BleConfigTask task) {
        return ((AbstractDeviceConfig) task).handler;
    }

    public static Handler getMainHandler(BleConfigTask task) {
        return ((AbstractDeviceConfig) task).handler;
    }

    public final void connectDevice() {
        // The manager reports the result to bleInfoCallback; the connecting device is cached only
        // if none is held, and connectSuccess later replaces it.
        BleDeviceManager.getInstance().connect(this.context, this.bleConfigParams.getMsBleScanInfo(), this.bleInfoCallback);
        if (this.bleDevice == null) {
            this.bleDevice = (BleDevice) BleDeviceManager.getInstance().getConnectingDevice(this.bleConfigParams.getMsBleScanInfo());
        }
    }


    public final void disconnectDevice() {
        // bleConfigParams is null once clearCallback has run, so a later call skips the manager
        // disconnect and only clears the device.
        if (this.bleConfigParams != null) {
            BleDeviceManager.getInstance().disconnect(this.bleConfigParams.getMsBleScanInfo());
        }
        if (this.bleDevice != null) {
            SdkLogger.logDebug(this.tag, "disconnect device");
            this.bleDevice = null;
        }
    }


}
