/*
 * Carries one push-save notification as a plain mutable holder: push info, service info, an int
 * sid, a name and an icon, each readable and writable directly or through getters and setters.
 */
package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServicePushInfo;

public class ServiceSavePushEvent {
    public ServicePushInfo pushInfo;
    public ServiceInfo serviceInfo;
    public int sid;
    public String name;
    public String icon;

    /**
     * Leaves every reference null and sid at 0, so fields must be set before they are read.
     */
    public ServiceSavePushEvent() {

    }

    /**
     * Stores each argument as given, with no null checks or copies, so the pushInfo and
     * serviceInfo objects stay shared with the caller.
     */
    public ServiceSavePushEvent(ServicePushInfo pushInfo, ServiceInfo serviceInfo, int sid, String name, String icon) {
        this.pushInfo = pushInfo;
        this.serviceInfo = serviceInfo;
        this.sid = sid;
        this.name = name;
        this.icon = icon;
    }

    public ServicePushInfo getPushInfo() {
        return pushInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public int getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setPushInfo(ServicePushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
