/*
 * Runs access-point provisioning of a device as a chain of ApConfigStep objects, one at a time, on
 * a dedicated HandlerThread. startConfig builds and links four steps (enable WiFi, connect router,
 * connect device AP, find device in AP) and posts the first one as MSG_STEP_UPDATE. Each step
 * reports through ApConfigStepCallback, which reposts to handleMessage, so every step runs on the
 * config thread. A null step hands the work to apVersionTask. The shared state field gates each
 * stage. A retryable failure leaves the task WAITING until resume is called, and clearCallback
 * sets STOPPED and quits the looper.
 */
package com.branoro.iot.msmart.config.ap;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.channel.HeartbeatSender;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.AbstractDeviceConfig;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSConfigStepName;
import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.config3.RandomCodeManager;
import com.branoro.iot.msmart.config.callback.ErrorCallback;
import com.branoro.iot.msmart.config.discovery.LocalScanTask;
import com.branoro.iot.msmart.config.discovery.WifiStateWaiter;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.broadcast.MSDeviceScanResult;
import com.branoro.iot.msmart.apconfig.ApConfigStep;
import com.branoro.iot.msmart.wifi.NetworkManager;
import com.branoro.iot.msmart.wifi.WifiConnector;

import java.util.HashMap;
import java.util.Map;

public class ApDeviceConfigTask extends AbstractDeviceConfig {

	/**
	 * Codes for handler2. MSG_STEP_UPDATE carries a step to execute, or null to start the AP
	 * version task. MSG_RESUME re-enters the current step after a WAITING pause.
	 */
	public static int MSG_STEP_UPDATE = 1;
	public static int MSG_RESUME = 2;

	public String tag = ApDeviceConfigTask.class.getName();

	// 内部参数，也是 startConfig 可配置参数
	public MSDeviceApConfigParams apConfigParams;
	public Context context;

	// 执行过程中的状态
	public MSDevice device;
	public MSDeviceScanResult scanResult;
	public Handler handler2;


	/**
	 * Step being executed on the config thread. It is volatile so that resume and onStepFailed,
	 * which may run on other threads, read the latest value.
	 */
	public volatile ApConfigStep currentStep;
	/**
	 * Captured in startConfig and never advanced, unlike currentStep, so the connect-device-AP
	 * step stays reachable.
	 */
	public volatile ApConfigStep connectApStep;

	/**
	 * Follow-on task for the later stages. It may be null, in which case startApVersionTask only
	 * logs. clearCallback releases it and sets it to null.
	 */
	public ApConfigTask apVersionTask;

	public WifiConnector wifiManager;

	public ErrorCallback stepCallback;

	public boolean stepFinished = false;

	public Map<MSConfigStepName, Integer> stepOrder;

	/**
	 * Gives the twelve named steps fixed positions from 1 to 12. startConfig declares the same
	 * total through setStepCount(12), although it builds only the first four steps.
	 */
	private void initStepOrder() {
		stepOrder = new HashMap<MSConfigStepName, Integer>();
		stepOrder.put(MSConfigStepName.ENABLE_WIFI, 1);
		stepOrder.put(MSConfigStepName.CONNECT_ROUTER, 2);
		stepOrder.put(MSConfigStepName.CONNECT_DEVICE_AP, 3);
		stepOrder.put(MSConfigStepName.FIND_DEVICE_IN_AP, 4);
		stepOrder.put(MSConfigStepName.CONNECT_DEVICE, 5);
		stepOrder.put(MSConfigStepName.WRITE_DEVICE_ID, 6);
		stepOrder.put(MSConfigStepName.GET_DEVICE_BASIC_INFO, 7);
		stepOrder.put(MSConfigStepName.GET_DEVICE_COMBINATION_INFO, 8);
		stepOrder.put(MSConfigStepName.WRITE_WIFI_CONFIGURATION, 9);
		stepOrder.put(MSConfigStepName.SWITCH_STA, 10);
		stepOrder.put(MSConfigStepName.RECONNECT_ROUTER, 11);
		stepOrder.put(MSConfigStepName.FIND_DEVICE_IN_ROUTER, 12);
	}

	/**
	 * Order matters. initHandler creates stepCallback, which every step built in startConfig
	 * receives, and startConfig rejects any state other than IDLE.
	 */
	public ApDeviceConfigTask() {
		initStepOrder();
		initHandler();
		state = ConfigState.STATE_IDLE;
		wifiManager = NetworkManager.getInstance().getWifiConnector();
	}

	/**
	 * The dedicated looper keeps the blocking waits (WiFi enable, AP connect) off the caller's
	 * thread. The thread lives until clearCallback quits its looper. handleMessage always returns
	 * true, so every message counts as consumed.
	 */
	private void initHandler() {
		HandlerThread thread2 = new HandlerThread("ConfigThread");
		thread2.start();
		handler2 = new Handler(thread2.getLooper(), message -> ApDeviceConfigTask.this.handleMessage(message));
		stepCallback = new ApConfigStepCallback(this);
	}

	public ConfigState getConfigState() {
		return state;
	}

	private synchronized void onStepUpdate(MSDeviceConfigStep step) {
		SdkLogger.logInfo(tag, "Device ap config step update: " + step.getStepName());
		notifyProgress(step);
	}

	/**
	 * With allowRetry the task waits in WAITING so that resume can continue from currentStep.
	 * Without it the state becomes ERROR, and clearCallback then tears everything down and
	 * overwrites the state with STOPPED.
	 */
	synchronized void onStepFailed(MSErrorMessage error, boolean allowRetry) {
		SdkLogger.logInfo(tag, "Device ap config step " + (currentStep != null ? currentStep.getStepName() : " null ")
				+ " failed: " + error.toString());
		state = allowRetry ? ConfigState.STATE_WAITING : ConfigState.STATE_ERROR;
		notifyError(error, device);
		if (!allowRetry) {
			clearCallback();
		}
	}

	/**
	 * The callback is read before clearCallback runs, so the runnable posted to the main handler
	 * still holds it.
	 */
	void notifyFailure(MSErrorMessage error, MSDevice device) {
		MSProgressCallback<MSDevice, MSDeviceConfigStep> callback = getCallback();
		mainHandler.post(new ConfigErrorRunnable(this, callback, device, error));
		clearCallback();
	}

	/**
	 * The device is reported before teardown, and after clearCallback the state reads STOPPED
	 * rather than COMPLETE.
	 */
	synchronized void onConfigComplete() {
		SdkLogger.logInfo(tag, "Device ap config step complete ");
		state = ConfigState.STATE_COMPLETE;
		notifyComplete(device);
		clearCallback();
	}

	/**
	 * Runs on the config thread. Messages handled after a stop or a failure are dropped here, and
	 * the later branches check the state again after each blocking call.
	 */
	private boolean handleMessage(Message msg) {
		if (!state.isRunning()) {
			return true;
		}

		if (msg.what == MSG_STEP_UPDATE) {
			ApConfigStep step = (ApConfigStep) msg.obj;
			if (step == null) {
				startApVersionTask();
				return true;
			}

			// Every step receives the same result device before progress is reported.
			currentStep = step;
			currentStep.setMSDevice(device);
			onStepUpdate(currentStep);
			switch (currentStep.getStepName()) {
				case ENABLE_WIFI:
					// WiFi is already on, so the step completes without waiting.
					if (wifiManager.isWifiEnabled()) {
						currentStep.complete();
						return true;
					}
					// Blocks the config thread for up to 5000 ms. A nonzero result means WiFi did
					// not come up in time.
					int ret = new WifiStateWaiter(context).setTimeoutMillis(5000).waitForWifi();
					if (ret != 0) {
						// Checked again because stop may have run during the wait. The attached
						// WifiEnabledCondition reports whether WiFi has since been turned on.
						if (state.isRunning()) {
							SdkLogger.logInfo(tag, "Enable WiFi failed");
							MSErrorMessage error = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_ENABLE_WIFI_FAILED, "Enable wifi timeout");
							currentStep.setCondition(new WifiEnabledCondition(this));
							onStepFailed(error, true);
						}
						return true;
					}
					if (!state.isRunning()) {
						return true;
					}
					currentStep.complete();
					break;

				case CONNECT_ROUTER:
					if (!state.isRunning()) {
						return true;
					}

					// Only a non-empty security type without "eap" (in any case) is accepted. For
					// example "WPA2-PSK" continues, while "WPA2-EAP" or an empty value fails with
					// no retry.
					if (!TextUtils.isEmpty(apConfigParams.routerSecurityParams) && !apConfigParams.routerSecurityParams.toLowerCase().contains("eap")) {
						// A missing router BSSID is taken from the current connection, falling
						// back to HeartbeatSender.getLocalMac(). If both are empty, the field
						// stays empty.
						if (TextUtils.isEmpty(apConfigParams.routerBSSID)) {
							WifiInfo wifiInfo = NetworkManager.getInstance().getWifiConnector().getConnectionInfo();
							String macAddr = wifiInfo != null ? wifiInfo.getBSSID() : null;
							if (TextUtils.isEmpty(macAddr)){
								macAddr = HeartbeatSender.getLocalMac();
							}
							if (!TextUtils.isEmpty(macAddr)) {
								apConfigParams.routerBSSID = macAddr;
							}
						}

						// Regenerated here because the BSSID may have just been filled in, unlike
						// when startConfig generated it.
						int[] randomCode = RandomCodeManager.getInstance().generateRandomArray(
								apConfigParams.routerBSSID, apConfigParams.routerPassword);
						apConfigParams.setRandomCodeArray(randomCode);
						currentStep.complete();
					} else {
						SdkLogger.logWarn(tag, "Router security type unsupported: " + apConfigParams.routerSecurityParams);
						MSErrorMessage error = new MSErrorMessage(
							MSErrorCode.ApConfigErroCode.CODE_CONNECT_ROUTER_SECURITY_UNSUPPORTED,
							"Router security type unsupported", null);
						onStepFailed(error, false);
					}
					break;

				case CONNECT_DEVICE_AP:
					// The condition is attached before any outcome, so it is present on every
					// failure path below.
					ApSsidCondition condition = new ApSsidCondition(this);
					currentStep.setCondition(condition);
					// If the SSID ends with the literal suffix "xxxx", or a forced user connect is
					// set, connect is never called and the step fails as retryable.
					if (apConfigParams.deviceSSID.endsWith("xxxx") || apConfigParams.isForceUserConnect()) {
						SdkLogger.logInfo(tag, "device ap is endwith xxxx?" + apConfigParams.isForceUserConnect());
						MSErrorMessage error = new MSErrorMessage(
							MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_FAILED,
							"MSDevice ap connect failed " + apConfigParams.isForceUserConnect(), null);
						onStepFailed(error, true);
						break;
					}

					// Stays at -1 when wifiManager is null, which maps to the generic AP failure
					// below.
					int retCode = -1;
					if (wifiManager != null) {
						retCode = wifiManager.connect(apConfigParams.deviceSSID, apConfigParams.deviceBSSID,
								apConfigParams.deviceSecurityParams, apConfigParams.devicePassword, false, true, null);
					}
					SdkLogger.logInfo("xxxx", "bssid = " + apConfigParams.deviceBSSID);
					if (!state.isRunning()) {
						return true;
					}

					if (retCode == 0) {
						currentStep.complete();
					} else {
						MSErrorMessage error = null;
						// Mapping of return codes: -3 means wrong password, -2 means timeout, and
						// any other nonzero value means generic failure. All of them allow retry.
						if (-3 == retCode) {
							error = new MSErrorMessage(
								MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_PWD_WRONG,
								"MSDevice ap password wrong", null);
						} else if (-2 == retCode) {
							error = new MSErrorMessage(
								MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_TIMEOUT,
								"MSDevice ap connect timeout", null);
						} else {
							error = new MSErrorMessage(
								MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_FAILED,
								"MSDevice ap connect failed", null);
						}

						onStepFailed(error, true);
					}
					break;

				// The scan result arrives through ApScanCallback, not through this method.
				case FIND_DEVICE_IN_AP:
					startDeviceScan();
					break;

				default:
					break;
			}
		} else if (msg.what == MSG_RESUME) {
			// resume sends MSG_RESUME only when currentStep has a successor, so the resumed step
			// is one in the linked chain.
			if (state.isRunning()) {
				currentStep.resume();
			}
		}
		return true;
	}

	/**
	 * Compares case-insensitively against deviceSSID, which ApSsidCondition may have replaced with
	 * the lower-cased SSID actually joined.
	 */
	private boolean isTargetDevice(final MSDeviceScanResult scanResult) {
		return apConfigParams.deviceSSID.equalsIgnoreCase(scanResult.getDeviceSSID());
	}

	/**
	 * True only when both the running OS and the app's targetSdkVersion are at API 29 or later.
	 * For example, SDK_INT 30 with target 28 gives false.
	 */
	public static boolean isTargetSdkQ() {
		if (Build.VERSION.SDK_INT < 29) {
			return false;
		}

		Context context = MSClientContext.getInstance().getAppContext();
		return 29 <= context.getApplicationInfo().targetSdkVersion;
	}

	/**
	 * Same flow as the ENABLE_WIFI branch of handleMessage, but it returns rather than reporting
	 * the message as handled.
	 */
	private void handleEnableWifi() {
		if (!wifiManager.isWifiEnabled()) {
			int ret = new WifiStateWaiter(context).setTimeoutMillis(5000).waitForWifi();
			if (ret != 0) {
				if (state.isRunning()) {
					SdkLogger.logInfo(tag, "Enable WiFi failed");
					MSErrorMessage error = new MSErrorMessage(MSErrorCode.ApConfigErroCode.CODE_ENABLE_WIFI_FAILED, "Enable wifi timeout");
					currentStep.setCondition(new WifiEnabledCondition(this));
					onStepFailed(error, true);
				}
				return;
			}
			if (!state.isRunning()) {
				return;
			}
		}
		currentStep.complete();
	}

	/**
	 * Same checks as the CONNECT_ROUTER branch of handleMessage. An unsupported or empty security
	 * type fails without retry.
	 */
	private void handleConnectRouter() {
		if (!state.isRunning()) {
			return;
		}

		if (!TextUtils.isEmpty(apConfigParams.routerSecurityParams) && !apConfigParams.routerSecurityParams.toLowerCase().contains("eap")) {
			if (TextUtils.isEmpty(apConfigParams.routerBSSID)) {
				WifiInfo wifiInfo = NetworkManager.getInstance().getWifiConnector().getConnectionInfo();
				String macAddr = wifiInfo != null ? wifiInfo.getBSSID() : null;
				if (TextUtils.isEmpty(macAddr)){
					macAddr = HeartbeatSender.getLocalMac();
				}
				if (!TextUtils.isEmpty(macAddr)) {
					apConfigParams.routerBSSID = macAddr;
				}
			}

			int[] randomCode = RandomCodeManager.getInstance().generateRandomArray(
					apConfigParams.routerBSSID, apConfigParams.routerPassword);
			apConfigParams.setRandomCodeArray(randomCode);
			currentStep.complete();
		} else {
			SdkLogger.logWarn(tag, "Router security type unsupported: " + apConfigParams.routerSecurityParams);
			MSErrorMessage error = new MSErrorMessage(
					MSErrorCode.ApConfigErroCode.CODE_CONNECT_ROUTER_SECURITY_UNSUPPORTED,
					"Router security type unsupported", null);
			onStepFailed(error, false);
		}
	}

	/**
	 * Same flow as the CONNECT_DEVICE_AP branch of handleMessage, including the mapping of return
	 * codes to errors.
	 */
	private void handleConnectDeviceAp() {
		ApSsidCondition condition = new ApSsidCondition(this);
		currentStep.setCondition(condition);
		if (apConfigParams.deviceSSID.endsWith("xxxx") || apConfigParams.isForceUserConnect()) {
			SdkLogger.logInfo(tag, "device ap is endwith xxxx?" + apConfigParams.isForceUserConnect());
			MSErrorMessage error = new MSErrorMessage(
					MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_FAILED,
					"MSDevice ap connect failed " + apConfigParams.isForceUserConnect(), null);
			onStepFailed(error, true);
			return;
		}

		int retCode = -1;
		if (wifiManager != null) {
			retCode = wifiManager.connect(apConfigParams.deviceSSID, apConfigParams.deviceBSSID,
					apConfigParams.deviceSecurityParams, apConfigParams.devicePassword, false, true, null);
		}
		SdkLogger.logInfo("xxxx", "bssid = " + apConfigParams.deviceBSSID);
		if (!state.isRunning()) {
			return;
		}

		if (retCode == 0) {
			currentStep.complete();
		} else {
			MSErrorMessage error = null;
			if (-3 == retCode) {
				error = new MSErrorMessage(
						MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_PWD_WRONG,
						"MSDevice ap password wrong", null);
			} else if (-2 == retCode) {
				error = new MSErrorMessage(
						MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_TIMEOUT,
						"MSDevice ap connect timeout", null);
			} else {
				error = new MSErrorMessage(
						MSErrorCode.ApConfigErroCode.CODE_CONNECT_AP_FAILED,
						"MSDevice ap connect failed", null);
			}

			onStepFailed(error, true);
		}
	}

	/**
	 * Passes the device, scan result and parameters on, with an ApVersionConfigCallback bound to
	 * this task.
	 */
	void startApVersionTask() {
		if (apVersionTask == null) {
			SdkLogger.logInfo(tag, "mAPVersionConfigTask is null");
			return;
		}

		apVersionTask.startConfig(device, scanResult, apConfigParams, new ApVersionConfigCallback(this));
	}

	/**
	 * Scans for up to 30 s (30 * 1000 ms) with restart mode on, keeping only results whose SSID
	 * matches the target. Results go to ApScanCallback, and run() is invoked on the calling
	 * thread.
	 */
	public final void startDeviceScan() {
		LocalScanTask scanTask = new LocalScanTask();
		scanTask.setContext(context).setTimeoutMillis(30 * 1000).setDeviceFilter(
				scanResult2 -> ApDeviceConfigTask.this.isTargetDevice(scanResult2)).setRestartMode(true);
		scanTask.setCallback(new ApScanCallback(this));
		scanTask.run();
	}

	void cancelApVersionTask() {
		if (apVersionTask != null) {
			apVersionTask.stop();
		}
	}

	/**
	 * Only MSDeviceApConfigParams are taken. An existing apVersionTask receives the same object,
	 * so later changes to it, such as deviceSSID, are visible to both tasks.
	 */
	@Override
	public final void onConfigParams(MSDeviceConfigParams configParams) {
		if (configParams instanceof MSDeviceApConfigParams) {
			this.apConfigParams = (MSDeviceApConfigParams) configParams;
			if (apVersionTask != null) {
				apVersionTask.setApConfigParams(apConfigParams);
			}
		}
	}

	/**
	 * STOPPED is set first so that handleMessage drops any queued work. A network binding is
	 * released for API 29+ targets. Queued messages are then cleared and the looper quit, which
	 * ends the config thread. handler2 is not recreated, so later posts to it are not processed.
	 */
	@Override
	public final void clearCallback() {
		state = ConfigState.STATE_STOPPED;

		if (isTargetSdkQ()) {
			wifiManager.releaseNetwork();
		}

		if (handler2 != null) {
			handler2.removeMessages(MSG_STEP_UPDATE);
			handler2.removeMessages(MSG_RESUME);
			handler2.getLooper().quit();
		}

		super.clearCallback();
		if (apVersionTask != null) {
			apVersionTask.release();
			apVersionTask = null;
		}
	}

	@Override
	public final MSDeviceConfigParams getParams() {
		return apConfigParams;
	}

	/**
	 * Allowed only from WAITING, after a retryable failure. If the current step has a successor,
	 * it is re-entered on the config thread. Otherwise the work belongs to apVersionTask, which is
	 * started if still IDLE or resumed if WAITING.
	 */
	@Override
	public final void resume() {
		if (ConfigState.STATE_WAITING != state) {
			throw new IllegalStateException("MSDevice ap config is not waiting,can not resume it!");
		}

		state = ConfigState.STATE_RUNNING;

		SdkLogger.logInfo(tag, "mConfigStep = null ?" + (currentStep == null));

		if (currentStep != null && currentStep.next != null) {
			handler2.sendEmptyMessage(MSG_RESUME);
		} else if (apVersionTask != null) {
			SdkLogger.logInfo(tag, "resume step next is not null");
			if (apVersionTask.state == ConfigState.STATE_IDLE) {
				startApVersionTask();
			} else if (ConfigState.STATE_WAITING == apVersionTask.state) {
				apVersionTask.resume();
			} else {
				SdkLogger.logError(tag, "MSDevice ap config is not waiting,can not resume it!");
			}
		} else {
			SdkLogger.logError(tag, "resume step next is null");
		}

	}

	/**
	 * Throws unless the state is IDLE. The random code is generated here only when a router
	 * password is given, and CONNECT_ROUTER generates it again after any BSSID lookup.
	 */
	@Override
	public final void startConfig(MSDeviceConfigParams configParams, MSProgressCallback<MSDevice,
			MSDeviceConfigStep> callback) {

		if (ConfigState.STATE_IDLE != state) {
			throw new IllegalStateException("Config task has been stopped and destroyed!");
		}

		SdkLogger.logInfo(tag, "Start ap configuration: " + configParams.toString());

		// 可配置参数
		this.context = configParams.getContext().getApplicationContext();
		onConfigParams(configParams);

		// 如果需要构造随机数
		if (!TextUtils.isEmpty(apConfigParams.routerPassword)) {
			int[] randomCode = RandomCodeManager.getInstance().generateRandomArray(
					apConfigParams.routerBSSID, apConfigParams.routerPassword);
			apConfigParams.setRandomCodeArray(randomCode);
		}

		// 最终结果中的设备
		this.device = new MSDevice();
		this.device.setDeviceSSID(apConfigParams.deviceSSID);

		// 配网过程回调
		setCallback(callback);

		this.scanResult = null;
		this.state = ConfigState.STATE_RUNNING;

		// Step1: Enable WiFi
		ApConfigStep enableWifiStep = new ApConfigStep(MSConfigStepName.ENABLE_WIFI, 0, stepCallback);

		// Step2: Connect to router
		ApConfigStep connectRouterStep = new ApConfigStep(MSConfigStepName.CONNECT_ROUTER, 0, stepCallback);

		// Step3: Connect to Device AP
		ApConfigStep connectDeviceApStep = new ApConfigStep(MSConfigStepName.CONNECT_DEVICE_AP, 0, stepCallback);

		// Step4: Find Device in AP
		ApConfigStep findDeviceInApStep = new ApConfigStep(MSConfigStepName.FIND_DEVICE_IN_AP, !isTargetSdkQ() ? 1 : 0, stepCallback);

		// The chain ends after find-device-in-AP. A null step reaching handleMessage hands the
		// work to apVersionTask.
		enableWifiStep.next = connectRouterStep;
		connectRouterStep.next = connectDeviceApStep;
		connectDeviceApStep.next = findDeviceInApStep;

		currentStep = enableWifiStep;
		connectApStep = connectDeviceApStep;
		// Index 0 of a declared 12 steps, matching the twelve entries in stepOrder.
		currentStep.setStepIndex(0);
		currentStep.setStepCount(12);
		Message msg = handler2.obtainMessage(MSG_STEP_UPDATE, currentStep);

		handler2.sendMessage(msg);
	}

	/**
	 * STOPPED is set before cancelling, so an in-flight handleMessage exits at its next state
	 * check. Then the version task is stopped and everything is torn down.
	 */
	@Override
	public final void stop() {
		this.state = ConfigState.STATE_STOPPED;
		cancelApVersionTask();
		clearCallback();
	}
}
