/*
 * Signs TokenRefreshRequest bodies using a value carried in the request's own "secret" header. The
 * sign input is that header, then the body's JSON text, then a millisecond random; the result and
 * the random go out as "sign" and "random" headers.
 */
package com.branoro.iot.msmart.e.e.mucsign;

import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.crypto.CryptoHelper;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.ProxiedRequest;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;

/**
 * 使用secret请求头对请求体签名的策略
 */
public final class SecretSignPolicy implements BleManager.BleCommands {

    @Override
    public final void processEvent() {

    }

    @Override
    public final void processEvent(ProxiedRequest proxiedRequest){

    }

    @Override
    public final void processEvent(TokenRefreshRequest request) {
        String secret = getSecret(request);
        // Without a secret header nothing is signed. Example: secret "100", body {"a":1} and
        // random "250" give the encrypt input "100{"a":1}250".
        if (secret != null && secret.length() > 0) {
            String random = String.valueOf(System.currentTimeMillis());
            JsonWrapper body = request.getBody();
            if (body != null) {
                String data = body.toString();
                if (data != null && data.length() > 0) {
                    String sign = CryptoHelper.encrypt(secret + data + random);
                    request.getHeaders().setHeader("sign", sign);
                    request.getHeaders().setHeader("random", random);
                }
            }

            request.getHeaders().setHeader(secret, null);
        }
    }

    /**
     * Milliseconds as decimal text; MucSecretRequest stores this as the secret header when it
     * builds the request.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getSecret(BaseRequest2 request) {
        return request.getHeaders().findHeader("secret", null);
    }
}
