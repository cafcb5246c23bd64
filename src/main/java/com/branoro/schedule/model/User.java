package com.branoro.schedule.model;

import java.io.Serializable;

/**
 * A person a calendar is shared with (or who shares theirs).
 */
public class User implements Serializable {
    public String userId;
    public String cn;
    public String positionname;

    public String getUserId() {
        return userId;
    }

    public String getCn() {
        return cn;
    }

    public String getPositionname() {
        return positionname;
    }
}
