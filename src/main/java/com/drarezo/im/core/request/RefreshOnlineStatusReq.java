/*
 * Builds a request tagged "refreshOnlineStatus" and "user". This is the only request here whose
 * SID is not "team". Its payload is two string arrays: the users and their app keys. The
 * constructor sets the identifiers and an sq value, and build attaches the payload.
 */
package com.drarezo.im.core.request;

import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.model.BaseInfo;

import app.im.manager.SqManagerAccessor;

public class RefreshOnlineStatusReq extends BaseInfo<RefreshOnlineStatusReq.RefreshOnlineStatus> {
    public static final String CID = "refreshOnlineStatus";
    public static final String SID = "user";

    public RefreshOnlineStatusReq() {
        setCid(CID);
        setSid(SID);
        // Each construction makes its own generateSq call.
        setSq(SqManagerAccessor.getSqManager().generateSq());
    }

    public static RefreshOnlineStatusReq build(RefreshOnlineStatus data) {
        RefreshOnlineStatusReq request = new RefreshOnlineStatusReq();
        request.setData(data);
        return request;
    }

    public static class RefreshOnlineStatus {
        /**
         * users and appKeys are sent as two separate arrays under "users" and "appkeys". Their
         * lengths are not checked against each other here.
         */
        @SerializedName("users")
        public String[] users;
        @SerializedName("appkeys")
        public String[] appKeys;

        /**
         * Returns the stored array itself, so edits made through it reach the serialized payload.
         */
        public String[] getAppKeys() {
            return appKeys;
        }

        public String[] getUsers() {
            return users;
        }

        public void setAppKeys(String[] appKeys) {
            this.appKeys = appKeys;
        }

        public void setUsers(String[] users) {
            this.users = users;
        }
    }
}
