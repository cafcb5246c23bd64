/*
 * Builds a request tagged "reject_team_apply" and "team" that turns down an application to join a
 * team. The constructor sets the identifiers and an sq value, and build attaches a RejectTeamApply
 * payload. The payload names the acting account and app key ("from"/"fApp") and the applicant and
 * app key ("to"/"toApp"), plus the team id, a nickname and a remark. It has the same keys as
 * PassTeamApply but does not extend WithDeviceInfo, so no superclass fields are written.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class RejectTeamApplyReq extends BaseInfo<RejectTeamApplyReq.RejectTeamApply> {
    public static final String CID = "reject_team_apply";
    public static final String SID = "team";

    public RejectTeamApplyReq() {
        setCid(CID);
        setSid(SID);
        // Every new request draws its own sq value.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * Returns a fresh request that holds the caller's payload reference.
     */
    public static RejectTeamApplyReq build(RejectTeamApply data) {
        RejectTeamApplyReq request = new RejectTeamApplyReq();
        request.setData(data);
        return request;
    }

    /**
     * A plain payload with no superclass fields. Gson writes only the seven fields below.
     */
    public static class RejectTeamApply {
        @SerializedName("from")
        public String fromAccount;
        /**
         * The remark is sent under "ps".
         */
        @SerializedName("ps")
        public String remark;
        @SerializedName("id")
        public String teamId;
        @SerializedName("nick_in_team")
        public String nickInTeam;
        /**
         * App key of the "to" account, separate from the sender's appKey under "fApp".
         */
        @SerializedName("toApp")
        public String toAppKey;
        @SerializedName("fApp")
        public String appKey;
        /**
         * The applicant being rejected, written as "to".
         */
        @SerializedName("to")
        public String toAccount;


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


        public String getToAccount() {
            return toAccount;
        }


        public String getToAppKey() {
            return toAppKey;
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


        public void setToAccount(String toAccount) {
            this.toAccount = toAccount;
        }


        public void setToAppKey(String toAppKey) {
            this.toAppKey = toAppKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }
}
