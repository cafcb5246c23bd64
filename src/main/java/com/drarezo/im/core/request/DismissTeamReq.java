/*
 * Builds a request tagged "dismiss_team" and "team". Its payload names only the acting account,
 * the team id and the app key. The constructor sets the identifiers and an sq value, and build
 * attaches the payload.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class DismissTeamReq extends BaseInfo<DismissTeamReq.DismissTeam> {
    public static final String CID = "dismiss_team";
    public static final String SID = "team";

    public DismissTeamReq() {
        setCid(CID);
        setSid(SID);
        // Each new request gets its own generateSq call.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * Creates a fresh request for each call and stores the given payload in it.
     */
    public static DismissTeamReq build(DismissTeam data) {
        DismissTeamReq request = new DismissTeamReq();
        request.setData(data);
        return request;
    }

    /**
     * The JSON keys are "from", "id" and "fApp".
     */
    public static class DismissTeam {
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


        public void setFromAccount(String fromAccount) {
            this.fromAccount = fromAccount;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }
}
