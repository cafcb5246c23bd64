/*
 * Builds a request tagged "add_team_members" and "team" for adding several accounts to a team. The
 * constructor sets the identifiers and an sq value. Build then attaches an AddTeamMember payload.
 * Besides the team id, the sender and the app key, the payload carries three arrays of accounts,
 * their app keys and their nicknames, plus a remark sent as "ps". Because the payload extends
 * WithDeviceInfo, it also carries whatever fields that class declares.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class AddTeamMembersReq extends BaseInfo<AddTeamMembersReq.AddTeamMember> {
    public static final String CID = "add_team_members";
    public static final String SID = "team";

    public AddTeamMembersReq() {
        setCid(CID);
        setSid(SID);
        // Draws a new sq value from the shared manager for each request object.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }


    /**
     * Always returns a new request that holds the given payload reference, so later edits to data
     * are seen by the request.
     */
    public static AddTeamMembersReq Build(AddTeamMember data) {
        AddTeamMembersReq createTeamReq = new AddTeamMembersReq();
        createTeamReq.setData(data);
        return createTeamReq;
    }

    /**
     * Gson also serializes superclass fields, so the members of WithDeviceInfo are written into
     * the same JSON object as these fields.
     */
    public static class AddTeamMember extends WithDeviceInfo {
        @SerializedName("accounts")
        public String[] accounts;
        @SerializedName("account_appkeys")
        public String[] accountAppKeys;
        @SerializedName("id")
        public String teamId;
        @SerializedName("from")
        public String fromAccount;
        /**
         * A third parallel array. Like accounts and accountAppKeys, its length is not checked
         * against the others here.
         */
        @SerializedName("account_nicknames")
        public String[] accountNicknames;
        @SerializedName("fApp")
        public String appKey;
        /**
         * The free-text remark is written under the short key "ps".
         */
        @SerializedName("ps")
        public String remark;

        public String[] getAccountAppKeys() {
            return accountAppKeys;
        }

        public String[] getAccountNicknames() {
            return accountNicknames;
        }

        public String[] getAccounts() {
            return accounts;
        }

        public String getFromAccount() {
            return fromAccount;
        }

        public String getTeamId() {
            return teamId;
        }

        public String getRemark() {
            return remark;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAccountAppKeys(String[] accountAppKeys) {
            this.accountAppKeys = accountAppKeys;
        }

        public void setAccountNicknames(String[] accountNicknames) {
            this.accountNicknames = accountNicknames;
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

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }
}
