package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;

/** Data of a request to open a private group. */
public class ApplyPrivateGroupReq {
    @SerializedName("accid")
    public String accid;
    @SerializedName("team_name")
    public String teamName;
    @SerializedName("resume")
    public String resume;
    @SerializedName("create_type")
    public String createType;
    @SerializedName("intro")
    public String intro;

    public void setAccid(String accid) { this.accid = accid; }
    public void setTeamName(String teamName) { this.teamName = teamName; }
    public void setResume(String resume) { this.resume = resume; }
    public void setCreateType(String createType) { this.createType = createType; }
    public void setIntro(String intro) { this.intro = intro; }
}
