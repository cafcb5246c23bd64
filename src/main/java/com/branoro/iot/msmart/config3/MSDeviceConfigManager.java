/*
 * Thin public facade over the adapter singleton: every call is forwarded to the adapter, which
 * owns all configuration state and locking, so the manager keeps nothing of its own beyond the
 * adapter reference taken at construction.
 */
package com.branoro.iot.msmart.config3;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.config.auth.AuthTypeHolder;
import com.branoro.iot.msmart.config.auth.ConfigAction;
import com.branoro.iot.msmart.entity.MSDevice;

public class MSDeviceConfigManager {
    public MSDeviceConfigAdapter adapter = null;

    public static MSDeviceConfigManager instance;

    /**
     * Lazily created on first call; each manager wraps the adapter singleton current at its
     * construction.
     */
    public static MSDeviceConfigManager getInstance() {
        if (instance == null) {
            instance = new MSDeviceConfigManager();
        }
        return instance;
    }

    public MSDeviceConfigManager() {
        adapter = MSDeviceConfigAdapter.getInstance();
    }

    /**
     * 开始配网
     * @param config 配网参数
     */
    public void startConfigureDevice(MSDeviceConfigParams config,
                                     MSDeviceConfigType type,
                                     MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        // Note the argument order differs from adapter.startConfig, where the type comes first.
        adapter.startConfig(type, config, callback);
    }

    /**
     * 根据二维码内容获取配网方式
     */
    public MSDeviceConfigType getConfigureTypeByQRCode(String qrcode) {
        // Static method reached through the instance; the result does not depend on any running
        // task.
        return adapter.parseConfigType(qrcode);
    }


    /**
     * 改变配网参数
     *
     * @param config 配网参数
     */
    public void setDeviceConfigParams(MSDeviceConfigParams config) {
        adapter.updateParams(config);
    }

    /**
     * 恢复配网
     */
    public void resumeConfigureDevice() {
        // Throws IllegalStateException unless the current task is in a waiting state.
        adapter.resumeConfig();
    }

    /**
     * 停止配网
     */
    public void stopConfigureDevice() {
        adapter.stopConfig();
    }

    /**
     * 获取当前的配网参数
     */
    public MSDeviceConfigParams getDeviceConfigParams() {
        return adapter.getConfigParams();
    }

    /**
     * 配网是否处于等待中
     */
    public boolean isConfigWaiting() {
        return adapter.isConfigWaiting();
    }

    /**
     * 配网是否结束
     *
     * @return 完成情况
     */
    public boolean isConfigStopped() {
        return adapter.isConfigStopped();
    }

    /**
     * 执行配网动作
     */
    public synchronized void doConfigAction(ConfigAction action, MSDataCallback<AuthTypeHolder> typeHolderCallback, MSDataCallback<AuthTypeHolder> authTypeHolder) {
        // Goes through getInstance rather than the stored field; both refer to the same adapter
        // unless the singleton field was replaced.
        MSDeviceConfigAdapter.getInstance().doConfigAction(action, typeHolderCallback, authTypeHolder);
    }

    /**
     * 获取当前的配网方式
     */
    public MSDeviceConfigType getConfigType() {
        return adapter.getConfigType();
    }
}
