/*
 * Converts the hex command string returned by the Lua script into bytes and hands them to the
 * ControlRequestTask's callback. If decoding yields null or an empty array, the result is logged
 * and reported as a state-encode-failed transport error that carries the raw string. Errors from
 * the script are forwarded unchanged.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * Receives the control command built by the lua script and passes it on to the control request as bytes
 */
public final class LuaCommandCallback implements MSDataCallback {

    public ControlRequestTask controlRequestTask;

    public LuaCommandCallback(ControlRequestTask controlRequestTask) {
        this.controlRequestTask = controlRequestTask;
    }

    @Override
    public void onComplete(Object o) {
        String lastControlCommand = (String)o;
        byte[] data = ByteUtils.hexToBytes(lastControlCommand);
        // Both null and zero-length results count as failure, so no empty command reaches the
        // task's callback.
        if ( data != null && data.length > 0 ) {
            controlRequestTask.callback.onComplete(data);
            return;
        }

        int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_STATE_ENCODE_FAILED);
        MSErrorMessage errorMessage = new MSErrorMessage(errCode,
                "The command invalid from lua, command:" + lastControlCommand, null);
        SdkLogger.logError(errorMessage.getErrorMessage());
        controlRequestTask.callback.onError(errorMessage);
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        controlRequestTask.callback.onError(errorMessage);
    }

}
