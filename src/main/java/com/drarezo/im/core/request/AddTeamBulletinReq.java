/*
 * Builds an outgoing request tagged with the identifiers "add_team_bulletin" and "team", whose
 * payload names a sender, a team, a bulletin and an app key. The constructor sets both identifiers
 * and takes an sq value from the shared manager. The static build method then attaches an
 * AddTeamBulletin payload that the caller has already filled in.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.BulletinInfo;

import app.im.manager.SqManagerAccessor;

public class AddTeamBulletinReq extends BaseInfo<AddTeamBulletinReq.AddTeamBulletin> {
    public static final String CID = "add_team_bulletin";
    public static final String SID = "team";

    public AddTeamBulletinReq() {
        setCid(CID);
        setSid(SID);
        // Every new request calls generateSq on the manager returned by SqManagerAccessor, so two
        // requests built one after another each make their own call.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    public static AddTeamBulletinReq build(AddTeamBulletinReq.AddTeamBulletin data) {
        AddTeamBulletinReq request = new AddTeamBulletinReq();
        request.setData(data);
        return request;
    }

    public static class AddTeamBulletin {
        @SerializedName("from")
        public String fromAccount;
        @SerializedName("id")
        public String teamId;
        /**
         * The whole BulletinInfo is written as a nested JSON object under "team_bulletin", with
         * whatever fields that class declares.
         */
        @SerializedName("team_bulletin")
        public BulletinInfo bulletin;
        @SerializedName("fApp")
        public String appKey;

        public String getFromAccount() {
            return fromAccount;
        }

        public String getTeamId() {
            return teamId;
        }

        public BulletinInfo getBulletin() {
            return bulletin;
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

        public void setBulletin(BulletinInfo bulletin) {
            this.bulletin = bulletin;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }

}
