/*
 * Builds a request tagged "get_teams" and "team" whose payload carries a sender, a time tag, an
 * app key and a type. The constructor sets the identifiers and an sq value, and Build attaches a
 * GetTeam payload. This payload sends the app key under "app_key" instead of the "fApp" key used
 * by most sibling payloads.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class GetGroupListReq extends BaseInfo<GetGroupListReq.GetTeam> {
    public static final String CID = "get_teams";
    public static final String SID = "team";

    public GetGroupListReq() {
        setCid(CID);
        setSid(SID);
        // Each construction draws its own sq value.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    public static GetGroupListReq Build(GetTeam data) {
        GetGroupListReq request = new GetGroupListReq();
        request.setData(data);
        return request;
    }

    public static class GetTeam {
        @SerializedName("from")
        public String fromAccount;
        /**
         * The time tag is a String written under the all-lowercase key "timetag".
         */
        @SerializedName("timetag")
        public String timeTag;
        /**
         * Written as "app_key", not "fApp".
         */
        @SerializedName("app_key")
        public String appKey;
        /**
         * Every GetTeam starts with type "group", so this value is sent unless setType replaces
         * it.
         */
        @SerializedName("type")
        public String type = "group";

        public String getAppKey() {
            return appKey;
        }

        public String getFromAccount() {
            return fromAccount;
        }

        public String getTimeTag() {
            return timeTag;
        }

        public String getType() {
            return type;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setFromAccount(String fromAccount) {
            this.fromAccount = fromAccount;
        }

        public void setTimeTag(String timeTag) {
            this.timeTag = timeTag;
        }

        public void setType(String type) {
            this.type = type;
        }

    }
}
