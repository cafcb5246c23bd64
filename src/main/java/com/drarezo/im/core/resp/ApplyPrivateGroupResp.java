/*
 * Gson-mapped response that pairs the private_num string with a TeamInfo under "team". Its
 * accessors only read and write those two fields.
 */
package com.drarezo.im.core.resp;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.TeamInfo;

public class ApplyPrivateGroupResp {

    @SerializedName("private_num")
    public String privateNum;
    @SerializedName("team")
    public TeamInfo team;


    public void setTeam(TeamInfo team) {
        this.team = team;
    }

    public TeamInfo getTeam() {
        return team;
    }

    public String getPrivateNum() {
        return privateNum;
    }

    public void setPrivateNum(String privateNum) {
        this.privateNum = privateNum;
    }
}
