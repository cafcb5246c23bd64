/*
 * Wraps an UpdateTeamHead payload in a team/update_team_head request. The constructor sets the
 * fixed sid and cid and takes a new sq from the sq manager. Build attaches the caller's payload as
 * data. The payload carries id, from, headinfo and fApp strings.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class UpdateTeamHeadReq extends BaseInfo<UpdateTeamHeadReq.UpdateTeamHead>{

    public static final String SID="team";
    public static final String CID="update_team_head";

    public UpdateTeamHeadReq(){
        setCid(CID);
        setSid(SID);
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    /**
     * No field of the payload is checked here, so empty or null values go out as given.
     */
    public static UpdateTeamHeadReq Build(UpdateTeamHead updateTeamHead){
        UpdateTeamHeadReq req= new UpdateTeamHeadReq();
        req.setData(updateTeamHead);
        return req;
    }

    public static class UpdateTeamHead{

        @SerializedName("id")
        public String id;
        @SerializedName("from")
        public String from;
        /**
         * The JSON key and field are spelled headinfo, while the accessors use HeadInfo. To rename
         * the field, keep the annotation key unchanged.
         */
        @SerializedName("headinfo")
        public String headinfo;
        @SerializedName("fApp")
        public String fApp;

        public String getFrom() {
            return from;
        }

        public String getHeadInfo() {
            return headinfo;
        }

        public String getId() {
            return id;
        }

        public String getFApp() {
            return fApp;
        }


        public void setFrom(String from) {
            this.from = from;
        }

        public void setHeadInfo(String headinfo) {
            this.headinfo = headinfo;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setFApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
