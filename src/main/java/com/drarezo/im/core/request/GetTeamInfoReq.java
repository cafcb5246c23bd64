/*
 * Builds a request tagged "get_team" and "team" that asks about one team. Its payload holds only
 * the sender, the team id and the app key. The constructor sets the identifiers and an sq value,
 * and build attaches the payload.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class GetTeamInfoReq extends BaseInfo<GetTeamInfoReq.GetTeamInfo> {
    public static final String CID = "get_team";
    public static final String SID = "team";

    public GetTeamInfoReq() {
        setCid(CID);
        setSid(SID);
        // Each new request makes its own generateSq call.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * Returns a fresh request that holds the given payload reference.
     */
    public static GetTeamInfoReq build(GetTeamInfo data) {
        GetTeamInfoReq request = new GetTeamInfoReq();
        request.setData(data);
        return request;
    }

    /**
     * The JSON keys are "from", "id" and "fApp".
     */
    public static class GetTeamInfo {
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
