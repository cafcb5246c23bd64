/*
 * Builds a request tagged "remove_team_members" and "team" that lists accounts to take out of one
 * team. The constructor sets the identifiers and an sq value, and Build attaches a
 * RemoveTeamMember payload filled in by the caller. The payload carries account and app-key arrays
 * with the team id, the sender and the sender's app key. Unlike AddTeamMember, it has no
 * nicknames, remark or WithDeviceInfo superclass.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class RemoveTeamMemberReq extends BaseInfo<RemoveTeamMemberReq.RemoveTeamMember> {
    public static final String CID = "remove_team_members";
    public static final String SID = "team";

    public RemoveTeamMemberReq() {
        setCid(CID);
        setSid(SID);
        // Every new request draws its own sq value.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }


    /**
     * Creates one new request per call, holding the caller's payload reference.
     */
    public static RemoveTeamMemberReq Build(RemoveTeamMemberReq.RemoveTeamMember data) {
        RemoveTeamMemberReq removeTeamMemberReq = new RemoveTeamMemberReq();
        removeTeamMemberReq.setData(data);
        return removeTeamMemberReq;
    }

    public static class RemoveTeamMember {
        /**
         * The two arrays are written as separate JSON arrays under "accounts" and
         * "account_appkeys". Their lengths are not compared here.
         */
        @SerializedName("accounts")
        public String[] accounts;
        @SerializedName("account_appkeys")
        public String[] accountAppKeys;
        @SerializedName("id")
        public String teamId;
        @SerializedName("from")
        public String fromAccount;
        @SerializedName("fApp")
        public String appKey;

        public String[] getAccountAppKeys() {
            return accountAppKeys;
        }

        /**
         * Returns the stored array itself, so edits made through it reach the payload.
         */
        public String[] getAccounts() {
            return accounts;
        }

        public String getFromAccount() {
            return fromAccount;
        }

        public String getTeamId() {
            return teamId;
        }


        public String getAppKey() {
            return appKey;
        }

        public void setAccountAppKeys(String[] accountAppKeys) {
            this.accountAppKeys = accountAppKeys;
        }

        public void setAccounts(String[] accounts) {
            this.accounts = accounts;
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
