package com.drarezo.role;

import java.io.Serializable;

/** One role the signed-in user holds in an app (sysCode): its code and display name. */
public class RoleBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;
    public String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
