/*
 * Calls writeWifiInfo on the write-wifi handler once the connection it waits on completes.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class WriteWifiCallback implements MSCallback {
    public DeviceApConfigTask.WriteWifiHandler owner;

    public WriteWifiCallback(DeviceApConfigTask.WriteWifiHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete() {
        //  连接成功后，写入wifi配置
        owner.writeWifiInfo();
    }

    /**
     * Connection errors are ignored, so no write is attempted and this callback reports nothing.
     */
    @Override
    public final void onError(MSErrorMessage errMsg) {
    }
}
