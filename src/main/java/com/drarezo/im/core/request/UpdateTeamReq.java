/*
 * Wraps an UpdateTeamInfo payload in a team/update_team request, with the sid, cid and a generated
 * sq set in the constructor. The payload nests a full TeamInfo under "team" along with from and
 * fApp strings.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.TeamInfo;

import app.im.manager.SqManagerAccessor;

public class UpdateTeamReq extends BaseInfo<UpdateTeamReq.UpdateTeamInfo> {

    public static final String SID="team";
    public static final String CID="update_team";

    public UpdateTeamReq(){
        setCid(CID);
        setSid(SID);
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * This factory is lowercase build, unlike the Build factories of the transfer and head
     * requests. It stores the payload unchecked.
     */
    public static UpdateTeamReq build(UpdateTeamInfo updateTeamInfo){
        UpdateTeamReq req= new UpdateTeamReq();
        req.setData(updateTeamInfo);
        return req;
    }

    public static class UpdateTeamInfo {
        @SerializedName("from")
        public String from;
        /**
         * TeamInfo is serialized by Gson as a nested object.
         */
        @SerializedName("team")
        public TeamInfo team;
        @SerializedName("fApp")
        public String fApp;

        public String getFrom() {
            return from;
        }

        public TeamInfo getTeam() {
            return team;
        }

        public String getFApp() {
            return fApp;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTeam(TeamInfo team) {
            this.team = team;
        }

        public void setFApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
