/*
 * Requests a shared key from the server unless the needed tokens are already present.
 * requestVerifyKey checks MSClientContext, and outside overseas mode also CertVerifyManager's
 * secret and cert id, and completes at once when all of them are non-empty. Otherwise it posts a
 * bizGroup request to the private-key path and hands the reply to KeyExchangeCallback.
 * refreshVerifyKey runs the same request with the caller's callback wrapped in a SessionCallback.
 * Static accessors let other classes read and write the token fields, the session key and the
 * inherited listener list.
 */
package com.branoro.iot.msmart.cert.session;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.cert.CertVerifyManager;
import com.branoro.iot.msmart.cert.KeyVerifier;
import com.branoro.iot.msmart.common.utils.ApiPaths;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A session for requesting MSmart shared key.
 */
public final class CertLoader extends KeyVerifier
{
    /**
     * This class never assigns these fields itself; they change only through the static setters
     * below or by direct access to the public fields.
     */
    public String authToken;
    public String sessionKey;
    public String loginToken;
    public String deviceToken;

    public CertLoader()
    {

    }

    public static String getSessionKey(CertLoader loader)
    {
        return loader.sessionKey;
    }

    /**
     * Returns the value it stores, so a caller can assign and use it in one expression; the other
     * static setters behave the same way.
     */
    public static String setSessionKey(CertLoader loader, String sessionKey)
    {
        loader.sessionKey = sessionKey;
        return sessionKey;
    }

    public static void notifyComplete(CertLoader loader, MSCallback callback)
    {
        loader.notifySuccess(callback);
    }

    public static void notifyError(CertLoader loader, MSCallback callback, MSErrorMessage errorMsg)
    {
        loader.notifyError(callback, errorMsg);
    }

    public static String getAuthToken(CertLoader loader)
    {
        return loader.authToken;
    }

    public static String setAuthToken(CertLoader loader, String authToken)
    {
        loader.authToken = authToken;
        return authToken;
    }

    public static String getLoginToken(CertLoader loader)
    {
        return loader.loginToken;
    }

    public static String setDeviceToken(CertLoader loader, String deviceToken)
    {
        loader.deviceToken = deviceToken;
        return deviceToken;
    }

    public static String getDeviceToken(CertLoader loader)
    {
        return loader.deviceToken;
    }

    public static String setLoginToken(CertLoader loader, String loginToken)
    {
        loader.loginToken = loginToken;
        return loginToken;
    }

    /**
     * Returns the inherited listeners field itself rather than a copy, so changes the caller makes
     * affect the loader's own list.
     */
    public static List getPendingCallbacks(CertLoader loader)
    {
        return loader.listeners;
    }

    @Override
    public final void refreshVerifyKey(final MSCallback callback)
    {
        requestVerifyKey(new SessionCallback(this, callback));
    }

    @Override
    public final void requestVerifyKey(final MSCallback callback)
    {
        // Overseas mode needs only the two client tokens to skip the network, while other modes
        // also need the secret and cert id; TextUtils.isEmpty treats null and "" alike.
        if (MSClientContext.getInstance().isOverseasMode())
        {
            if (!TextUtils.isEmpty(MSClientContext.getInstance().getSecondaryToken()) &&
                    !TextUtils.isEmpty(MSClientContext.getInstance().getPrimaryToken()))
            {
                callback.onComplete();
                return;
            }
        }
        else
        {
            if (!TextUtils.isEmpty(MSClientContext.getInstance().getSecondaryToken()) &&
                    !TextUtils.isEmpty(MSClientContext.getInstance().getPrimaryToken()) &&
                    !TextUtils.isEmpty(CertVerifyManager.getInstance().getSecret()) &&
                    !TextUtils.isEmpty(CertVerifyManager.getInstance().getCertId()))
            {
                callback.onComplete();
                return;
            }
        }

        // Both the client and the request path depend on the current work mode, and the host comes
        // from the client config.
        ApiClient client = ApiTypes.getInstance().createClient(MSClientContext.getInstance().getWorkMode(),
                MSClientContext.getInstance().getConfig().serverHost);

        TokenRefreshRequest request = client.parseResponse(ApiPaths.getPrivateKeyPath(
                MSClientContext.getInstance().getWorkMode()));

        JsonWrapper body = client.createBody();
        // Overseas mode asks only for the msmart group; other modes ask for msmart and datakey
        // together.
        body.putString("bizGroup", MSClientContext.getInstance().isOverseasMode() ? "msmart" : "msmart,datakey");
        request.setTimeout(10, TimeUnit.SECONDS);
        request.setBody(body);
        // The reply arrives later in KeyExchangeCallback, which is given this loader and the
        // caller's callback.
        request.sendWithCallback(null, new KeyExchangeCallback(this, callback));
    }

}
