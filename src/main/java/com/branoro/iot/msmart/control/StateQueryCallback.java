/*
 * Completes a StateQueryTask2 by decoding the hex command that Lua built from the cached state and
 * passing the bytes to that task's callback. If decoding gives null or no bytes, the raw string is
 * logged and returned in a state-encode-failed transport error. Script errors reach the task's
 * callback as received.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * Callback receiving the command built by lua from the cached state
 */
public final class StateQueryCallback implements MSDataCallback {

    public StateQueryTask2 stateQueryTask2;

    public StateQueryCallback(StateQueryTask2 task) {
        this.stateQueryTask2 = task;
    }

    @Override
    public void onComplete(Object result) {
        String commandHex = (String) result;
        byte[] data = ByteUtils.hexToBytes(commandHex);
        // Success and failure are exclusive: the return keeps the error path from also firing
        // after onComplete.
        if ( data != null && data.length > 0 ) {
            stateQueryTask2.callback.onComplete(data);
            return;
        }

        int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_STATE_ENCODE_FAILED);
        MSErrorMessage errorMessage = new MSErrorMessage(errCode,
                "The command invalid from lua, command:" + commandHex, null);
        SdkLogger.logError(errorMessage.getErrorMessage());
        stateQueryTask2.callback.onError(errorMessage);
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        stateQueryTask2.callback.onError(errorMessage);
    }

}
