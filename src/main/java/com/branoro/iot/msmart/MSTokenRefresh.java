package com.branoro.iot.msmart;

/**
 * Set by the app through MSInterface.setTokenRefreshDelegate; asked for a new access token when a
 * request comes back with a token error code.
 */
public interface MSTokenRefresh {

    /**
     * @return true when a new token has been set
     */
    boolean refreshToken();
}
