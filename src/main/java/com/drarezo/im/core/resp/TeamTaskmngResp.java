/*
 * Holds teamId, taskmngId and from, read and written under camelCase keys. The only constructor
 * sets all three at once, and the setters replace them one at a time.
 */
package com.drarezo.im.core.resp;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class TeamTaskmngResp {
    @SerializedName("teamId")
    public String teamId;
    @SerializedName("taskmngId")
    public String taskmngId;
    @SerializedName("from")
    public String from;


    /**
     * No no-argument constructor is declared, so code creating this type directly must pass all
     * three values.
     */
    public TeamTaskmngResp(String teamId, String taskmngId,String from){
        this.teamId=teamId;
        this.taskmngId=taskmngId;
        this.from=from;
    }

    public String getFrom() {
        return from;
    }

    public String getTaskmngId() {
        return taskmngId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTaskmngId(String taskmngId) {
        this.taskmngId = taskmngId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
