package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServicePushInfo;

/** A push of service number sid arrived through the IM session. */
public class ServiceRecPushEvent {
    public final int sid;
    public final ServicePushInfo pushInfo;

    public ServiceRecPushEvent(int sid, ServicePushInfo pushInfo) {
        this.sid = sid;
        this.pushInfo = pushInfo;
    }
}
