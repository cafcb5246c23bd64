package com.drarezo.im.api.model;

/** Reply to creating a private group. */
public class PrivateCreateResult {
    private String team_id;
    private String team_name;

    public String getTeam_id() { return team_id; }
    public String getTeam_name() { return team_name; }
}
