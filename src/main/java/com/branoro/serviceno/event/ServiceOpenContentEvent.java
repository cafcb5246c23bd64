/*
 * Carries a message and the service account it belongs to, as one object passed when a message's
 * content is opened. Both fields are public and mutable, and either may be null because the
 * constructor does not check its arguments.
 */
package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;

/**
 * 打开服务号消息内容的事件，携带消息和服务号信息
 */
public class ServiceOpenContentEvent {
    public ServiceMessageInfo info;
    public ServiceInfo serviceInfo;

    public ServiceOpenContentEvent(ServiceMessageInfo info, ServiceInfo serviceInfo) {
        this.info = info;
        this.serviceInfo = serviceInfo;
    }

    public ServiceMessageInfo getInfo() {
        return info;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setInfo(ServiceMessageInfo info) {
        this.info = info;
    }

    public void setServiceInfo(ServiceInfo service) {
        this.serviceInfo = service;
    }
}
