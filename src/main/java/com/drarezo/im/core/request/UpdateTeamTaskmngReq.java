/*
 * Wraps an UpdateTeamTaskmng payload in a team/update_team_taskmng request. The constructor sets
 * the fixed sid and cid and draws an sq from the sq manager. build attaches the payload. The
 * payload carries the id, from, taskmng_id and fApp strings, and its accessors only read and write
 * them.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class UpdateTeamTaskmngReq extends BaseInfo<UpdateTeamTaskmngReq.UpdateTeamTaskmng>{

    public static final String SID="team";
    public static final String CID="update_team_taskmng";

    public UpdateTeamTaskmngReq(){
        setCid(CID);
        setSid(SID);
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    public static UpdateTeamTaskmngReq build(UpdateTeamTaskmng updateTeamTaskmng){
        UpdateTeamTaskmngReq req= new UpdateTeamTaskmngReq();
        req.setData(updateTeamTaskmng);
        return req;
    }

    public static class UpdateTeamTaskmng {

        @SerializedName("id")
        public String id;
        @SerializedName("from")
        public String from;
        /**
         * The JSON key is snake_case taskmng_id here, while TeamTaskmngResp uses camelCase
         * taskmngId. Match the server's key when editing.
         */
        @SerializedName("taskmng_id")
        public String taskmngId;
        @SerializedName("fApp")
        public String fApp;

        public String getFrom() {
            return from;
        }

        public String getId() {
            return id;
        }

        public String getTaskmngId() {
            return taskmngId;
        }

        public String getFApp() {
            return fApp;
        }


        public void setFrom(String from) {
            this.from = from;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTaskmngId(String taskmngId) {
            this.taskmngId = taskmngId;
        }

        public void setFApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
