package com.drarezo.im.core.request;

import com.drarezo.im.api.model.BaseInfo;
import com.google.gson.annotations.SerializedName;

import app.im.manager.SqManagerAccessor;

/** A page of a team's bulletins. */
public class GetTeamBulletinReq extends BaseInfo<GetTeamBulletinReq.GetTeamBulletin> {
    public GetTeamBulletinReq() {
        setCid("get_bulletin");
        setSid("team");
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    public static GetTeamBulletinReq build(GetTeamBulletin data) {
        GetTeamBulletinReq request = new GetTeamBulletinReq();
        request.setData(data);
        return request;
    }

    public static class GetTeamBulletin {
        @SerializedName("id")
        public String teamId;
        @SerializedName("from")
        public String fromAccount;
        @SerializedName("offset")
        public int offset;
        @SerializedName("limit")
        public int limit;
        @SerializedName("fApp")
        public String appKey;

        public void setTeamId(String teamId) { this.teamId = teamId; }
        public void setFromAccount(String fromAccount) { this.fromAccount = fromAccount; }
        public void setOffset(int offset) { this.offset = offset; }
        public void setLimit(int limit) { this.limit = limit; }
        public void setAppKey(String appKey) { this.appKey = appKey; }
    }
}
