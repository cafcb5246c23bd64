package com.branoro.schedule.rest.result;

import com.branoro.schedule.model.User;

import java.util.List;

/**
 * The people of a calendar share list.
 */
public class ShareUserResult extends BaseResult {
    public List<User> data;

    public List<User> getData() {
        return data;
    }
}
