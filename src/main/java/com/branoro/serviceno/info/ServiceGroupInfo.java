/*
 * Pairs a group name with one ServiceInfo for grouped listing of service accounts. The fixed
 * serialVersionUID keeps serialized forms readable while the fields stay compatible.
 */
package com.branoro.serviceno.info;

import java.io.Serializable;

/**
 *@Description：分组的公众号信息
 */
public class ServiceGroupInfo implements Serializable {

    public String groupName;
    public ServiceInfo subscribe;
    public static final long serialVersionUID = -7823009364906915810L;

    public String getGroupName() {
        return groupName;
    }

    public ServiceInfo getSubscribe() {
        return subscribe;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSubscribe(ServiceInfo subscribe) {
        this.subscribe = subscribe;
    }

}
