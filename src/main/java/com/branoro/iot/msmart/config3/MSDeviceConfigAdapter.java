/*
 * Runs one device network-configuration task at a time behind a shared singleton. startConfig
 * either starts the task at once or, when the client context lacks valid credentials, parks the
 * request in a ConfigCallbackWrapper tagged with the current generation. createConfigTask builds
 * the task from the requested type, and the task reports back through the single taskCallback,
 * which forwards each event to the caller's progressCallback. The configTask and progressCallback
 * pair is shared state guarded by the adapter's monitor; completion, most errors and stopConfig
 * release both. parseConfigType separately maps a QR code's query parameters to a configuration
 * type.
 */
package com.branoro.iot.msmart.config3;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSErrorCallback;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config.auth.AuthTypeHolder;
import com.branoro.iot.msmart.config.auth.ConfigAction;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.HashMap;
import java.util.Map;

public final class MSDeviceConfigAdapter {
    /**
     * Created eagerly at class load; getInstance returns this field, so replacing it changes what
     * later callers and newly built managers see.
     */
    public static volatile MSDeviceConfigAdapter instance = new MSDeviceConfigAdapter();

    /**
     * The one running task; null means idle, and a start request while it is non-null is only
     * allowed for Bluetooth (see startConfigTask).
     */
    public volatile AbstractDeviceConfig configTask;

    /**
     * Set together with configTask in startNewConfig but never cleared; getConfigType hides the
     * stale value by checking configTask instead.
     */
    public volatile MSDeviceConfigType configType;

    /**
     * The caller's listener; events reach it only through ConfigTaskCallback, which reads it
     * before releasing so the final event is still delivered.
     */
    public MSProgressCallback<MSDevice, MSDeviceConfigStep> progressCallback;

    /**
     * Bumped by every startConfig and every stopConfig, so a value captured when a start was
     * deferred differs from the current one once either runs again.
     */
    public int generation = 0;

    /**
     * Single bridge between the running task and the caller. Release steps run under the adapter's
     * monitor, the same lock the synchronized adapter methods use, while the caller's listener is
     * invoked after that lock is dropped.
     */
    public class ConfigTaskCallback extends MSProgressCallback<MSDevice, MSDeviceConfigStep> {
        public MSDeviceConfigAdapter adapter = MSDeviceConfigAdapter.this;

        @Override
        public void onComplete(MSDevice msDevice) {
            // Captured before release because clearProgressCallback below nulls the field.
            MSDataCallback callback = adapter.getProgressCallback();
            synchronized (adapter) {
                if (MSDeviceConfigAdapter.getConfigTask(adapter) != null) {
                    // Detaches the task from taskCallback before dropping the reference, so the
                    // adapter returns to idle and a new start is accepted.
                    MSDeviceConfigAdapter.getConfigTask(adapter).setCallback(null);
                    MSDeviceConfigAdapter.clearConfigTask(adapter, null);
                }
                MSDeviceConfigAdapter.clearProgressCallback(adapter, null);
            }

            if (null!= callback) {
                callback.onComplete(msDevice);
            }
        }

        /**
         * Forwards completion but leaves configTask and progressCallback set, so later events from
         * the same task still reach the caller and getConfigType still reports the type.
         */
        public void onCompleteWithOutRelease(MSDevice msDevice) {
            MSDataCallback callback = adapter.getProgressCallback();
            if (null!= callback) {
                callback.onComplete(msDevice);
            }
        }

        @Override
        public void onRssiChange(int rssi) {
            MSProgressCallback callback = adapter.getProgressCallback();
            if (null!= callback) {
                callback.onRssiChange(rssi);
            }
        }

        @Override
        public void onError(MSErrorMessage errorMessage) {
            // Captured first for the same reason as in onComplete: the release below may null the
            // field.
            MSErrorCallback callback = adapter.getProgressCallback();
            synchronized (adapter) {
                if (MSDeviceConfigAdapter.getConfigTask(adapter) != null) {
                    // A task in a waiting state is kept so resumeConfig, which requires isWaiting,
                    // can continue it after the error; a null state or any non-waiting state
                    // releases task and listener.
                    if (null == MSDeviceConfigAdapter.getConfigTask(adapter).getState()
                            || !MSDeviceConfigAdapter.getConfigTask(adapter).getState().isWaiting()) {
                        SdkLogger.logDebug("release config task");
                        MSDeviceConfigAdapter.getConfigTask(adapter).setCallback(null);
                        MSDeviceConfigAdapter.clearConfigTask(adapter, null);
                        MSDeviceConfigAdapter.clearProgressCallback(adapter, null);
                    }
                }
            }

            if (null!= callback) {
                callback.onError(errorMessage);
            }
        }

        @Override
        public void onProgressUpdate(MSDeviceConfigStep msConfigStep) {
            MSProgressCallback callback = adapter.getProgressCallback();
            if (null!= callback) {
                callback.onProgressUpdate(msConfigStep);
            }
        }

        @Override
        public void onLastErrorReport(String query, String src, MSErrorInfo errorInfo, Map<String, Object> map) {
            MSProgressCallback callback = adapter.getProgressCallback();
            if (null!= callback) {
                callback.onLastErrorReport(query, src, errorInfo, map);
            }
        }
    }

    /**
     * Passed to every task in startNewConfig; one instance serves all configs, so it routes
     * through the adapter's current fields rather than holding per-task state.
     */
    public final ConfigTaskCallback taskCallback = new ConfigTaskCallback();

    public static MSDeviceConfigAdapter getInstance() {
        return instance;
    }

    /**
     * 根据二维码内容判断配网类型
     */
    public static MSDeviceConfigType parseConfigType(String qrCode) {
        // Null or empty input yields NONE without parsing.
        if (TextUtils.isEmpty(qrCode)) {
            return MSDeviceConfigType.MSDeviceConfigNONE;
        }

        Map<String, String> extras = HttpResponse.parseQuery(qrCode);
        // Only codes whose urlPath contains one of the listed hosts are recognised; anything else,
        // including a missing urlPath, ends as NONE.
        if(extras.containsKey("urlPath")) {
            String urlPath = extras.get("urlPath");
            if (urlPath.contains("home.brand-a.example") || urlPath.contains("scan.brand-a.example") || urlPath.contains("portal.brand-b.example") || urlPath.contains("link.brand-b.example") || urlPath.contains("code.brand-c.example")) {
                // Strict checks first, each needing v plus type or tsn: mode 1/001 gives Fast with
                // any v, while mode 0/000 and 3/003 also need v equal to 1 or 2.
                if (extras.containsKey("v") && extras.containsKey("mode") &&
                        (extras.get("mode").equals("1") || extras.get("mode").equals("001")) &&
                        (extras.containsKey("type") || extras.containsKey("tsn"))) {
                    return MSDeviceConfigType.MSDeviceConfigFast;
                }else if (extras.containsKey("v") &&
                        (extras.get("v").equals("1") || extras.get("v").equals("2"))
                        && extras.containsKey("mode") &&
                        (extras.get("mode").equals("0") || extras.get("mode").equals("000")) &&
                        (extras.containsKey("type") || extras.containsKey("tsn"))) {
                    return MSDeviceConfigType.MSDeviceConfigAP;
                }else if (extras.containsKey("v") &&
                        (extras.get("v").equals("1") || extras.get("v").equals("2"))
                        && extras.containsKey("mode") &&
                        (extras.get("mode").equals("3") || extras.get("mode").equals("003")) &&
                        (extras.containsKey("type") || extras.containsKey("tsn"))) {
                    return MSDeviceConfigType.MSDeviceConfigBluetooth;
                }

                // Looser fallback on mode alone. Example: mode=100 fails every strict check and
                // yields QRCode; mode=003 without v yields Bluetooth.
                if (extras.containsKey("mode") && (extras.get("mode").equals("1") || extras.get("mode").equals("001"))) {
                    return MSDeviceConfigType.MSDeviceConfigFast;
                }else if (extras.containsKey("mode") && extras.get("mode").equals("100")) {
                    return MSDeviceConfigType.MSDeviceConfigQRCode;
                }else if (extras.containsKey("mode") && (extras.get("mode").equals("3") || extras.get("mode").equals("003"))) {
                    return MSDeviceConfigType.MSDeviceConfigBluetooth;
                }

                // Any other or missing mode on a recognised host defaults to AP; for example
                // v=3&mode=0 fails the strict AP check and still lands here.
                return MSDeviceConfigType.MSDeviceConfigAP;
            }
        }

        return MSDeviceConfigType.MSDeviceConfigNONE;
    }

    /**
     * Without valid credentials nothing starts yet: a wrapper holding this call's generation,
     * type, params and callback is registered on the client context instead.
     */
    public final synchronized void startConfig(MSDeviceConfigType type, MSDeviceConfigParams config, MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        generation++;
        if (MSClientContext.getInstance().hasValidCredentials()) {
            startConfigTask(type, config, callback);
        } else {
            MSClientContext.getInstance().setCallback(new ConfigCallbackWrapper(MSDeviceConfigAdapter.this, generation, type, config, callback));
        }
    }


    /**
     * Example: with a Bluetooth task running for params whose identify() is X, a new Bluetooth
     * request for X swaps in the new callback and hands the params to onParamsSet without
     * restarting; a request for Y stops and replaces the task; an AP request throws.
     */
    private synchronized void startConfigTask(MSDeviceConfigType type, MSDeviceConfigParams config, MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        if (configTask == null) {
            startNewConfig(type, config, callback);
        } else {
            if (type != MSDeviceConfigType.MSDeviceConfigBluetooth) {
                throw new IllegalStateException("Stop config task first!");
            }
            SdkLogger.logInfo("DeviceConfigAdapter", "已有蓝牙配网");
            if (configTask.getType() == MSDeviceConfigType.MSDeviceConfigBluetooth
                    && TextUtils.equals(config.identify(), configTask.getParams().identify())) {
                progressCallback = callback;
                configTask.onParamsSet(config);
            } else {
                if (configTask != null) {
                    // Detaching first cuts the old task off from taskCallback, which after
                    // startNewConfig forwards to the new listener.
                    configTask.setCallback(null);
                    configTask.stop();
                }
                startNewConfig(type, config, callback);
            }
        }
    }

    /**
     * 开始配网逻辑
     */
    private void startNewConfig(MSDeviceConfigType type, MSDeviceConfigParams config, MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        // Not synchronized itself; its caller holds the adapter's lock. progressCallback is
        // assigned before the task starts so events raised during startConfig already find a
        // listener.
        SdkLogger.logInfo("DeviceConfigAdapter", "新的配网");
        progressCallback = callback;
        configTask = createConfigTask(type);
        configType = type;
        configTask.startConfig(config, taskCallback);
    }

    /**
     * A missing task counts as STATE_STOPPED, which makes isConfigStopped true after release.
     */
    private synchronized ConfigState getConfigState() {
        return configTask != null ? configTask.getState() : ConfigState.STATE_STOPPED;
    }

    /**
     * Returns a snapshot of the field, null when no listener is set; every caller null-checks it
     * before use.
     */
    private MSProgressCallback<MSDevice, MSDeviceConfigStep> getProgressCallback() {
        MSProgressCallback<MSDevice, MSDeviceConfigStep> callback = progressCallback;
        return null != callback ? callback : null;
    }

    /**
     * Matches on type name, so any instance with the same name selects the same task. Built-in
     * tasks are loaded by class name so each module may be absent: a missing class throws
     * IllegalArgumentException naming the module, while access or instantiation failures are only
     * printed and fall through to the extras lookup.
     */
    public static AbstractDeviceConfig createConfigTask(MSDeviceConfigType type) {
        AbstractDeviceConfig configTask = null;
        if (MSDeviceConfigType.MSDeviceConfigAP.name.equals(type.name)) {
            try {
                configTask = (AbstractDeviceConfig) Class.forName("com.branoro.iot.msmart.config.ap.DeviceApConfigTask").newInstance();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Unknown config type AP,need module\"msmart_config_ap\"");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } else if (MSDeviceConfigType.MSDeviceConfigFast.name.equals(type.name)) {
            try {
                configTask = (AbstractDeviceConfig) Class.forName("com.branoro.iot.msmart.config.fastconnect.KLConfigTask").newInstance();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Unknown config type MLC,need module\"msmart_config_kl\"");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } else if (MSDeviceConfigType.MSDeviceConfigBluetooth.name.equals(type.name)) {
            try {
                configTask = (AbstractDeviceConfig) Class.forName("com.branoro.iot.msmart.config.ble.task.MSDeviceBleConfigTask").newInstance();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Unknown config type bluetooth,need module\"msmart_config_bluetooth\"");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }else if (MSDeviceConfigType.MSDeviceWiredBluetooth.name.equals(type.name)) {
            try {
                configTask = (AbstractDeviceConfig) Class.forName("com.branoro.iot.msmart.config.ble.task.MSDeviceBleConfigWiredTask").newInstance();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Unknown config type bluetooth wired,need module\"msmart_config_bluetooth_wired\"");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } else if (MSDeviceConfigType.MSDeviceBindBluetooth.name.equals(type.name)) {
            try {
                configTask = (AbstractDeviceConfig) Class.forName("com.branoro.iot.msmart.config.ble.task.MSDeviceBleBindTask").newInstance();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Unknown bind type bluetooth,need module\"msmart_bind_bluetooth\"");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } else if (MSDeviceConfigType.MSDeviceRouterBluetooth.name.equals(type.name)) {
            try {
                configTask = (AbstractDeviceConfig) Class.forName("com.branoro.iot.msmart.config.ble.task.MSDeviceBleRouterTask").newInstance();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Unknown bind type bluetooth,need module\"msmart_bind_bluetooth\"");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } else if (MSDeviceConfigType.MSDeviceSpecialModelBluetooth.name.equals(type.name)) {
            try {
                configTask = (AbstractDeviceConfig) Class.forName("com.branoro.iot.msmart.config.ble.task.MSDeviceBleSetSpecialModelTask").newInstance();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Unknown bind type bluetooth,need module\"msmart_bind_bluetooth\"");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        // Only the built-in tasks loaded above get setType here.
        if (null != configTask) {
            configTask.setType(type);
            return configTask;
        } else {
            try {
                // Fallback registry: the client config's extras may map a type name to a task
                // class under DeviceConfigType, which is how types with no built-in branch, such
                // as HOTSPOT or QRCODE, can be served. Any failure in this lookup is printed and
                // falls to the final throw.
                if (null != MSClientContext.getInstance().getConfig().extras
                        && MSClientContext.getInstance().getConfig().extras.containsKey("DeviceConfigType")) {
                    HashMap<String, Class<? extends AbstractDeviceConfig>> map =
                            (HashMap<String, Class<? extends AbstractDeviceConfig>>) MSClientContext.getInstance().getConfig().extras.get("DeviceConfigType");
                    if (map.containsKey(type.name)) {
                        Class<? extends AbstractDeviceConfig> configTaskClass = map.get(type.name);
                        return (AbstractDeviceConfig) configTaskClass.newInstance();
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // Example: HOTSPOT with no registry entry ends here with the message "Unknown config
        // typeHOTSPOT".
        throw new IllegalArgumentException("Unknown config type" + type.name);
    }

    /**
     * Not synchronized and a no-op when no task is running; the params go to the task's
     * onConfigParams, a different hook from the onParamsSet used in startConfigTask.
     */
    public final void updateParams(MSDeviceConfigParams configParams) {
        if (configTask != null) {
            configTask.onConfigParams(configParams);
        }
    }

    public final synchronized void doConfigAction(ConfigAction action, MSDataCallback<AuthTypeHolder> typeHolderCallback, MSDataCallback<AuthTypeHolder> authTypeHolder) {
        // Every rejection reports through typeHolderCallback only. Actions are accepted only for a
        // live MSDeviceBindBluetooth task.
        if (configTask == null) {
            typeHolderCallback.onError(new MSErrorMessage(MSErrorCode.InternalErrorCode.CODE_CONFIG_ACTIONTYP_UNSUPPORT, "task is release"));
            return ;
        }
        if (configTask.getType() != MSDeviceConfigType.MSDeviceBindBluetooth) {
            typeHolderCallback.onError(new MSErrorMessage(MSErrorCode.InternalErrorCode.CODE_CONFIG_ACTIONTYP_UNSUPPORT, "task config type not support"));
            return ;
        }
        // A null action type also fails instanceof and is rejected.
        if (!(action.getActionType() instanceof ConfigAction.ActionType)) {
            typeHolderCallback.onError(new MSErrorMessage(MSErrorCode.InternalErrorCode.CODE_CONFIG_ACTIONTYP_UNSUPPORT, "task action type not support"));
            return ;
        }
        configTask.onStateChanged(action, typeHolderCallback, authTypeHolder);
    }

    public final MSDeviceConfigParams getConfigParams() {
        return configTask == null ? null : configTask.getParams();
    }

    /**
     * Only a task paused in a waiting state can resume, which is why onError keeps waiting tasks.
     */
    public final synchronized void resumeConfig() {
        if (configTask == null || !configTask.getState().isWaiting()) {
            throw new IllegalStateException("Config task not waiting.");
        }
        configTask.resume();
    }

    /**
     * Detaches before stopping so the stopped task no longer reports through taskCallback;
     * generation and progressCallback are reset even when no task exists.
     */
    public final synchronized void stopConfig() {
        if (configTask != null) {
            configTask.setCallback(null);
            configTask.stop();
            configTask = null;
        }
        generation++;
        progressCallback = null;
    }

    public final synchronized boolean isConfigWaiting() {
        return getConfigState().isWaiting();
    }

    /**
     * True for error, complete or stopped states, and when no task exists.
     */
    public final synchronized boolean isConfigStopped() {
        ConfigState configState = getConfigState();
        return configState == ConfigState.STATE_ERROR
                || configState == ConfigState.STATE_COMPLETE
                || configState == ConfigState.STATE_STOPPED;
    }

    public final synchronized MSDeviceConfigType getConfigType() {
        // Falls back to NONE once the task is released, since configType itself is never cleared.
        return configTask != null ? configType : MSDeviceConfigType.MSDeviceConfigNONE;
    }

    /**
     * Lets a holder of the adapter compare the current generation with one captured earlier.
     */
    public static int getGeneration(MSDeviceConfigAdapter adapter) {
        return adapter.generation;
    }

    /**
     * Static entry to the private startConfigTask; unlike startConfig it neither bumps generation
     * nor checks credentials.
     */
    public static void startConfigTask(MSDeviceConfigAdapter adapter, MSDeviceConfigType type, MSDeviceConfigParams config,
                                       MSProgressCallback callback) {
        adapter.startConfigTask(type, config, callback);
    }

    public static MSProgressCallback<MSDevice, MSDeviceConfigStep> getProgressCallback(MSDeviceConfigAdapter adapter) {
        MSProgressCallback<MSDevice, MSDeviceConfigStep> progressCallback = adapter.progressCallback;
        if(null!=progressCallback) {
            return progressCallback;
        }
        return null;
    }

    /**
     * Nulls the adapter's task and returns null whatever is passed; not synchronized, and
     * ConfigTaskCallback calls it while holding the adapter's lock.
     */
    public static AbstractDeviceConfig clearConfigTask(MSDeviceConfigAdapter adapter, AbstractDeviceConfig configTask) {
        adapter.configTask = null;
        return null;
    }

    public static AbstractDeviceConfig getConfigTask(MSDeviceConfigAdapter adapter) {
        return adapter.configTask;
    }

    /**
     * Nulls the adapter's listener and returns null whatever is passed; like clearConfigTask it
     * relies on the caller holding the lock.
     */
    public static MSProgressCallback clearProgressCallback(MSDeviceConfigAdapter adapter, MSProgressCallback progressCallback) {
        adapter.progressCallback = null;
        return null;
    }

}
