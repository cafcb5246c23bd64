// Stand-in for HMS Core base (com.huawei.hms.api), which no registry serves: the availability codes.
package com.huawei.hms.api;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
