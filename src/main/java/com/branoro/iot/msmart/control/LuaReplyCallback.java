/*
 * Decodes the hex command returned by the Lua script and passes the bytes to the ControlTask's
 * sendPayload rather than to a result callback. Invalid commands and script errors go to the
 * callback that DeviceController.ControlTask.getCallback returns for the same task. Invalid
 * commands are also logged as state-encode-failed errors that include the raw string.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * Callback receiving the command built by lua and handing it to the control task
 */
public final class LuaReplyCallback implements MSDataCallback {

    public DeviceController.ControlTask target;

    public LuaReplyCallback(DeviceController.ControlTask task) {
        this.target = task;
    }

    @Override
    public void onComplete(Object o) {
        String control = (String)o;
        byte[] data = ByteUtils.hexToBytes(control);
        // A null or zero-length decode falls through to the error path, so sendPayload never
        // receives an empty array.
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
