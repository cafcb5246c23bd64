// Stand-in for Alibaba's SecurityGuard SDK (not served by a registry). The SDK's security body (the
// device's risk token, sealed with the vendor's keys) is an outside security service that this build
// does not have: every request for its data fails with a SecException, as the SDK fails when its
// service is not set up for the app.
package com.alibaba.wireless.security.open;

import android.content.Context;

public class SecurityGuardManager {
    /** The SDK's code for a component that is not available in this app. */
    public static final int ERROR_COMPONENT_NOT_AVAILABLE = 1098;

    private static SecurityGuardManager instance;

    private SecurityGuardManager() {
    }

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("no context", ERROR_COMPONENT_NOT_AVAILABLE);
        }
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public SecurityBodyComp getSecurityBodyComp() {
        return new SecurityBodyComp();
    }

    /** The security body component: the risk token of a request. */
    public static class SecurityBodyComp {
        public String getSecurityBodyDataEx(String time, String appKey, String authCode, java.util.HashMap<String, String> extend,
                                            int flag, int env) throws SecException {
            throw new SecException("security body is not available in this build", ERROR_COMPONENT_NOT_AVAILABLE);
        }
    }
}
