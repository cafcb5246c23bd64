package com.drarezo.im.model;

/** A department the user may open a department group for. */
public class DepartmentGroup {
    private String type;
    private String name;
    private String team_id;

    public String getType() { return type; }
    public String getName() { return name; }
    public String getTeam_id() { return team_id; }
}
