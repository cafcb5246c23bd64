/*
 * Builds a request tagged "remove_team_managers" and "team" that lists accounts for one team.
 * Construction sets both identifiers and an sq value, and Build attaches a RemoveTeamManager
 * payload prepared by the caller. The payload has the same shape as the one in AddTeamManagerReq:
 * account and app-key arrays, team id, sender and the sender's app key.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class RemoveTeamManagerReq extends BaseInfo<RemoveTeamManagerReq.RemoveTeamManager> {
    public static final String CID = "remove_team_managers";
    public static final String SID = "team";

    public RemoveTeamManagerReq() {
        setCid(CID);
        setSid(SID);
        // Each construction makes its own generateSq call.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * Always builds a new request around the given payload reference.
     */
    public static RemoveTeamManagerReq Build(RemoveTeamManagerReq.RemoveTeamManager data) {
        RemoveTeamManagerReq createTeamReq = new RemoveTeamManagerReq();
        createTeamReq.setData(data);
        return createTeamReq;
    }

    public static class RemoveTeamManager {
        /**
         * accounts and accountAppKeys are serialized as two separate arrays. Nothing here checks
         * that their lengths match or pairs their entries.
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
         * Returns the array reference itself, not a copy.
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
