package com.drarezo.muc.api.model;

/**
 * Answer of emp/get: the current user's full record.
 */
public class UserDetail {
    public UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
