package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;

/** Data of "get_team_memberinfo": one member of a team. */
public class GetTeamMemberInfoReq {
    @SerializedName("fApp")
    public String appKey;
    @SerializedName("id")
    public String teamId;
    @SerializedName("from")
    public String fromAccount;
    @SerializedName("account")
    public String account;

    public void setAppKey(String appKey) { this.appKey = appKey; }
    public void setTeamId(String teamId) { this.teamId = teamId; }
    public void setFromAccount(String fromAccount) { this.fromAccount = fromAccount; }
    public void setAccount(String account) { this.account = account; }
}
