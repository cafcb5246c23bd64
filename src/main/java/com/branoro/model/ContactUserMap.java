package com.branoro.model;

import java.io.Serializable;

/** One person in a contact group, by uid and app key; the person's details are filled in later. */
public class ContactUserMap implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uid;
    public String appKey;
    public String groupId;
    public OrganizationUser user;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public OrganizationUser getUser() {
        return user;
    }

    public void setUser(OrganizationUser user) {
        this.user = user;
    }
}
