package com.branoro.commonui.event;

import com.branoro.commonui.model.UserInfo;

import java.util.List;

/** Carries the members of a group to the screen that asked for them. */
public class GetUserListEvent {
    private final List<UserInfo> users;

    public GetUserListEvent(List<UserInfo> users) {
        this.users = users;
    }

    public List<UserInfo> getUsers() {
        return users;
    }
}
