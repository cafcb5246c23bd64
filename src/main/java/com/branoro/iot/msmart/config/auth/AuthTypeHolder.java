/*
 * Mutable holder for one MSDeviceAuthType. The field stays null until setAuthType is called.
 */
package com.branoro.iot.msmart.config.auth;

import com.branoro.iot.msmart.entity.MSDeviceAuthType;

public final class AuthTypeHolder {
    public MSDeviceAuthType authType;


    private MSDeviceAuthType getAuthType() {
        return authType;
    }

    public final void setAuthType(MSDeviceAuthType authType) {
        this.authType = authType;
    }
}
