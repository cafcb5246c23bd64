/*
 * Does the same forwarding as TransparentDataCallback, but on the control path after
 * encodeControl. The hex result is turned into bytes and sent through sendWanCommand under the
 * device ID; encoder errors go straight to the caller.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class WanResponseCallback2 implements MSDataCallback {
    public boolean needRsp;
    public MSDevice device;
    public MSDataCallback callback;
    public DeviceCommandSender sender;

    public WanResponseCallback2(DeviceCommandSender deviceCommandSender, MSDataCallback msDataCallback, boolean needRsp, MSDevice msDevice) {
        this.sender = deviceCommandSender;
        this.callback = msDataCallback;
        this.needRsp = needRsp;
        this.device = msDevice;
    }

    private void sendResult(String hex) {
        DeviceCommandSender.sendWanCommand(this.sender, this.needRsp, this.device.getDeviceID(), (short) 214, ByteUtils.hexToBytes(hex), this.callback);
    }

    @Override // com.branoro.iot.msmart.MSDataCallback
    public final void onComplete(Object obj) {
        // The response flag captured when the control request was made is reused for the WAN
        // request.
        String hex = (String) obj;
        DeviceCommandSender.sendWanCommand(this.sender, this.needRsp, this.device.getDeviceID(), (short) 214, ByteUtils.hexToBytes(hex), this.callback);
    }

    @Override // com.branoro.iot.msmart.MSDataCallback
    public final void onError(MSErrorMessage msErrorMessage) {
        this.callback.onError(msErrorMessage);
    }
}
