/*
 * Base class for proxies that turn commands and status bytes into work for one device id and auth
 * token, and report results through an IControlProxyCallback. Subclasses supply data handling,
 * command sending, status parsing, and error or completion signalling. The base class keeps a
 * numeric state (0 idle, 1 connecting, 2 connected) that subclasses change through setState.
 */
package com.branoro.iot.msmart.controlproxy;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

public abstract class ControlProxy {

    /**
     * Uses the runtime subclass name, so each concrete proxy logs under its own class name.
     */
    public String logTag = this.getClass().getSimpleName();

    // 0: 空闲, 1: 连接中, 2: 已连接
    public int state = 0;
    public IControlProxyCallback callback;
    public String deviceId;
    public String authToken;

    public ControlProxy(String deviceId, String authToken, IControlProxyCallback callback) {
        this.callback = callback;
        this.deviceId = deviceId;
        this.authToken = authToken;
    }

    /**
     * 处理收到的数据
     */
    public abstract void onDataReceived(byte[] data);

    /**
     * 发送查询或控制指令
     */
    public abstract void sendCommand(int type, Map param, Map data, MSDataCallback<byte[]> callback);

    /**
     * 解析状态数据
     */
    public abstract void queryStatus(byte[] data, MSDataCallback<Map<String, Object>> callback);

    /**
     * 通知控制器失败
     */
    public abstract void notifyError(MSErrorMessage errorMessage);

    /**
     * 通知完成
     */
    public abstract void notifyComplete();

    private boolean isIdle() {
        return state == 0;
    }

    public final boolean isConnecting() {
        return state == 1;
    }

    public final boolean isConnected() {
        return state == 2;
    }

    /**
     * Any int is accepted. A value outside 0 to 2 makes the idle, connecting and connected checks
     * all return false.
     */
    public final void setState(int state) {
        this.state = state;
    }

    public final int getState() {
        return state;
    }
}
