package com.drarezo.im.api.type;

/** Markers a session's extra holds while it was only created locally, before any JSON is stored. */
public enum SessionInitExtraType {
    LOCAL_INIT("local_init"), LOCAL_CREATE("local_create");

    private final String value;

    SessionInitExtraType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean inLocalExtra(String extra) {
        for (SessionInitExtraType type : values()) {
            if (type.value.equals(extra)) {
                return true;
            }
        }
        return false;
    }
}
