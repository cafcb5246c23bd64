/*
 * Builds a request tagged "apply_team" and "team" that asks to join a team. The constructor sets
 * the identifiers and an sq value, and Build attaches an ApplyTeam payload filled in by the
 * caller. The payload gives the team id, the applying account, the nickname to use in the team, a
 * remark and the app key. Since it extends WithDeviceInfo, the fields declared there are sent too.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class ApplyTeamReq extends BaseInfo<ApplyTeamReq.ApplyTeam> {
    public static final String CID = "apply_team";
    public static final String SID = "team";

    public ApplyTeamReq() {
        setCid(CID);
        setSid(SID);
        // Each construction makes its own generateSq call.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * Wraps a caller-built payload in a freshly constructed request.
     */
    public static ApplyTeamReq Build(ApplyTeam data) {
        ApplyTeamReq createTeamReq = new ApplyTeamReq();
        createTeamReq.setData(data);
        return createTeamReq;
    }

    /**
     * Extending WithDeviceInfo means Gson also writes that superclass's fields into this JSON
     * object.
     */
    public static class ApplyTeam  extends WithDeviceInfo{
        @SerializedName("id")
        public String teamId;
        @SerializedName("from")
        public String fromAccount;
        /**
         * Written under "nick_in_team", the name the applicant asks to use inside the team.
         */
        @SerializedName("nick_in_team")
        public String nickInTeam;
        /**
         * The remark is written under "ps".
         */
        @SerializedName("ps")
        public String remark;
        @SerializedName("fApp")
        public String appKey;

        public String getFromAccount() {
            return fromAccount;
        }

        public String getTeamId() {
            return teamId;
        }

        public String getNickInTeam() {
            return nickInTeam;
        }

        public String getRemark() {
            return remark;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setFromAccount(String fromAccount) {
            this.fromAccount = fromAccount;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }

        public void setNickInTeam(String nickInTeam) {
            this.nickInTeam = nickInTeam;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }
}
