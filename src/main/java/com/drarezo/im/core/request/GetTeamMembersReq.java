/*
 * Builds a request tagged "get_team_members" and "team" for one team's member list. Its payload
 * holds the sender, the team id, the app key and a time tag. The constructor sets the identifiers
 * and an sq value, and Build attaches the payload.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class GetTeamMembersReq extends BaseInfo<GetTeamMembersReq.GetTeamMember> {
    public static final String CID = "get_team_members";
    public static final String SID = "team";

    public GetTeamMembersReq() {
        setCid(CID);
        setSid(SID);
        // Every request instance draws its own sq value.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * Creates a new request for each call and stores the caller's payload in it.
     */
    public static GetTeamMembersReq Build(GetTeamMember data) {
        GetTeamMembersReq createTeamReq = new GetTeamMembersReq();
        createTeamReq.setData(data);
        return createTeamReq;
    }

    public static class GetTeamMember {
        @SerializedName("from")
        public String fromAccount;
        @SerializedName("id")
        public String teamId;
        @SerializedName("fApp")
        public String appKey;
        /**
         * The key here is camel-cased "timeTag", while GetGroupListReq writes "timetag". Gson uses
         * the key exactly as written, so the two are different JSON names.
         */
        @SerializedName("timeTag")
        public String timeTag;

        public String getFromAccount() {
            return fromAccount;
        }

        public String getTeamId() {
            return teamId;
        }

        public String getTimeTag() {
            return timeTag;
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

        public void setTimeTag(String timeTag) {
            this.timeTag = timeTag;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }

}
