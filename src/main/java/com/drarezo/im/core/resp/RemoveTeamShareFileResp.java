package com.drarezo.im.core.resp;

/** Reply to removing a file shared in a team. */
public class RemoveTeamShareFileResp {
    public String team_id;
    public String file_id;
    public boolean success;

    public String getTeam_id() { return team_id; }
    public String getFile_id() { return file_id; }
    public boolean isSuccess() { return success; }
}
