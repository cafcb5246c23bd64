/*
 * Asks for a service account's message receive mode to change, holding the account id and one of
 * the three REC_MODE values. Mode is not checked against those constants. The no-argument
 * constructor leaves both fields 0, which equals REC_MODE_NORMAL.
 */
package com.branoro.serviceno.event;

/**
 * Description：
 * 服务号消息接收模式改变请求
 */

public class ServiceRecModeChangeRequestEvent {
    public static final int REC_MODE_NORMAL = 0;
    public static final int REC_MODE_MUTE = 1;
    public static final int REC_MODE_AID = 2;

    public int serviceId;
    public int mode;

    public int getMode() {
        return mode;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public ServiceRecModeChangeRequestEvent(int serviceId, int mode) {
        this.serviceId = serviceId;
        this.mode = mode;
    }

    public ServiceRecModeChangeRequestEvent() {
    }
}
