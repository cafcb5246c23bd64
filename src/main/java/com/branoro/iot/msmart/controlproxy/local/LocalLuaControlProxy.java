/*
 * A control proxy that hands all of its work to the MSDeviceControlManager singleton. Query and
 * control commands are built there from the parameter map for this proxy's device id, and status
 * bytes are analysed there too. Incoming raw data is ignored. notifyComplete sets state 1 and
 * passes this proxy to the callback, and notifyError resets state to 0 and forwards the error.
 */
package com.branoro.iot.msmart.controlproxy.local;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSDeviceControlManager;
import com.branoro.iot.msmart.controlproxy.ControlProxy;
import com.branoro.iot.msmart.controlproxy.IControlProxyCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

public final class LocalLuaControlProxy extends ControlProxy {

    public LocalLuaControlProxy(String deviceId, String authToken, IControlProxyCallback callback) {
        super(deviceId, authToken, callback);
    }

    @Override
    public void onDataReceived(byte[] data) {
        // do nothing
    }

    @Override
    public void queryStatus(byte[] data, MSDataCallback<Map<String, Object>> callback) {
        MSDeviceControlManager.getInstance().analyseStatus(this.deviceId, data, callback);
    }

    @Override
    public void notifyError(MSErrorMessage errorMessage) {
        setState(0);
        // A null error is replaced with code 0 and an empty message, so the callback never
        // receives null.
        MSErrorMessage errorMsg = errorMessage == null ? new MSErrorMessage(0, "") : errorMessage;
        callback.onError(errorMsg);
    }

    @Override
    public void notifyComplete() {
        // Completion leaves the state at 1, which ControlProxy reports as connecting rather than
        // connected.
        setState(1);
        this.callback.onComplete(this);
    }

    @Override
    public void sendCommand(int command, Map param, Map data, MSDataCallback<byte[]> callback) {
        // 0: 查询指令, 1: 控制指令
        if (command == 0) {
            MSDeviceControlManager.getInstance().getQueryCmdWithParam(this.deviceId, param, callback);
        } else if (command == 1) {
            // Control commands pass null as the third argument, so the data map given to
            // sendCommand is not used.
            MSDeviceControlManager.getInstance().getControlCmdWithParam(this.deviceId, param, null, callback);
        } else {
            // Any command other than 0 or 1 fails at once with code -1. The error goes to the
            // command's callback, not the proxy callback.
            callback.onError(new MSErrorMessage(-1, "not support type"));
        }
    }
}
