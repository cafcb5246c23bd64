/*
 * Builds a request tagged "check_team_sharefile_exist" and "team" that carries only a team id and
 * a task id. Unlike most sibling factories, build takes the two strings directly and creates the
 * Data payload itself.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class CheckFileExistReq extends BaseInfo<CheckFileExistReq.Data> {
    public static final String CID = "check_team_sharefile_exist";
    public static final String SID = "team";

    public CheckFileExistReq() {
        setCid(CID);
        setSid(SID);
        // A new sq value is drawn for each request instance.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    public static CheckFileExistReq build(String teamId, String taskId) {
        CheckFileExistReq req = new CheckFileExistReq();
        Data data = new Data(teamId, taskId);
        req.setData(data);
        return req;
    }

    public static class Data {
        /**
         * This payload uses the key "team_id", where most sibling payloads send the team under
         * "id".
         */
        @SerializedName("team_id")
        public String teamId;
        @SerializedName("task_id")
        public String taskId;

        /**
         * The only constructor takes both values, so a Data object always starts with the team id
         * and task id set. Either one can still be null if the caller passes null.
         */
        public Data(String teamId, String taskId) {
            this.teamId = teamId;
            this.taskId = taskId;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getTeamId() {
            return teamId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }
    }
}
