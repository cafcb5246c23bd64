/*
 * Continuation for a control request that had to wait for a state query. When the query completes,
 * the original device, params, response flag and caller callback are replayed on the control path,
 * ignoring the query's result object; a query error is passed to the caller unchanged.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

public final class RetryQueryCallback implements MSDataCallback {
    public DeviceCommandSender sender;
    public MSDataCallback callback;
    public boolean needRsp;
    public MSDevice device;
    public Map params;

    public RetryQueryCallback(DeviceCommandSender deviceCommandSender, MSDevice msDevice, boolean needRsp, Map map, MSDataCallback msDataCallback) {
        this.sender = deviceCommandSender;
        this.device = msDevice;
        this.needRsp = needRsp;
        this.params = map;
        this.callback = msDataCallback;
    }

    /**
     * Performs the same replay as onComplete.
     */
    private void retry() {
        DeviceCommandSender.dispatchDevice(this.sender, this.device, this.needRsp, this.params, this.callback);
    }

    @Override // com.branoro.iot.msmart.MSDataCallback
    public final void onComplete(Object obj) {
        DeviceCommandSender.dispatchDevice(this.sender, this.device, this.needRsp, this.params, this.callback);
    }

    @Override // com.branoro.iot.msmart.MSDataCallback
    public final void onError(MSErrorMessage msErrorMessage) {
        this.callback.onError(msErrorMessage);
    }
}
