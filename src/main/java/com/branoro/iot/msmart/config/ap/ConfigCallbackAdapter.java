/*
 * Adapts events from a protocol-specific config task back onto ApDeviceConfigTask. Start marks the
 * scan step finished, cancels the version task and posts the connect-AP step to the task handler;
 * progress steps are numbered against the step order; success replaces the device and completes
 * the task.
 */
package com.branoro.iot.msmart.config.ap;

import android.os.Message;

import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config.callback.ConfigCallback;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorInfo;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

/**
 * 功能描述：- 配网事件回调
 */

public final class ConfigCallbackAdapter extends ConfigCallback {

    public ApDeviceConfigTask apConfig;

    public ConfigCallbackAdapter(ApDeviceConfigTask apConfig) {
        this.apConfig = apConfig;
    }

    private void updateStep(MSDeviceConfigStep step) {
        step.setTotal(12);
        try {
            // The step number is looked up by step name; if that lookup throws, 12 is used so
            // progress still reaches the end of the 12-step total.
            step.setStep(ApDeviceConfigTask.getStepOrder(apConfig).get(step.getStepName()));
        } catch (Exception e) {
            e.printStackTrace();
            // 当拿取不到步骤时,给一个最大值,避免NPE
            step.setStep(12);
        }
        apConfig.notifyProgress(step);
    }

    private void updateDevice(MSDevice source) {
        // The device is replaced by the one from the version task before completion is signalled.
        apConfig.device = source;
        ApDeviceConfigTask.completeTask(apConfig);
    }

    @Override
    public void onStart() {
        // 此时标记一下扫描设备的步骤已经成功了
        ApDeviceConfigTask.markStepFinished(apConfig, true);
        ApDeviceConfigTask.cancelApVersionTaskOf(apConfig);
        // Message what-value 1 carries the connect-AP step; its handling lives in the task's
        // handler.
        Message msg = ApDeviceConfigTask.getHandler(apConfig).obtainMessage(1,
                ApDeviceConfigTask.getConnectApStep(apConfig));
        ApDeviceConfigTask.getHandler(apConfig).sendMessage(msg);
    }

    @Override
    public void onFailure(MSErrorMessage errorMsg) {
        // Notifies failure directly with the current device, without the cancel decision that
        // onFailureFlagged passes to handleFailure.
        ApDeviceConfigTask.notifyFailure(apConfig, errorMsg, apConfig.device);
    }

    @Override
    public void onFailureFlagged(MSErrorMessage errorMsg, boolean shouldCancel) {
        ApDeviceConfigTask.handleFailure(apConfig, errorMsg, shouldCancel);
    }

    @Override
    public void onProgress(Object data) {
        // The data must be an MSDeviceConfigStep, otherwise the cast throws ClassCastException.
        MSDeviceConfigStep step = (MSDeviceConfigStep) data;
        updateStep(step);
    }

    @Override
    public void onErrorInfo(String deviceId, String timeStamp, MSErrorInfo errorInfo, Map<String, Object> additionalParams) {
        apConfig.reportLastError(deviceId, timeStamp, errorInfo, additionalParams);
    }

    @Override
    public void onSuccess(Object data) {
        updateDevice((MSDevice) data);
    }
}
