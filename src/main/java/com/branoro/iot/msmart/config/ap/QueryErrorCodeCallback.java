/*
 * Moves the error-code query's data callback onto the config thread. A result is posted as a
 * QueryErrorCodeSuccessTask and a failure as a QueryErrorCodeErrorTask, each only while the config
 * task is running. The success path casts the incoming object to ErrorCodeResult, so the caller
 * must deliver that type.
 */
package com.branoro.iot.msmart.config.ap;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.local.parser.ErrorCodeResult;

public final class QueryErrorCodeCallback implements MSDataCallback {
    public final DeviceApConfigTask.WriteWifiHandler owner;

    public QueryErrorCodeCallback(DeviceApConfigTask.WriteWifiHandler owner) {
        this.owner = owner;
    }

    private void postResult(ErrorCodeResult result) {
        if (owner.outer.state.isRunning()) {
            owner.outer.configThreadHandler.post(new QueryErrorCodeSuccessTask(this, result));
        }
    }

    /**
     * 查询错误码响应
     */
    @Override
    public final void onComplete(Object obj) {
        // Any other object type throws ClassCastException here, before the running check is
        // reached.
        final ErrorCodeResult result = (ErrorCodeResult)obj;
        if (owner.outer.state.isRunning()) {
            owner.outer.configThreadHandler.post(new QueryErrorCodeSuccessTask(this, result));
        }
    }

    /**
     * 查询错误码失败
     */
    @Override
    public final void onError(MSErrorMessage errMsg) {
        if (owner.outer.state.isRunning()) {
            owner.outer.configThreadHandler.post(new QueryErrorCodeErrorTask(this, errMsg));
        }
    }
}
