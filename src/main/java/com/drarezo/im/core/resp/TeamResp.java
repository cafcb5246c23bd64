/*
 * Gson-mapped response holding the team list under "teamlist". getTeamList returns null when the
 * key was absent.
 */
package com.drarezo.im.core.resp;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.TeamInfo;

import java.util.List;

public class TeamResp {

    @SerializedName("teamlist")
    public List<TeamInfo> teamList;

    public List<TeamInfo> getTeamList() {
        return teamList;
    }

    public void setTeamList(List<TeamInfo> teamList) {
        this.teamList = teamList;
    }
}
