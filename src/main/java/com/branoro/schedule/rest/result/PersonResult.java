package com.branoro.schedule.rest.result;

import java.io.Serializable;

/**
 * A person of a meeting: id (also the key of the head image), name and position.
 */
public class PersonResult implements Serializable {
    public String icon;
    public String name;
    public String positionName;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPositionName() {
        return positionName;
    }
}
