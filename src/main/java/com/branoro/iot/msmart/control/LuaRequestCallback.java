/*
 * Turns the Lua-built hex command into bytes for a DeviceController.ControlTask. Valid bytes go to
 * the task's sendPayload, while a null or empty decode is logged and reported as a
 * state-encode-failed error naming the raw command. Errors raised by the script are routed,
 * unchanged, to the task's callback obtained through ControlTask.getCallback.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * Lua callback handing the built command to the control task
 */
public final class LuaRequestCallback implements MSDataCallback {

    /**
     * Only the task is held; its callback is looked up through the static accessor each time an
     * error is reported.
     */
    public DeviceController.ControlTask target;

    public LuaRequestCallback(DeviceController.ControlTask task) {
        this.target = task;
    }

    @Override
    public void onComplete(Object o) {
        String control = (String)o;
        byte[] data = ByteUtils.hexToBytes(control);
        if ( data != null && data.length > 0 ) {
            target.sendPayload(data);
            return;
        }

        int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_STATE_ENCODE_FAILED);
        MSErrorMessage errorMessage = new MSErrorMessage(errCode,
                "The command invalid from lua, command:" + control, null);
        SdkLogger.logError(errorMessage.getErrorMessage());
        DeviceController.ControlTask.getCallback(target).onError(errorMessage);
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        DeviceController.ControlTask.getCallback(target).onError(errorMessage);
    }

}
