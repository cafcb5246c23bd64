package com.drarezo.im.api.type;

/** A team's join_mode as sent on the wire ("noVerify", "needVerify", "rejectAll"). */
public enum TeamJoinMode {
    NO_VERIFY("noVerify"), NEED_VERIFY("needVerify"), REJECT_ALL("rejectAll");

    private final String value;

    TeamJoinMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Unknown or empty values count as NO_VERIFY, the server's default. */
    public static TeamJoinMode getType(String value) {
        for (TeamJoinMode mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return NO_VERIFY;
    }
}
