package com.drarezo.im.api.model;

/** Reply to creating a private group. */
public class PrivateCreateResult {
    private String team_id;
    private String team_name;
    /** The private group's join code. */
    private String group_id;
    /** The members already in it: accounts, with their app keys at the same index. */
    private java.util.List<String> account;
    private java.util.List<String> app_key;

    public String getTeam_id() { return team_id; }
    public String getTeam_name() { return team_name; }
    public String getGroup_id() { return group_id; }
    public java.util.List<String> getAccount() { return account; }
    public java.util.List<String> getApp_key() { return app_key; }
}
