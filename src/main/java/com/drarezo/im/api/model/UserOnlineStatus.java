package com.drarezo.im.api.model;

/** Whether a user is online, from the refreshOnlineStatus request. */
public class UserOnlineStatus {
    private String username;
    private String appkey;
    private boolean online;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getAppkey() { return appkey; }
    public void setAppkey(String appkey) { this.appkey = appkey; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
}
