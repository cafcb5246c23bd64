/*
 * Builds composite ids by joining two values with a pipe, so join("a", "b") gives "a|b".
 */
package com.drarezo.im.core;

public class ImSidDelimiter {

    public static final String join(String fApp, String fid) {
        return fApp + getDelimiter() + fid;
    }

    public static final String getDelimiter() {
        return "|";
    }

}
