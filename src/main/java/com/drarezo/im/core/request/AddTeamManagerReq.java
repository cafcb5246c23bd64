/*
 * Builds a request tagged "add_team_managers" and "team" that lists accounts for one team.
 * Construction sets both identifiers and draws an sq value from the shared manager. The static
 * Build method then attaches an AddTeamManager payload prepared by the caller. That payload holds
 * the target accounts and their app keys as two separate arrays, next to the team id, the sender
 * and the sender's app key.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class AddTeamManagerReq extends BaseInfo<AddTeamManagerReq.AddTeamManager> {
    public static final String CID = "add_team_managers";
    public static final String SID = "team";

    public AddTeamManagerReq() {
        setCid(CID);
        setSid(SID);
        // Calls generateSq on every construction, so each request object gets its own value.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }


    /**
     * The name starts with a capital B, unlike the build methods of some sibling requests. Each
     * call creates a new request and so makes a fresh generateSq call.
     */
    public static AddTeamManagerReq Build(AddTeamManagerReq.AddTeamManager data) {
        AddTeamManagerReq createTeamReq = new AddTeamManagerReq();
        createTeamReq.setData(data);
        return createTeamReq;
    }

    public static class AddTeamManager {
        /**
         * accounts and accountAppKeys are written as two independent JSON arrays. This class
         * neither checks their lengths nor pairs their entries, so they go out exactly as given.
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
         * Returns the stored array itself, not a copy, so changes made through it show up in the
         * payload that gets serialized.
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
