/*
 * Continuation used by control() when no cached state exists. On success of the preliminary query
 * it queues a ControlTask in control mode with the original map and caller callback. On failure it
 * passes the error straight to the caller, and no control is attempted.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

/**
 * Query state callback
 */
public final class QueryStatusCallback implements MSDataCallback {
    public DeviceController controller;
    public MSDevice device;
    public Map map;
    public MSDataCallback callback;

    public QueryStatusCallback(DeviceController controller, MSDevice msDevice, Map mapState, MSDataCallback callback) {
        this.controller = controller;
        device = msDevice;
        map = mapState;
        this.callback = callback;
    }

    private void retryAfterQuery() {
        SdkLogger.logDebug("The current device status is null before control. try query status success");
        // Built on the same controller and queued on the shared executor. The query result is not
        // passed in, so the control relies on ControlTask's own registry lookup. If the state is
        // still missing there, the caller gets the no-cached-state error.
        DeviceController.ControlTask controlTask = controller.new ControlTask(device, false, map, callback);
        DeviceController.getExecutor().execute(controlTask);
    }

    @Override
    public final void onComplete(Object data) {
        // The delivered data is ignored, and any successful query triggers the control.
        retryAfterQuery();
    }

    @Override
    public final void onError(MSErrorMessage msErrorMessage) {

        SdkLogger.logDebug("The current device status is null before control. try query status failed");
        // The caller's callback sees the query's error as it stands, with no wrapping.
        callback.onError(msErrorMessage);
    }
}
