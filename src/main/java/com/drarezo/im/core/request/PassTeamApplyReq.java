/*
 * Builds a request tagged "pass_team_apply" and "team" that accepts a pending application to join
 * a team. The constructor sets the identifiers and an sq value, and build attaches a PassTeamApply
 * payload. The payload names two parties: the acting account with its app key ("from"/"fApp") and
 * the applicant with theirs ("to"/"toApp"). It also carries the team id, a nickname for the team
 * and a remark. Because it extends WithDeviceInfo, the fields declared there are written too.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class PassTeamApplyReq extends BaseInfo<PassTeamApplyReq.PassTeamApply> {
    public static final String CID = "pass_team_apply";
    public static final String SID = "team";

    public PassTeamApplyReq() {
        setCid(CID);
        setSid(SID);
        // Every new request draws its own sq value.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * Creates a new request per call and stores the given payload reference.
     */
    public static PassTeamApplyReq build(PassTeamApply data) {
        PassTeamApplyReq request = new PassTeamApplyReq();
        request.setData(data);
        return request;
    }

    /**
     * Gson writes the WithDeviceInfo superclass fields into the same JSON object.
     */
    public static class PassTeamApply extends WithDeviceInfo {
        @SerializedName("from")
        public String fromAccount;
        /**
         * The remark goes out under "ps".
         */
        @SerializedName("ps")
        public String remark;
        @SerializedName("id")
        public String teamId;
        /**
         * The nickname is written under "nick_in_team".
         */
        @SerializedName("nick_in_team")
        public String nickInTeam;
        /**
         * App key of the account in "to", kept separate from appKey, which belongs to the sender
         * in "from".
         */
        @SerializedName("toApp")
        public String toAppKey;
        @SerializedName("fApp")
        public String appKey;
        /**
         * The other party of the application, written as "to".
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
