/*
 * Holds a list of user entries, each with a user id, an app and separate integer online statuses
 * for PC and mobile. The class has no logic beyond plain accessors.
 */
package com.drarezo.im.api.model;

import java.util.List;

public class OnlineStatusUser {


    public List<UsersBean> users;

    public List<UsersBean> getUsers() {
        return users;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }

    /**
     * One user's status record; the two status values are kept apart, so reading one platform says
     * nothing about the other.
     */
    public static class UsersBean {
        public String user_id;
        public String app;
        public int pc_online_status;
        public int mobile_online_status;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getApp() {
            return app;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public int getPc_online_status() {
            return pc_online_status;
        }

        public void setPc_online_status(int pc_online_status) {
            this.pc_online_status = pc_online_status;
        }

        public int getMobile_online_status() {
            return mobile_online_status;
        }

        public void setMobile_online_status(int mobile_online_status) {
            this.mobile_online_status = mobile_online_status;
        }
    }
}
