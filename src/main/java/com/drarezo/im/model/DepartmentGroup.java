package com.drarezo.im.model;

/** A department the user may open a department group for. */
public class DepartmentGroup {
    private String type;
    private String name;
    private String team_id;
    /** The department, its name and head count, and its group when one exists. */
    private String deptId;
    private String deptName;
    private String deptMemberCount;
    private String groupId;
    private boolean existGroup;

    public String getType() { return type; }
    public String getName() { return name; }
    public String getTeam_id() { return team_id; }
    public String getDeptId() { return deptId; }
    public String getDeptName() { return deptName; }
    public String getDeptMemberCount() { return deptMemberCount; }
    public String getGroupId() { return groupId; }
    public boolean isExistGroup() { return existGroup; }
}
