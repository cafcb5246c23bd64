/*
 * Receives the outcome of writing the Wi-Fi configuration to the device and moves it onto the
 * config thread. A StatusResult becomes a WriteConfigSuccessTask and an error becomes a
 * WriteConfigErrorTask. Both are posted only while the config task is running, so callbacks that
 * arrive after it stops are dropped.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.parser.StatusResult;

public final class WriteConfigDataCallback implements MSDataCallback {
    public final DeviceApConfigTask.WriteWifiHandler owner;

    public WriteConfigDataCallback(DeviceApConfigTask.WriteWifiHandler owner) {
        this.owner = owner;
    }

    private void postSuccess(StatusResult result) {
        if (owner.outer.state.isRunning()) {
            owner.outer.configThreadHandler.post(new WriteConfigSuccessTask(this, result));
        }
    }

    /**
     * 写wifi配置响应
     */
    @Override
    public final void onComplete(Object obj) {
        // The object must be a StatusResult; any other type fails the cast before the running
        // check is reached.
        final StatusResult result = (StatusResult)obj;
        if (owner.outer.state.isRunning()) {
            //  将写wifi配置成功结果投递到handler
            owner.outer.configThreadHandler.post(new WriteConfigSuccessTask(this, result));
        }
    }

    /**
     * 写wifi配置失败
     */
    @Override
    public final void onError(MSErrorMessage errMsg) {
        if (owner.outer.state.isRunning()) {
            owner.outer.configThreadHandler.post(new WriteConfigErrorTask(this, errMsg));
        }
    }
}
