/*
 * Callback hooks for a request starting, failing or succeeding; failure and success each receive a
 * request object.
 */
package com.branoro.iot.msmart.network;

import com.branoro.iot.msmart.http.request.LegacyProxiedRequest;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;

public interface ApiCallback {

    void onStart();

    void onFailure(LegacyProxiedRequest request);

    void onSuccess(TokenRefreshRequest tokenRefreshRequest);

}
