/*
 * Adds authentication headers to every outgoing OkHttp request: the MucSdk access token goes under
 * a header whose name depends on the environment and again as accessToken, and a Sign header is
 * added when AesPrivateKey gives a non-empty value.
 */
package com.drarezo.rest;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarezo.muc.api.MucSdk;
import com.branoro.web.finace.utils.AesPrivateKey;

import app.network.signal.ModuleHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignRestInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        String sign = AesPrivateKey.INSTANCE.getRsaEncryptedKey();
        Request.Builder builder = request.newBuilder();
        // The test environment expects the SSO token under a different header name
        if (ModuleHelper.isTestEnvironment()) {
            builder.addHeader("mideatest_sso_token", MucSdk.accessToken());
        }else {
            builder.addHeader("midea_sso_token", MucSdk.accessToken());
        }
        builder.addHeader("accessToken", MucSdk.accessToken());
        // When the key value is null or empty, the request still proceeds with only the token
        // headers.
        if (sign != null && !TextUtils.isEmpty(sign)) {
            builder.addHeader("Sign", sign);
        }
        return chain.proceed(builder.build());
    }
}
