/*
 * Builds a request tagged "create_team" and "team". Its payload describes the new team as a nested
 * TeamInfo plus the initial accounts. The constructor sets the identifiers and an sq value, and
 * Build attaches a caller-made CreateTeam payload. Unlike most sibling payloads, it has no team
 * id, sender or app key fields of its own. Anything like that comes from TeamInfo or from the
 * WithDeviceInfo superclass.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.TeamInfo;

import app.im.manager.SqManagerAccessor;

public class CreateTeamReq extends BaseInfo<CreateTeamReq.CreateTeam> {
    public static final String CID = "create_team";
    public static final String SID = "team";

    public CreateTeamReq() {
        setCid(CID);
        setSid(SID);
        // Every construction makes its own generateSq call.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * Returns a new request that wraps the given payload reference without copying it.
     */
    public static CreateTeamReq Build(CreateTeam data) {
        CreateTeamReq createTeamReq = new CreateTeamReq();
        createTeamReq.setData(data);
        return createTeamReq;
    }

    /**
     * Gson writes the WithDeviceInfo superclass fields together with these.
     */
    public static class CreateTeam extends WithDeviceInfo {
        /**
         * accounts, accountAppKeys and accountNicknames are sent as three separate JSON arrays.
         * Nothing here checks that their lengths match.
         */
        @SerializedName("accounts")
        public String[] accounts;
        @SerializedName("account_appkeys")
        public String[] accountAppKeys;
        @SerializedName("account_nicknames")
        public String[] accountNicknames;
        @SerializedName("ps")
        public String remark;
        /**
         * The team settings are written as a nested JSON object under "team".
         */
        @SerializedName("team")
        public TeamInfo team;

        public String[] getAccountAppKeys() {
            return accountAppKeys;
        }

        public String[] getAccountNicknames() {
            return accountNicknames;
        }

        public String[] getAccounts() {
            return accounts;
        }

        public String getRemark() {
            return remark;
        }

        public TeamInfo getTeam() {
            return team;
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

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setTeam(TeamInfo team) {
            this.team = team;
        }
    }
}
