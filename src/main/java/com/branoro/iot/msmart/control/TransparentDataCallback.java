/*
 * Links the query encoder to the WAN sender. The encoded command arrives as a hex string, is
 * converted to bytes and passed to sendWanCommand with the device ID as the appliance code.
 * Encoder errors go to the caller's callback unchanged.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class TransparentDataCallback implements MSDataCallback {
    public MSDataCallback callback;
    public MSDevice device;
    public DeviceCommandSender sender;
    public boolean needRsp;

    public TransparentDataCallback(DeviceCommandSender deviceCommandSender, MSDataCallback msDataCallback, boolean needRsp, MSDevice msDevice) {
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
        // If the hex fails to convert and yields null, sendWanCommand reports a protocol-illegal
        // error to the caller.
        String hex = (String) obj;
        DeviceCommandSender.sendWanCommand(this.sender, this.needRsp, this.device.getDeviceID(), (short) 214, ByteUtils.hexToBytes(hex), this.callback);
    }

    @Override // com.branoro.iot.msmart.MSDataCallback
    public final void onError(MSErrorMessage msErrorMessage) {
        this.callback.onError(msErrorMessage);
    }
}
