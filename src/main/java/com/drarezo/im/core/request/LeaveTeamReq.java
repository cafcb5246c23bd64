/*
 * Builds a request tagged "leave_team" and "team". Its payload holds the leaving account, the team
 * id and the app key. The constructor sets the identifiers and an sq value, and build attaches the
 * payload.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class LeaveTeamReq extends BaseInfo<LeaveTeamReq.LeaveTeam> {
    public static final String CID = "leave_team";
    public static final String SID = "team";

    public LeaveTeamReq() {
        setCid(CID);
        setSid(SID);
        // Each construction makes its own generateSq call.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * Returns a fresh request wrapping the given payload reference.
     */
    public static LeaveTeamReq build(LeaveTeam data) {
        LeaveTeamReq request = new LeaveTeamReq();
        request.setData(data);
        return request;
    }

    /**
     * The JSON keys are "from", "id" and "fApp".
     */
    public static class LeaveTeam {
        @SerializedName("from")
        public String fromAccount;
        @SerializedName("id")
        public String teamId;
        @SerializedName("fApp")
        public String appKey;

        public String getFromAccount() {
            return fromAccount;
        }

        public String getTeamId() {
            return teamId;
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

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }
}
