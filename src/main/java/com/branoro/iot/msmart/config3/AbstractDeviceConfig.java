/*
 * Base for the provisioning flows: subclasses implement startConfig, stop, resume, onConfigParams
 * and getParams, and report back through notifyProgress, notifyComplete, notifyError and
 * reportLastError. Each notify method wraps its data in a small Runnable and posts it to a
 * main-thread Handler, so listener calls run on the main thread in the order they were posted. The
 * listener is held in a volatile field that setCallback replaces and clearCallback nulls.
 */
package com.branoro.iot.msmart.config3;

import android.os.Handler;
import android.os.Looper;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.config.auth.AuthTypeHolder;
import com.branoro.iot.msmart.config.auth.ConfigAction;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.wifi.NetworkManager;

import java.util.Map;

/**
 * 配网抽象类
 */

public abstract class AbstractDeviceConfig {

    /**
     * Created on the main looper in the constructor; every notify method posts here, so the
     * listener never runs on the caller's worker thread.
     */
    public Handler handler;
    public MSDeviceConfigParams params = null;
    /**
     * Nothing in this class writes it, so subclasses must set it for getState to return anything
     * but null.
     */
    public volatile ConfigState state;
    // 配网监听器
    public volatile MSProgressCallback<MSDevice, MSDeviceConfigStep> callback;
    public MSDeviceConfigType type;

    public AbstractDeviceConfig() {
        // NetworkManager is initialised with the application context on every construction, before
        // any config flow can start.
        NetworkManager.getInstance().init(MSClientContext.getInstance().getAppContext());
        handler = new Handler(Looper.getMainLooper());
    }

    public abstract void startConfig(
            MSDeviceConfigParams params,
            MSProgressCallback<MSDevice, MSDeviceConfigStep> callback);

    public abstract void stop();

    /**
     * The callback is read once here and kept by the task, so clearCallback called after this post
     * does not stop the step from being delivered.
     */
    public void notifyProgress(MSDeviceConfigStep msDeviceConfigStep) {
        MSProgressCallback<MSDevice, MSDeviceConfigStep> cb = getCallback();
        handler.post(new ProgressUpdateTask(this, cb, msDeviceConfigStep));
    }

    public abstract void onConfigParams(MSDeviceConfigParams params);

    /**
     * Empty hook; subclasses override it to react to new parameters.
     */
    public void onParamsSet(final MSDeviceConfigParams params) {

    }

    public final void setType(MSDeviceConfigType type) {
        this.type = type;
    }


    public void setCallback(MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        this.callback = callback;
    }

    /**
     * Empty by default; synchronized, so overrides that keep the modifier run one at a time per
     * instance.
     */
    public synchronized void onStateChanged(ConfigAction action, MSDataCallback<AuthTypeHolder> passThroughActionCallback, MSDataCallback<AuthTypeHolder> toDeviceCallback) {

    }

    public abstract void resume();

    public abstract MSDeviceConfigParams getParams();

    public ConfigState getState() {
        return state;
    }

    public void notifyComplete(final MSDevice device) {
        MSProgressCallback<MSDevice, MSDeviceConfigStep> cb = getCallback();
        handler.post(new DeviceCompleteTask(this, cb, device));
    }

    public final void notifyError(MSErrorMessage errorMessage, MSDevice device) {
        MSProgressCallback<MSDevice, MSDeviceConfigStep> cb = getCallback();
        handler.post(new ErrorReportTask(this, cb, device, errorMessage));
    }

    /**
     * The uid goes in as the task's serial and the model as its source; unlike the other notify
     * methods, the listener is looked up only when the task runs, so clearCallback before that
     * drops the report.
     */
    public final void reportLastError(String uid, String model, MSErrorInfo errorInfo, Map<String, Object> map) {
        handler.post(new LastErrorReportTask(this, uid, model, errorInfo, map));
    }

    public MSProgressCallback<MSDevice, MSDeviceConfigStep> getCallback() {
        return callback;
    }

    public void clearCallback(){
        callback = null;
    }

    public final MSDeviceConfigType getType() {
        return type;
    }
}
